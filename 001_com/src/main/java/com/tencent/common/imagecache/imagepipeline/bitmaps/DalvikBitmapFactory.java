/*
 * Decodes encoded image bytes into pinned, counted Android bitmaps and wraps each one in a
 * CloseableReference whose releaser uncounts and recycles it. decodeImage and decodeWithEoi copy a
 * pooled buffer into a borrowed scratch array. They then go through decodeAndTrack to
 * decodeBitmap, which sets up BitmapFactory.Options, and decodeAndTrack pins the result and
 * registers it with bitmapCounter. createBitmap builds a blank bitmap by decoding a generated JPEG
 * along the same path and erasing it to transparent. trackBitmaps applies the same pin-and-count
 * step to bitmaps decoded elsewhere and rolls it back on failure.
 */
package com.tencent.common.imagecache.imagepipeline.bitmaps;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.tencent.common.imagecache.imagepipeline.image.EncodedImage;
import com.tencent.common.imagecache.imagepipeline.memory.BitmapCounter;
import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBuffer;
import com.tencent.common.imagecache.imagepipeline.memory.SharedByteArray;
import com.tencent.common.imagecache.imagepipeline.nativecode.Bitmaps;
import com.tencent.common.imagecache.support.CloseableReference;
import com.tencent.common.imagecache.support.Preconditions;
import com.tencent.common.imagecache.support.ResourceReleaser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DalvikBitmapFactory
{
  /**
   * Scratch array lent out per decode; each borrowed reference is closed in a finally block once
   * the bytes have been decoded.
   */
  final SharedByteArray sharedByteArray;
  
  // fields
  final BitmapCounter bitmapCounter;
  /**
   * Passed to every CloseableReference this factory creates, so releasing one of them uncounts and
   * recycles its bitmap.
   */
  final ResourceReleaser<Bitmap> bitmapReleaser;
  /**
   * The two bytes of the JPEG end-of-image marker; writeEoiMarker and hasEoiMarker use the same
   * values as signed bytes, where 0xFF is -1 and 0xD9 is -39.
   */
  public static final int MARKER_FIRST_BYTE = 0xFF;
  public static final int MARKER_EOI = 0xD9;
  /**
   * Produces the JPEG bytes that createBitmap decodes into a blank bitmap.
   */
  private EmptyJpegGenerator jpegGenerator;


    /**
     * Thrown by decodeAndTrack when pinning the decoded bitmap fails; the no-argument form carries
     * a fixed corruption message.
     */
    public static class DecodeRuntimeException extends RuntimeException {
     public DecodeRuntimeException() {
       super("image corrupted when decode");
     }
    public DecodeRuntimeException(String message) {
      super(message);
    }
    public DecodeRuntimeException(String message, Throwable cause) {
      super(message, cause);
    }

  }

  // methods
  public String statUnpooledBitmap() {
    // Reads the live totals from bitmapCounter, so the text covers bitmaps counted and not yet
    // released.
    return "UnpooledBitmap:count=" + bitmapCounter.getCount() + ",size=" + bitmapCounter.getSize();
  }

  public DalvikBitmapFactory(SharedByteArray sharedByteArray, EmptyJpegGenerator jpegGenerator)
  {
      this.jpegGenerator = jpegGenerator;
      this.sharedByteArray = sharedByteArray;
      this.bitmapCounter = BitmapCounter.get();
      this.bitmapReleaser = new ResourceReleaser<Bitmap>()
      {
          public void release(Bitmap bitmap)
          {
              releaseBitmap(bitmap);
          }

          public void releaseBitmap(Bitmap bitmap)
          {
              try
              {
                  DalvikBitmapFactory.this.bitmapCounter.decrease(bitmap);
                  return;
              }
              finally
              {
                  Log.d("TMYCRASH", "bitmap recycled " + bitmap.toString() + "<<<<<<<<<<<<<<<<<<");
                  // recycle sits in finally so the bitmap is freed even if decrease throws.
                  bitmap.recycle();
              }
          }
      };
  }

  CloseableReference<Bitmap> decodeImage(EncodedImage encodedImage)
  {
    CloseableReference<PooledByteBuffer> byteBufferRef = encodedImage.getByteBufferRef();
    Preconditions.checkNotNull(byteBufferRef);
    PooledByteBuffer pooledByteBuffer = byteBufferRef.get();
    int size = pooledByteBuffer.size();
    try
    {
      // Copies the whole encoded payload into the scratch array so BitmapFactory can read it as a
      // plain byte[]; only the first size bytes are meaningful.
      CloseableReference<byte[]> bytesRef = sharedByteArray.get(size);
      try
      {
        byte[] input = bytesRef.get();
        pooledByteBuffer.read(0, input, 0, size);
        // A null config lets decodeBitmap choose between the default config and RGB_565.
        return decodeAndTrack(input, size, null, encodedImage.getSampleSize(), encodedImage.mEnableJPEGLowQualityMode);
      }
      finally
      {
        CloseableReference.closeSafely(bytesRef);
      }
    }
    finally
    {
      CloseableReference.closeSafely(byteBufferRef);
    }
  }

  CloseableReference<Bitmap> decodeSampled(byte[] bytes, int length, Config config, int sampleSize) {
    return decodeAndTrack(bytes, length, config, sampleSize, false);
  }

  /**
   * Pins first, then counts; each failure recycles the bitmap before throwing, so no untracked
   * bitmap is handed out. On success the caller owns the returned reference.
   */
  CloseableReference<Bitmap> decodeAndTrack(byte[] bytes, int length, Config config, int sampleSize, boolean curQuality) {
    Bitmap bitmap = decodeBitmap(bytes, length, config, sampleSize, curQuality);
    try
    {
      Bitmaps.pinBitmap(bitmap);
    }
    catch (Exception e)
    {
      if (bitmap != null)
      {
        bitmap.recycle();
      }
      throw new DecodeRuntimeException();
    }
    // A false result means the counter refused this bitmap, reported as a RuntimeException.
    if (!this.bitmapCounter.increase(bitmap))
    {
        bitmap.recycle();
        throw new RuntimeException("too many bitmaps");
    }
    Log.d("TMYCRASH", "bitmap created " + bitmap.toString() + ">>>>>>>>>>>>>>>>>>>>>>>>>");
    return CloseableReference.of(bitmap, this.bitmapReleaser);
  }

  /**
   * The bitmap returned here is neither pinned nor counted; curQuality only matters when no
   * explicit config is given.
   */
  static Bitmap decodeBitmap(byte[] bytes, int length, Config config, int sampleSize, boolean curQuality)
  {
    Options options = new Options();
    options.inDither = true;
    options.inPreferredConfig = config == null ? Bitmaps.BITMAP_CONFIG : config;
    if ((curQuality) && (config == null)) {
      // Probe the mime type first so JPEGs can be decoded with the cheaper RGB_565 config
      options.inJustDecodeBounds = true;
      // This bounds-only pass fills outMimeType without allocating pixels; the flag is cleared
      // again before the real decode.
      BitmapFactory.decodeByteArray(bytes, 0, length, options);
      options.inJustDecodeBounds = false;
      if ((options.outMimeType != null) && (options.outMimeType.contains("jpeg"))) {
        options.inPreferredConfig = Config.RGB_565;
      }
    }
    // A sample size of 1 leaves the Options default in place; 4 decodes at a quarter of the width
    // and height.
    if (sampleSize != 1) {
      options.inSampleSize = sampleSize;
    }
    options.inPurgeable = true;
    options.inMutable = true;
    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, length, options);
    return Preconditions.checkNotNull(bitmap, "BitmapFactory returned null");
  }

  @SuppressLint({"NewApi"})
  static Bitmap decodeBitmapSimple(byte[] bytes, int length, Config config, int sampleSize)
  {
    return decodeBitmap(bytes, length, config, sampleSize, false);
  }

  /**
   * The caller must leave two free bytes at offset; decodeWithEoi reserves them by borrowing
   * length + 2.
   */
  private static void writeEoiMarker(byte[] bytes, int offset)
  {
    bytes[offset] = -1;
    bytes[(offset + 1)] = -39;
  }

  private static boolean hasEoiMarker(byte[] bytes, int length)
  {
    // Fewer than two bytes never count as having the marker.
    return (length >= 2) && (bytes[(length - 2)] == -1) && (bytes[(length - 1)] == -39);
  }

  CloseableReference<Bitmap> decodeWithEoi(EncodedImage image, int length, Config config)
  {
    CloseableReference<PooledByteBuffer> reference1 = image.getByteBufferRef();
    Preconditions.checkNotNull(reference1);
    try
    {
      PooledByteBuffer buffer = reference1.get();
      // length may be shorter than the buffer, so only a prefix is decoded; a length past its end
      // is rejected.
      Preconditions.checkArgument(length <= buffer.size());
      CloseableReference<byte[]> reference = sharedByteArray.get(length + 2);

      try
      {
        byte[] bytes = reference.get();
        buffer.read(0, bytes, 0, length);
        // Append a JPEG end-of-image marker when the data lacks one
        if (!hasEoiMarker(bytes, length)) {
          writeEoiMarker(bytes, length);
          // For length 100 without the marker, bytes 100 and 101 receive it and 102 bytes are
          // decoded.
          length += 2;
        }
        return decodeSampled(bytes, length, config, 1);
      }
      finally
      {
        CloseableReference.closeSafely(reference);
      }
    }
    finally
    {
      CloseableReference.closeSafely(reference1);
    }
  }

  /**
   * Static counterpart of createBitmap: decodes a generated JPEG straight from the buffer's
   * backing array, with no scratch array, marker check, pinning or counting.
   */
  public static Bitmap createBitmapS(short width, short height, Config config) {
    ByteBuffer buffer = EmptyJpegGenerator.generateByteBuffer(width, height);
    ((Buffer) buffer).flip();
    return decodeBitmapSimple(buffer.array(), buffer.capacity(), config, 1);
  }

  /**
   * Unlike createBitmapS, the result is pinned, counted and released through bitmapReleaser; the
   * caller must close it.
   */
  public CloseableReference<Bitmap> createBitmap(short width, short height, Config config) {
    CloseableReference<PooledByteBuffer> reference1 = this.jpegGenerator.generate(width, height);
    try
    {
      EncodedImage image = new EncodedImage(reference1);
      try
      {
          CloseableReference<Bitmap> reference = decodeWithEoi(image,reference1.get().size(), config);
          // eraseColor needs a mutable bitmap, which decodeBitmap requests through inMutable; it
          // clears whatever pixels the generated JPEG produced.
          reference.get().eraseColor(Color.TRANSPARENT);
          Log.d("TMYMULTI", "bitmap created in ashmem,bitmap=" + reference.get().toString());

          return reference;
        }
        finally {
          EncodedImage.closeSafely(image);
        }
    }
    finally
    {
      reference1.close();
    }
  }

  /**
   * Returns null rather than a partial list when any bitmap fails to pin or count; references are
   * only created after every bitmap has passed both steps.
   */
  List<CloseableReference<Bitmap>> trackBitmaps(List<Bitmap> bitmaps)
  {
      int i = 0;
      try
      {
          for (; i < bitmaps.size(); i++)
          {
              Bitmap bitmap = bitmaps.get(i);
              Bitmaps.pinBitmap(bitmap);
              if (!this.bitmapCounter.increase(bitmap)) {
                  throw new RuntimeException("too many bitmaps");
              }
          }
          ArrayList references = new ArrayList();
          for (Bitmap bitmap : bitmaps){
              references.add(CloseableReference.of(bitmap, this.bitmapReleaser));
          }
          return references;
      }
      catch (Exception e)
      {
          // Undo the counting for the bitmaps tracked so far and recycle every bitmap
          int j;
          if (bitmaps != null) {
              for (Bitmap bitmap : bitmaps) {
                  // i counts down from the failing index, so only the first i bitmaps, the counted
                  // ones, are decreased; a failure at index 2 decreases bitmaps 0 and 1 and merely
                  // recycles the rest.
                  j = i - 1;
                  if (i > 0) {
                      this.bitmapCounter.decrease(bitmap);
                  }
                  bitmap.recycle();
                  i = j;
              }
          }
      }
      return null;
  }
}
