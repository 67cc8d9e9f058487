/*
 * Builds an Android Notification in one of two ways: through the platform Notification.Builder on
 * JELLY_BEAN and later, or by filling a Notification by hand with RemoteViews layouts picked by
 * SDK level and ScreenUtils flags. Most setters store their value in a field for the hand-built
 * path and, when the SDK allows, also pass it to the platform builder; the ShareItemBase apply*
 * methods only delegate to those setters. build() chooses the path and maps styles and actions
 * onto the platform builder through reflection. Large icons are drawn onto one bitmap and canvas
 * that all instances share through static weak references.
 */
package com.tencent.mtt.browser.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.notification.facade.BigPictureStyle;
import com.tencent.mtt.base.notification.facade.BigTextStyle;
import com.tencent.mtt.base.notification.facade.NotificationStyle;
import com.tencent.mtt.base.notification.facade.ShareItemBase;
import com.tencent.mtt.base.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import com.tencent.xiafan.R;


/**
 * Each apply* method returns the same instance, so calls made through ShareItemBase can be chained
 * exactly like the set* methods.
 */
public class NotificationBuilder implements ShareItemBase {
  /**
   * Set only through setStyle, which calls style.apply(this) when the style changes; build() reads
   * it on the platform path, where BigTextStyle and BigPictureStyle become platform styles.
   */
  private NotificationStyle style;
  /**
   * Created on the first addAction call, so null means no action was added. Exactly one action
   * selects the action layout on the hand-built path; on the platform path every entry is added to
   * the builder.
   */
  private ArrayList<Action> actions;

  @Override
  public ShareItemBase applyColor(int mColor) {
    return setColor(mColor);
  }

  @Override
  public ShareItemBase applyProgress(int mProgressMax, int mProgress, boolean mProgressIndeterminate) {
    return setProgress(mProgressMax, mProgress, mProgressIndeterminate);
  }

  @Override
  public ShareItemBase applyAction(int iconId, CharSequence title, PendingIntent pendingIntent) {
    return addAction(iconId, title, pendingIntent);
  }

  @Override
  public ShareItemBase applyWhen(long mWhen) {
    return setWhen(mWhen);
  }

  @Override
  public ShareItemBase applyContentIntent(PendingIntent mContentIntent) {
    return setContentIntent(mContentIntent);
  }

  @Override
  public ShareItemBase applyLargeIcon(Bitmap mLargeIcon) {
    return setLargeIcon(mLargeIcon);
  }

  @Override
  public ShareItemBase applyContent(RemoteViews mContentView) {
    return setContent(mContentView);
  }

  @Override
  public ShareItemBase applyStyle(NotificationStyle style) {
    return setStyle(style);
  }

  @Override
  public ShareItemBase applyContentTitle(CharSequence mContentTitle) {
    return setContentTitle(mContentTitle);
  }

  @Override
  public ShareItemBase applyShowWhen(boolean showWhen) {
    return setShowWhen(showWhen);
  }

  @Override
  public ShareItemBase applySmallIcon(int mSmallIcon) {
    return setSmallIcon(mSmallIcon);
  }

  @Override
  public ShareItemBase applyDeleteIntent(PendingIntent mDeleteIntent) {
    return setDeleteIntent(mDeleteIntent);
  }

  @Override
  public ShareItemBase applyBigPicture(Bitmap bigPicture) {
    return setBigPicture(bigPicture);
  }

  @Override
  public ShareItemBase applyContentText(CharSequence mContentText) {
    return setContentText(mContentText);
  }

  @Override
  public ShareItemBase applyUseDefaultSound(boolean bUseDefaultSound) {
    return setUseDefaultSound(bUseDefaultSound);
  }

  @Override
  public ShareItemBase applyContentInfo(CharSequence mContentInfo) {
    return setContentInfo(mContentInfo);
  }

  @Override
  public ShareItemBase applyOngoing(boolean mOngoing) {
    return setOngoing(mOngoing);
  }

  @Override
  public ShareItemBase applyTicker(CharSequence mTicker) {
    return setTicker(mTicker);
  }

  @Override
  public ShareItemBase applyAutoCancel(boolean mAutoCancel) {
    return setAutoCancel(mAutoCancel);
  }

  /**
   * Holds the three addAction arguments until build(); the action layout uses only pendingIntent,
   * and the platform path passes all three fields on.
   */
  public static class Action {
    public int icon;
    public CharSequence title;
    public PendingIntent pendingIntent;

    public Action(int icon, CharSequence title, PendingIntent pendingIntent) {
      this.icon = icon;
      this.title = title;
      this.pendingIntent = pendingIntent;
    }
  }
  
  /**
   * Created only on JELLY_BEAN and later, and every use below is guarded by an SDK check of
   * JELLY_BEAN or higher, so it stays null on older devices without a null dereference.
   */
  private Notification.Builder builder;
  
  private Context context;

  private Bitmap largeIcon;
  private Bitmap subIcon;

  private long when;
  private boolean indeterminate;
  private int number;
  private int flags;
  private int progressMax = 0;
  private int progress;
  private int iconLevel;
  private int audioStreamType;
  private int ledArgb;
  private int ledOnMs;
  private int ledOffMs;
  private int defaults;

  private int smallIcon;
  private RemoteViews contentView;
  private PendingIntent contentIntent;
  private PendingIntent deleteIntent;
  private CharSequence ticker;
  private Uri sound;
  private long[] vibrate;
  private CharSequence contentTitle;
  private CharSequence contentText;
  private CharSequence contentInfo;

  /**
   * Per-instance handle on the shared drawing surface; ensureBitmap and overlayBitmaps may replace
   * it and republish it through cachedBitmapRef.
   */
  private Bitmap bitmap = null;
  /**
   * The weak reference lets later instances reuse the same bitmap while something still holds it
   * strongly, and lets it be collected once nothing does.
   */
  private static WeakReference<Bitmap> cachedBitmapRef;
  private Canvas canvas = null;
  private static WeakReference<Canvas> cachedCanvasRef;
  private boolean hasBigView = false;
  /**
   * Read by buildBigTextViews, which shows at most the first three entries.
   */
  private ArrayList<CharSequence> bigTexts = new ArrayList<CharSequence>(3);
  private Bitmap bigPicture = null;
  /**
   * Static, so the size is read from resources once per process; overlayBitmaps may shrink both
   * values, and that affects every later instance.
   */
  private static int bitmapWidth = 0;
  private static int bitmapHeight = 0;
  private static Paint paint;
  /**
   * One shared rectangle reused for each draw instead of allocating a new one.
   */
  private static final Rect tempRect = new Rect();

  /**
   * The platform builder's time is set to now because the notification's "when" otherwise has no
   * value on that path; the field gets the same default for the hand-built path.
   */
  public NotificationBuilder (Context context) {
    this.context = context;
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder = new Notification.Builder(this.context);
      builder.setWhen(System.currentTimeMillis());
    }
    ensureBitmap(context);
    when = System.currentTimeMillis();
    audioStreamType = Notification.STREAM_DEFAULT;
  }

  /**
   * Reclaims the shared bitmap and canvas from the weak references and makes new ones only when
   * either is gone or the bitmap was recycled. For example, if notification_large_icon_size
   * resolves to 64 px, it makes a 64 x 64 ARGB_8888 bitmap of 64*64*4 = 16384 bytes.
   */
  private void ensureBitmap(Context context) {
    if (cachedBitmapRef != null) {
      bitmap = cachedBitmapRef.get();
    }
    if (cachedCanvasRef != null) {
      canvas = cachedCanvasRef.get();
    }
    if (bitmap == null || bitmap.isRecycled() || canvas == null) {
      // Both sizes come from the same dimension, so the surface is square. If the lookup throws or
      // context is null, the size stays 0 and no bitmap is created below.
      if (bitmapWidth == 0 && context != null) {
        try {
          bitmapWidth = context.getResources().getDimensionPixelOffset(R.dimen.notification_large_icon_size);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      }
      if (bitmapHeight == 0 && context != null) {
        try {
          bitmapHeight = context.getResources().getDimensionPixelOffset(R.dimen.notification_large_icon_size);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      }
      // An OutOfMemoryError is swallowed, so a missing surface just means overlays can't be drawn.
      try {
        if (bitmapWidth > 0 && bitmapHeight > 0) {
          bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
      } catch (OutOfMemoryError e) {
      }
      // The canvas is tied to the new bitmap, and both references are replaced together so later
      // instances find a matching pair.
      if (bitmap != null) {
        canvas = new Canvas(bitmap);
        cachedBitmapRef = new WeakReference<Bitmap>(bitmap);
        cachedCanvasRef = new WeakReference<Canvas>(canvas);
      }
      if (paint == null) {
        paint = new Paint();
      }
    }
  }
  
  /**
   * Like most setters below, keeps the value for the hand-built Notification and mirrors it into
   * the platform builder when one exists.
   */
  public NotificationBuilder setWhen(long mWhen) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setWhen(mWhen);
    }
    when = mWhen;
    return this;
  }

  public NotificationBuilder setLargeIcon (Bitmap mLargeIcon) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setLargeIcon(mLargeIcon);
    }
    largeIcon = mLargeIcon;
    return this;
  }

  /**
   * No field is kept, so this only affects the platform path on KITKAT_WATCH and later.
   */
  public NotificationBuilder setShowWhen (boolean b) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT_WATCH) {
      builder.setShowWhen(b);
    }
    return this;
  }

  /**
   * Called through reflection and not stored, so a notification built by hand gets no color.
   */
  public NotificationBuilder setColor(int mColor) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
      ReflectionUtils.invokeInstance(builder, "setColor", new Class[] { int.class }, mColor);
    }
    return this;
  }

  /**
   * Not forwarded to the platform builder. A non-null picture sends build() down the hand-built
   * path (unless preferSystemNotificationBuilder is set), and there it takes precedence over every
   * other content layout.
   */
  public NotificationBuilder setBigPicture (Bitmap bigPicture) {
    this.bigPicture = bigPicture;
    return this;
  }

  public NotificationBuilder setSmallIcon(int mSmallIcon) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setSmallIcon(mSmallIcon);
    }
    smallIcon = mSmallIcon;
    return this;
  }

  /**
   * False leaves earlier sound and vibration settings in place. True replaces, rather than ORs,
   * any earlier defaults with vibrate only and sets the notification ringtone explicitly. On
   * JELLY_BEAN and later the platform builder is set as well as the fields used by the hand-built
   * path.
   */
  public NotificationBuilder setUseDefaultSound(boolean bUseDefaultSound) {
    if (bUseDefaultSound) {
      if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        defaults = Notification.DEFAULT_VIBRATE;
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(defaultUri);
        sound = defaultUri;
        audioStreamType = Notification.STREAM_DEFAULT;
      } else {
        // Below JELLY_BEAN there is no builder, so setDefaults only stores the field that
        // buildNotification copies.
        this.setDefaults(Notification.DEFAULT_VIBRATE);
        sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        audioStreamType = Notification.STREAM_DEFAULT;
      }
    }
    return this;
  }

  public NotificationBuilder setContentTitle(CharSequence mContentTitle) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setContentTitle(mContentTitle);
    }
    contentTitle = mContentTitle;
    return this;
  }

  public NotificationBuilder setContentText(CharSequence mContentText) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setContentText(mContentText);
    }
    contentText = mContentText;
    return this;
  }

  public NotificationBuilder setContentInfo(CharSequence mContentInfo) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setContentInfo(mContentInfo);
    }
    contentInfo = mContentInfo;
    return this;
  }

  /**
   * The values are kept because build() sends them to the builder again. The hand-built path shows
   * the progress layout only when the maximum is above 0, so (0, 0, true) falls back to the normal
   * layout.
   */
  public NotificationBuilder setProgress(int mProgressMax, int mProgress, boolean mProgressIndeterminate) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setProgress(mProgressMax, mProgress, mProgressIndeterminate);
    }
    progressMax = mProgressMax;
    progress = mProgress;
    indeterminate = mProgressIndeterminate;
    return this;
  }

  /**
   * Only the hand-built path uses this view; with preferSystemNotificationBuilder set, build()
   * ignores it on JELLY_BEAN and later.
   */
  public NotificationBuilder setContent(RemoteViews mContentView) {
    contentView = mContentView;
    return this;
  }

  public NotificationBuilder setContentIntent(PendingIntent mContentIntent) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setContentIntent(mContentIntent);
    }
    contentIntent = mContentIntent;
    return this;
  }

  public NotificationBuilder setDeleteIntent(PendingIntent mDeleteIntent) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setDeleteIntent(mDeleteIntent);
    }
    deleteIntent = mDeleteIntent;
    return this;
  }

  public NotificationBuilder setTicker(CharSequence mTicker) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setTicker(mTicker);
    }
    ticker = mTicker;
    return this;
  }

  /**
   * Also updates FLAG_ONGOING_EVENT in flags, which buildNotification copies into the hand-built
   * notification.
   */
  public NotificationBuilder setOngoing(boolean mOngoing) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setOngoing(mOngoing);
    }
    setFlag(Notification.FLAG_ONGOING_EVENT, mOngoing);
    return this;
  }

  public NotificationBuilder setAutoCancel(boolean mAutoCancel) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setAutoCancel(mAutoCancel);
    }
    setFlag(Notification.FLAG_AUTO_CANCEL, mAutoCancel);
    return this;
  }

  /**
   * Replaces any earlier defaults instead of combining with them.
   */
  public NotificationBuilder setDefaults(int defaults) {
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      builder.setDefaults(defaults);
    }
    this.defaults = defaults;
    return this;
  }

  /**
   * Changes only the given bit. For example, with flags holding ONGOING and AUTO_CANCEL,
   * setFlag(FLAG_AUTO_CANCEL, false) clears AUTO_CANCEL and keeps ONGOING.
   */
  private void setFlag(int mask, boolean value) {
    if (value) {
      flags |= mask;
    } else {
      flags &= ~mask;
    }
  }

  /**
   * Fills the icon, title and text views that the normal and action layouts share. A missing large
   * icon or text hides that view, while a null title leaves the layout's own text.
   */
  private void bindCommonViews(RemoteViews views) {
    if (largeIcon != null) {
      views.setImageViewBitmap(R.id.notification_icon, overlayBitmaps(largeIcon, subIcon));
      views.setViewVisibility(R.id.notification_icon, View.VISIBLE);
    } else {
      views.setViewVisibility(R.id.notification_icon, View.GONE);
    }
    if (contentTitle != null) {
      views.setTextViewText(R.id.notification_title, contentTitle);
      if (ScreenUtils.useCustomTitleColor) {
        views.setTextColor(R.id.notification_title, context.getResources().getColor(R.color.notification_title_color));
      }
      // Runs after the custom color, so the accent color wins when both flags are set.
      if (ScreenUtils.useAccentTitleColor) {
        views.setTextColor(R.id.notification_title, context.getResources().getColor(R.color.notification_title_accent));
      }
    }
    if (contentText != null) {
      views.setTextViewText(R.id.notification_text, contentText);
      views.setViewVisibility(R.id.notification_text, View.VISIBLE);
      if (ScreenUtils.useCustomTitleColor) {
        views.setTextColor(R.id.notification_text, context.getResources().getColor(R.color.notification_title_color));
      }
    } else {
      views.setViewVisibility(R.id.notification_text, View.GONE);
    }
  }

  /**
   * Binds only the picture; title, text and icon are not set in this layout.
   */
  private RemoteViews buildBigPictureViews() {
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_big_picture);
    views.setImageViewBitmap(R.id.notification_icon, bigPicture);
    return views;
  }

  /**
   * Requires ICE_CREAM_SANDWICH and exactly one action. The button text comes from a string
   * resource rather than the action's title, and tapping it fires that action's PendingIntent. In
   * any other case it falls back to the normal layout.
   */
  private RemoteViews buildActionViews() {
    RemoteViews views;
    if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
        && actions != null
        && actions.size() == 1) {
      // The alternate layout takes precedence over the secondary one, the same order used for the
      // normal and progress layouts.
      if (ScreenUtils.useAlternateNotificationLayout()) {
        views = new RemoteViews(context.getPackageName(), R.layout.notification_action_alt);
      } else  if (ScreenUtils.useSecondaryNotificationLayout) {
        views = new RemoteViews(context.getPackageName(), R.layout.notification_action_secondary);
      } else {
        views = new RemoteViews(context.getPackageName(), R.layout.notification_action);
      }
      bindCommonViews(views);
      views.setTextViewText(R.id.action_text, ResourceUtils.getString(R.string.notification_action_label));
      views.setOnClickPendingIntent(R.id.action_button, actions.get(0).pendingIntent);
    } else {
      views = buildNormalViews();
    }
    return views;
  }

  /**
   * Picks the layout first by SDK level, then by ScreenUtils flags on ICE_CREAM_SANDWICH and
   * later, and binds it through bindCommonViews.
   */
  private RemoteViews buildNormalViews() {
    RemoteViews views;
    int sdk = ScreenUtils.getSdkVersion();
    if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      if (ScreenUtils.useAlternateNotificationLayout()) {
        views = new RemoteViews(context.getPackageName(), R.layout.notification_normal_alt);
      } else if (ScreenUtils.useSecondaryNotificationLayout) {
        views = new RemoteViews(context.getPackageName(), R.layout.notification_normal_secondary);
      } else {
        views = new RemoteViews(context.getPackageName(), R.layout.notification_normal);
      }
    } else {
      if (sdk >= Build.VERSION_CODES.GINGERBREAD) {
        views = new RemoteViews(context.getPackageName(), R.layout.notification_normal_v9);
      } else {
        views = new RemoteViews(context.getPackageName(), R.layout.notification_normal_legacy);
      }
    }
    bindCommonViews(views);
    return views;
  }

  /**
   * Binds its views directly instead of through bindCommonViews: the icon goes to progress_icon,
   * contentInfo is shown in place of contentText, and only the accent title color is applied.
   */
  private RemoteViews buildProgressViews() {
    RemoteViews views;
    int sdk = ScreenUtils.getSdkVersion();
    if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      if (ScreenUtils.useAlternateNotificationLayout()) {
        views = new RemoteViews(context.getPackageName(), R.layout.notification_progress_alt);
      } else if (ScreenUtils.useSecondaryNotificationLayout) {
        views = new RemoteViews(context.getPackageName(), R.layout.notification_progress_secondary);
      } else {
        views = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
      }
    } else {
      if (sdk >= Build.VERSION_CODES.GINGERBREAD) {
        views = new RemoteViews(context.getPackageName(), R.layout.notification_progress_v9);
      } else {
        if (ScreenUtils.useAlternateNotificationLayout()) {
          views = new RemoteViews(context.getPackageName(), R.layout.notification_progress_legacy_alt);
        } else {
          views = new RemoteViews(context.getPackageName(), R.layout.notification_progress_legacy);
        }
      }
    }
    if (largeIcon != null) {
      views.setImageViewBitmap(R.id.progress_icon, overlayBitmaps(largeIcon, subIcon));
      views.setViewVisibility(R.id.progress_icon, View.VISIBLE);
    } else {
      views.setViewVisibility(R.id.progress_icon, View.GONE);
    }
    if (contentTitle != null) {
      views.setTextViewText(R.id.notification_title, contentTitle);
      if (ScreenUtils.useAccentTitleColor) {
        views.setTextColor(R.id.notification_title, context.getResources().getColor(R.color.notification_title_accent));
      }
    }
    if (contentInfo != null) {
      views.setTextViewText(R.id.notification_info, contentInfo);
      views.setViewVisibility(R.id.notification_info, View.VISIBLE);
    } else {
      views.setViewVisibility(R.id.notification_info, View.GONE);
    }
    // An indeterminate bar is shown even with a maximum of 0; otherwise, for example, max 100 and
    // progress 40 fills 40 percent.
    if (progressMax != 0 || indeterminate) {
      views.setProgressBar(R.id.notification_progress, progressMax, progress, indeterminate);
      // Below GINGERBREAD the visibility is left as the layout sets it, so only the bar values
      // change.
      if (sdk >= Build.VERSION_CODES.GINGERBREAD) {
        views.setViewVisibility(R.id.notification_progress, View.VISIBLE);
      }
    } else {
      if (sdk >= Build.VERSION_CODES.GINGERBREAD) {
        views.setViewVisibility(R.id.notification_progress, View.GONE);
      }
    }
    return views;
  }

  /**
   * The layout is picked in order of precedence: big picture, then custom view, then a single
   * action, then progress, then normal. A null context yields no content view at all.
   */
  private RemoteViews buildContentView() {
    if (context == null) {
      return null;
    }
    if (bigPicture != null) {
      return buildBigPictureViews();
    }
    if (contentView != null) {
      return contentView;
    }
    if (actions != null && actions.size() == 1) {
      return buildActionViews();
    }
    if (progressMax > 0) {
      return buildProgressViews();
    }
    return buildNormalViews();
  }

  /**
   * Fills up to three text lines. All three are hidden first so unused lines stay gone, and null
   * or empty entries are skipped; for example, ["a", ""] shows only the first line.
   */
  private RemoteViews buildBigTextViews() {
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_big_text);
    int ids[];
    ids = new int[] {R.id.big_text_line1, R.id.big_text_line2, R.id.big_text_line3};
    for (int id : ids) {
      views.setViewVisibility(id, View.GONE);
    }
    for (int i = 0; i < bigTexts.size() && i < ids.length; i++) {
      CharSequence text = bigTexts.get(i);
      if (text != null && !text.equals("")) {
        views.setViewVisibility(ids[i], View.VISIBLE);
        views.setTextViewText(ids[i], text);
      }
    }
    if (largeIcon != null) {
      views.setImageViewBitmap(R.id.notification_icon, overlayBitmaps(largeIcon, subIcon));
      views.setViewVisibility(R.id.notification_icon, View.VISIBLE);
    } else {
      views.setViewVisibility(R.id.notification_icon, View.GONE);
    }
    if (contentTitle != null) {
      views.setTextViewText(R.id.notification_title, contentTitle);
      if (ScreenUtils.useCustomTitleColor) {
        views.setTextColor(R.id.notification_title, context.getResources().getColor(R.color.notification_title_color));
      }
      if (ScreenUtils.useAccentTitleColor) {
        views.setTextColor(R.id.notification_title, context.getResources().getColor(R.color.notification_title_accent));
      }
    }
    return views;
  }

  /**
   * Constructs the notification field by field instead of through the platform builder; the fields
   * set after the constructor overwrite whatever it set from the same values.
   */
  private Notification buildNotification() {
    Notification notification = new Notification(smallIcon, ticker, when);
    try {
      notification.when = when;
      notification.icon = smallIcon;
      notification.iconLevel = iconLevel;
      notification.number = number;
      notification.contentView = buildContentView();
      notification.contentIntent = contentIntent;
      notification.deleteIntent = deleteIntent;
      notification.tickerText = ticker;
      notification.sound = sound;
      notification.audioStreamType = audioStreamType;
      notification.vibrate = vibrate;
      notification.ledARGB = ledArgb;
      notification.ledOnMS = ledOnMs;
      notification.ledOffMS = ledOffMs;
      notification.defaults = defaults;
      notification.flags = flags;
      // Lights are turned on when both blink times are non-zero or DEFAULT_LIGHTS is requested.
      // For example, on 500 ms and off 0 ms without DEFAULT_LIGHTS leaves FLAG_SHOW_LIGHTS clear.
      if (ledOnMs != 0 && ledOffMs != 0) {
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
      }
      if ((defaults & Notification.DEFAULT_LIGHTS) != 0) {
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
      }
    } catch (Throwable e) {
    }
    return notification;
  }

  /**
   * The identity check means passing the current style again does not re-run apply; passing null
   * clears the style without calling anything.
   */
  public NotificationBuilder setStyle(NotificationStyle style) {
    if (this.style != style) {
      this.style = style;
      if (this.style != null) {
        this.style.apply(this);
      }
    }
    return this;
  }

  /**
   * Duplicates are kept. Adding a second action makes the hand-built path stop choosing the action
   * layout.
   */
  public NotificationBuilder addAction(int iconId, CharSequence title, PendingIntent pendingIntent) {
    if (actions == null) {
      actions = new ArrayList<Action>();
    }
    actions.add(new Action(iconId, title, pendingIntent));
    return this;
  }

  /**
   * Uses the hand-built path for a custom view or big picture unless
   * preferSystemNotificationBuilder is set, the platform builder on JELLY_BEAN and later, and the
   * hand-built path otherwise.
   */
  @Override
  public Notification build() {
    Notification notification = null;
    if (contentView != null && !ScreenUtils.preferSystemNotificationBuilder) {
      notification = buildNotification();
    } else if (bigPicture != null && !ScreenUtils.preferSystemNotificationBuilder) {
      notification = buildNotification();
    } else if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
      // Sends the stored progress again, so a builder that never had setProgress called gets (0,
      // 0, false).
      builder.setProgress(progressMax, progress, indeterminate);
      if (style != null) {
        // The platform styles are created reflectively and attach themselves to the builder.
        if (style instanceof BigTextStyle) {
          BigTextStyle bigTextStyle = (BigTextStyle) style;
          Object bigTexts = createInstance("android.app.Notification$BigTextStyle", new Class<?>[] { Notification.Builder.class }, builder);
          ReflectionUtils.invokeInstance(bigTexts, "setBigContentTitle", new Class<?>[] {CharSequence.class}, bigTextStyle.title);
          ReflectionUtils.invokeInstance(bigTexts, "bigText", new Class<?>[] {CharSequence.class}, bigTextStyle.bigText);
          if (bigTextStyle.hasSummary) {
            ReflectionUtils.invokeInstance(bigTexts, "setSummaryText", new Class<?>[] {CharSequence.class}, bigTextStyle.summary);
          }
        } else if (style instanceof BigPictureStyle) {
          BigPictureStyle bigPictureStyle = (BigPictureStyle) style;
          Object bigPictures = createInstance("android.app.Notification$BigPictureStyle", new Class<?>[] { Notification.Builder.class }, builder);
          ReflectionUtils.invokeInstance(bigPictures, "bigPicture", new Class<?>[] {Bitmap.class}, bigPictureStyle.bigPicture);
          if (bigPictureStyle.hasLargeIcon) {
            ReflectionUtils.invokeInstance(bigPictures, "bigLargeIcon", new Class<?>[] {Bitmap.class}, bigPictureStyle.largeIcon);
          }
          if (bigPictureStyle.hasSummary) {
            ReflectionUtils.invokeInstance(bigPictures, "setSummaryText", new Class<?>[] {CharSequence.class}, bigPictureStyle.summary);
          }
        }
      }
      // Each action goes through reflection with the (int, CharSequence, PendingIntent) signature,
      // in the order the actions were added.
      if (actions != null) {
        for (Action action : actions) {
          ReflectionUtils.invokeInstance(builder, "addAction", new Class<?>[] { int.class, CharSequence.class, PendingIntent.class },
              action.icon,
              action.title,
              action.pendingIntent);
        }
      }
      notification = builder.getNotification();
    } else {
      notification = buildNotification();
      if (hasBigView && ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
        try {
          RemoteViews bigTextViews = buildBigTextViews();
          Field f = Notification.class.getField("bigContentView");
          f.set(notification, bigTextViews);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return notification;
  }

  // Draws sub over the lower right of src on the shared cached bitmap.
  private Bitmap overlayBitmaps(Bitmap src, Bitmap sub) {
    // With no sub icon, src is returned as is and nothing is drawn. With a sub icon but a null
    // src, the shared bitmap is returned without being cleared or redrawn.
    if (sub != null) {
      if (src != null) {
        // On the alternate layout the surface shrinks to fit src plus a third of the sub icon's
        // width. For example, src 48 px and sub 24 px with a 64 px surface give 48 + 8 = 56, which
        // is smaller than 64, so a new bitmap is made. The height also grows by a third of the
        // sub's width, not its height.
        if (ScreenUtils.useAlternateNotificationLayout() && sub != null && bitmapWidth > (src.getWidth() + sub.getWidth() / 3)) {
          bitmapWidth = (src.getWidth() + sub.getWidth() / 3);
          bitmapHeight = (src.getHeight() + sub.getWidth() / 3);
          try {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
          } catch (OutOfMemoryError e) {
          }
          if (bitmap != null) {
            canvas = new Canvas(bitmap);
            cachedBitmapRef = new WeakReference<Bitmap>(bitmap);
            cachedCanvasRef = new WeakReference<Canvas>(canvas);
          }
        }
        if (bitmap != null) {
          // The bitmap is shared and reused, so the previous composite has to be cleared before
          // drawing.
          bitmap.eraseColor(0);
        }
        if (canvas != null){
          // Centers src on the surface; for example, a 64 px surface and a 48 px src give an
          // offset of 8.
          int offsetX = (bitmapWidth - src.getWidth()) / 2;
          int offsetY = (bitmapHeight - src.getHeight()) / 2;
          tempRect.set(offsetX,
              offsetY,
              src.getWidth() + offsetX,
              src.getHeight() + offsetY);
          canvas.drawBitmap(src, null, tempRect, paint);
          if (sub != null) {
            // Places the sub icon so its far edge extends about a quarter of its own size past
            // src. For example, with surface 64, src 48 and sub 24: (64 + 48 - 36) / 2 = 38, so it
            // spans 38 to 62 against src's edge at 56.
            offsetX = (bitmapWidth + src.getWidth() - sub.getWidth() * 3 / 2) / 2;
            offsetY = (bitmapHeight + src.getHeight() - sub.getHeight() * 3 / 2) / 2;
            tempRect.set(offsetX,
                offsetY,
                sub.getWidth() + offsetX,
                sub.getHeight() + offsetY);
            canvas.drawBitmap(sub, null, tempRect, paint);
          }
        }
      }
      // Returns the shared bitmap itself, so a later overlay call redraws the same object.
      return bitmap;
    }
    return src;
  }

  /**
   * Any lookup or construction failure yields null, which callers then pass to ReflectionUtils as
   * the target.
   */
  private static Object createInstance(String clsName, Class<?>[] types, Object... params) {
    Object res = null;
    try {
      res = Class
          .forName(clsName)
          .getConstructor(types)
          .newInstance(params);
    } catch (Exception e) {

    }
    return res;
  }

  /**
   * Returns the platform title view id on JELLY_BEAN and later, and this package's title id used
   * by the hand-built layouts below that.
   */
  public static int getTitleId() {
    return ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN
        ? android.R.id.title
        : R.id.notification_title;
  }
}
