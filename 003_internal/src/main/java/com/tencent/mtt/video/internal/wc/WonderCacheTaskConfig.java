/*
 * Persists a video cache task's state as a binary file at the given path, plus a config.prop
 * sidecar in the same directory that holds the Referer and Cookie. writeConfigFile saves the
 * sidecar, then writes a version header, the label-prefixed scalar fields and one SegmentConfig
 * record per segment. readConfigFile loads the sidecar and parses the same layout back into the
 * public fields. Both methods report failure as false.
 */
package com.tencent.mtt.video.internal.wc;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.utils.CommonUtils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class WonderCacheTaskConfig {
	private final static String PROPERTY_CONF_FILE_NAME = "config.prop";
	private final static String PROPERTY_KEY_REFERER="Referer";
	private final static String PROPERTY_KEY_COOKIE="Cookie";
	public static final String TAG = "WonderCacheTaskConfig";
	public String mUrl;// 线上地址
	public String mCookie;
	public long mContentLength; // 服务器上文件总大小
	public int mNumOfSegments;// 视频总段数（本地片数）
	public int mInDownloaderModel = 0;
	public long mDownloadedSize = 0;
	public int mDownloadedSegments = 0;
	public long mCostTime = 0;
	public List<SegmentConfig> mSegments = new LinkedList<SegmentConfig>();
	public boolean mIsRefererExists=false;
	public boolean mV53=false;
	public String mReferer=null;

	/**
	 * One cached piece, serialized as a modified-UTF-8 file name and three longs: its offset in
	 * its file, its offset in the video, and its byte count.
	 */
	public static class SegmentConfig {
		public String filename;
		public long fileOffset; // 文件偏移
		public long videoOffset; // 视频偏移
		public long dataSize; // 数据大小

		public void write2File(RandomAccessFile raf) throws IOException {
			raf.writeUTF(filename);
			raf.writeLong(fileOffset);
			raf.writeLong(videoOffset);
			raf.writeLong(dataSize);
		}

		/**
		 * End of file anywhere inside a record yields null instead of an exception, so
		 * readConfigFile's loop stops and a trailing partial record is dropped; other IO errors
		 * still propagate.
		 */
		public static SegmentConfig readFromFile(RandomAccessFile randomFile)
				throws IOException {
			SegmentConfig result = null;
			try {
				result = new SegmentConfig();
				result.filename = randomFile.readUTF();
				result.fileOffset = randomFile.readLong();
				result.videoOffset = randomFile.readLong();
				result.dataSize = randomFile.readLong();
			} catch (EOFException e) {
				result = null;
			}
			return result;
		}

	}
	
	/**
	 * A missing or unloadable config.prop leaves mReferer, mCookie and mIsRefererExists unchanged;
	 * values are taken only when they are Strings.
	 */
	private void readPropertyConfig(File configFile){
		File propConfigFile = new File((configFile.getParentFile()),PROPERTY_CONF_FILE_NAME);
		if(!propConfigFile.exists()){
			return ;
		}
		Properties config = CommonUtils.getConfigFile(propConfigFile);
		if(config==null){
			return ;
		}
		Object referer = config.get(PROPERTY_KEY_REFERER);
		if(referer instanceof  String){
			mReferer=(String) referer;
			this.mIsRefererExists=true;
		}
		Object cookie = config.get(PROPERTY_KEY_COOKIE);
		if(cookie instanceof  String){
			mCookie=(String) cookie;
		}
	}
	private void writePropertyConfig(File configFile){
		final File propConfigFile = new File((configFile.getParentFile()),PROPERTY_CONF_FILE_NAME);
		final Properties config = new Properties();
		if(mReferer==null){
			mReferer="";
		}
		config.put(PROPERTY_KEY_REFERER, mReferer);
		if(!TextUtils.isEmpty(mCookie)){
			config.put(PROPERTY_KEY_COOKIE, mCookie);
		}
		
		// On the main thread the save runs later on the async executor, so the sidecar may not be
		// on disk when writeConfigFile returns; otherwise it is saved synchronously.
		if(CommonUtils.checkIsMainThread()){
			VideoAsyncExecutor.getIntance().postRunnale(new Runnable(){

				@Override
				public void run() {
					CommonUtils.saveConfig(propConfigFile.getAbsolutePath(), config); 					
				}
				
			});
		}else{
			CommonUtils.saveConfig(propConfigFile.getAbsolutePath(), config); 
		}
		
		
	}

	public boolean readConfigFile(File configFile) {
		if (!configFile.exists()) {
			return false;
		}
		readPropertyConfig(configFile);
		boolean result = false;
		RandomAccessFile raf = null;
		try {
			 raf = new RandomAccessFile(configFile, "rw");
			 try {
				// Current files begin with the "Version:" UTF string and a long; older ones begin
				// with the VideoURL label, and reading that as UTF either yields another string or
				// throws, both leaving mV53 false and rewinding to the start.
				String versionSTR = raf.readUTF();
				if ("Version:".equals(versionSTR)) {
					// 有版本信息
				 	raf.readLong();
				 	this.mV53 = true;
				 	
				}

			} catch (Exception e) {
				// 异常说明没有版本信息，直接跳到文件开始位置
			}
			if (!mV53) {
				raf.seek(0);
			}
			// Labels were written with writeBytes, one byte per char and no length prefix, so
			// skipping the label's length lands on the value. Cookie and Etag are read only to
			// advance the pointer; the cookie itself comes from the sidecar.
			raf.skipBytes("VideoURL:".length());
			mUrl = raf.readUTF();
			raf.skipBytes("Cookie:".length());
			raf.readUTF();
			raf.skipBytes("Etag:".length());
			raf.readUTF();
			raf.skipBytes("TotalSize:".length());
			mContentLength = raf.readLong();
			raf.skipBytes("NumOfSegments:".length());
			mNumOfSegments = raf.readInt();
			raf.skipBytes("InDownloaderModel:"
					.length());
			mInDownloaderModel = raf.readInt();
			raf.skipBytes("DownloadedSize:"
					.length());
			mDownloadedSize = raf.readLong();
			raf.skipBytes("DownloadedSegments:"
					.length());
			mDownloadedSegments = raf.readInt();
			raf.skipBytes("CostTime:".length());
			mCostTime = raf.readLong();

			// Clearing first keeps a re-read from appending to the previous load's segments.
			mSegments.clear();
			SegmentConfig p = null;
			do {
				p = SegmentConfig.readFromFile(raf);
				if (p != null) {
					mSegments.add(p);
				}
			} while (p != null);
			result = true;
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}finally{
			FileUtils.closeQuietly(raf);
		}

		return result;
	}

	public boolean writeConfigFile(File configFile) {
		writePropertyConfig(configFile);
		boolean result = false;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(configFile, "rw");
			// Field order and types must match readConfigFile exactly, since the reader goes by
			// position, not by labels. A null mUrl makes writeUTF throw, so this method returns
			// false.
			raf.writeUTF("Version:");
			raf.writeLong(53L);
			raf.writeBytes("VideoURL:");
			raf.writeUTF(mUrl);
			raf.writeBytes("Cookie:");
			raf.writeUTF("");
			raf.writeBytes("Etag:");
			raf.writeUTF("");
			raf.writeBytes("TotalSize:");
			raf.writeLong(mContentLength);
			raf.writeBytes("NumOfSegments:");
			raf.writeInt(mNumOfSegments);
			raf.writeBytes("InDownloaderModel:");
			raf.writeInt(mInDownloaderModel);
			raf.writeBytes("DownloadedSize:");
			raf.writeLong(mDownloadedSize);
			raf.writeBytes("DownloadedSegments:");
			raf.writeInt(mDownloadedSegments);
			raf.writeBytes("CostTime:");
			raf.writeLong(mCostTime);

			// Opening with "rw" does not truncate, so the file is cut to the written length after
			// the segments.
			for (SegmentConfig p : mSegments) {
				p.write2File(raf);
			}
			raf.setLength(raf.getFilePointer());
			result = true;
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}finally{
			FileUtils.closeQuietly(raf);
		}

		return result;
	}
}
