/*
 * Prefetches the images that notification-guide dialogs need into a push folder under the app data
 * directory. showNotificationDialog picks an image list by device vendor flag on a background
 * thread and checks areAllCached against that folder. It then queues one PictureTask per URL
 * through downloadImage. Each completed task decodes the bytes, and saveBitmap writes a PNG named
 * after the URL's last path segment. isCached looks up that same file name, so the naming in
 * saveBitmap and the lookup in isCached must stay in step.
 */
package com.tencent.mtt.browser.push.external;

import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.task.PictureTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.memstat.facade.IMemoryUsageStatService;
import com.tencent.mtt.browser.push.facade.IPushNotificationDialogService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import com.tencent.xiafan.R;

@ServiceImpl(createMethod = CreateMethod.GET, service = IPushNotificationDialogService.class)
public class PushNotificationToggleManager implements IPushNotificationDialogService {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static PushNotificationToggleManager instance = null;

    /**
     * vivo对话框内文件图片
     */
    private static final String[] vivoDialogImages = new String[]{
            "http://res.push-assets.example/push_sys/push/vivo_notif_guide_dlg_content.png",
            "http://res.push-assets.example/push_sys/push/vivo_highpower_guide_dlg_content.png",
            "http://res.push-assets.example/push_sys/push/notificationrepair_guide_dlg_bg.png",
    };

    /**
     * OPPO对话框内文件图片
     */
    private static final String[] oppoDialogImages = new String[]{
            "http://res.push-assets.example/push_sys/push/oppo_notif_guide_dlg_content.png",
            "http://res.push-assets.example/push_sys/push/oppo_highpower_guide_dlg_content.png",
            "http://res.push-assets.example/push_sys/push/notificationrepair_guide_dlg_bg.png",
    };

    /**
     * vivo GIF动图链接
     */
    private static final String[] vivoGifUrls = new String[]{
            "http://res.push-assets.example/push_sys/push/vivo_notification_guide_dlg_gif.gif",
            "http://res.push-assets.example/push_sys/push/vivo_highpower_guide_dlg_gif.gif",
    };

    /**
     * oppo GIF图片链接
     */
    private static final String[] oppoGifUrls = new String[]{
            "http://res.push-assets.example/push_sys/push/oppo_notification_guide_dlg_gif.gif",
            "http://res.push-assets.example/push_sys/push/oppo_highpower_guide_dlg_gif.gif",
    };

    private Map<Integer, Object> dialogCache = new Hashtable();

    private Map<Integer , Long> timestamps = new Hashtable<>();

    /**
     * Read from resources once, when the single instance is constructed.
     */
    String titleText = ResourceUtils.getString(R.string.notification_dialog_title);
    String contentText = ResourceUtils.getString(R.string.notification_dialog_content);

    /**
     * 通知修复弹窗和页面文案的键
     */
    private final String[] dialogKeys = {
            "key_notif_repair_dialog_title"         ,
            "key_notif_repair_dialog_content"       ,
            "key_notif_repair_view_title"           ,
            "key_notif_repair_view_content"         ,
            "key_notif_repair_view_setitem_1_main"  ,
            "key_notif_repair_view_setitem_1_second",
            "key_notif_repair_view_setitem_2_main"  ,
            "key_notif_repair_view_setitem_2_second",
            "key_notif_qb_dialog_title"              ,
            "key_notif_qb_dialog_content"            ,
            "key_notif_vl_notif_dialog_title"        ,
            "key_notif_vl_notif_dialog_content"      ,
            "key_notif_vl_qb_dialog_title"           ,
            "key_notif_vl_qb_dialog_content"
    };

    /**
     * 通用的对话框标题和内容
     */
    private final String[] commonDialogKeys = {
            "key_notif_repair_dialog_title_common"    ,
            "key_notif_repair_dialog_content_common"  ,
            "key_notif_qb_dialog_title_common"        ,
            "key_notif_qb_dialog_content_common"      ,
            "key_notif_vl_notif_dialog_title_common"  ,
            "key_notif_vl_notif_dialog_content_common",
            "key_notif_vl_qb_dialog_title_common"     ,
            "key_notif_vl_qb_dialog_content_common"
    };

    private PushNotificationToggleManager() {
    }

    /**
     * Double-checked locking: the first, unlocked test skips the lock once the instance exists.
     * The second test, inside the lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static PushNotificationToggleManager getInstance() {
        if (instance == null) {
            synchronized (PushNotificationToggleManager.class) {
                if (instance == null) {
                    instance = new PushNotificationToggleManager();
                }
            }
        }
        return instance;
    }


    /**
     * saveBitmap and isCached both call this on every use, so the folder is obtained through
     * FileUtils.createDir each time rather than held in a field.
     */
    public File getPushDir() {
        File fd = FileUtils.getDataDir();
        return FileUtils.createDir(fd, "push");
    }


    /**
     * Despite its name, this shows nothing; it only queues downloads on a background executor so
     * that the file checks and downloads stay off the calling thread.
     */
    @Override
    public void showNotificationDialog(){
        BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {

            @Override
            public void run() {
                // Each branch downloads the whole list again if even one file is missing,
                // including files already on disk. Devices that match neither vendor flag use the
                // same list as the middle branch.
                if (ScreenUtils.IS_OPPO) {//OPPO
                    if (!areAllCached(oppoDialogImages)) {
                        downloadImages(oppoDialogImages);
                    }
                } else if (ScreenUtils.IS_VIVO) {//VIVO
                    if (!areAllCached(vivoDialogImages)) {
                        downloadImages(vivoDialogImages);
                    }
                } else {//非VIVO、OPPO的其他厂商
                    if (!areAllCached(vivoDialogImages)) {
                        downloadImages(vivoDialogImages);
                    }
                }
                // The logo is queued for either vendor flag without a cache check, so it is
                // fetched on every call on those devices.
                if (ScreenUtils.IS_OPPO || ScreenUtils.IS_VIVO) {
                    //预下载引导页面图片
                    String OPPOVIVO_NOTIFICATION_REPAIR_VIEW_LOGO = "http://res.push-assets.example/push_sys/push/notificationrepair_view_logo.png";
                    downloadImage(OPPOVIVO_NOTIFICATION_REPAIR_VIEW_LOGO);
                }
            }
        });
    }



    /**
     * Returns as soon as every task is queued; the files appear later, as each task completes.
     */
    private void downloadImages(String[] images) {
        for (int i = 0; i < images.length; i++) {
            downloadImage(images[i]);
        }
    }

   /**
    * Builds a PictureTask whose callback decodes the response bytes and passes the bitmap to
    * saveBitmap under the same URL. The task is queued on TaskScheduler and runs asynchronously.
    */
   private void downloadImage(final String url){
            PictureTask picture = new PictureTask(url, new TaskCallback() {
                @Override
                public void onTaskCompleted(Task task) {
                    try {
                        byte[] data = ((PictureTask) task).getResponseData();
                        Bitmap bitmap = BitmapUtils.getBitmaptemp(data);
                        saveBitmap(bitmap, url);
                    } catch (Exception e) {
                        LogUtils.d("PushNotificationToggleManager", "downLoadNotifPic:" + e.toString());
                    } catch (OutOfMemoryError e) {
                        // On OutOfMemoryError, the memory usage service is asked to trim memory
                        // before logging, and this image is not saved.
                        IMemoryUsageStatService memoryUsageStatService = QBContext.getInstance().getService(IMemoryUsageStatService.class);
                        memoryUsageStatService.trimMemory(0);
                        LogUtils.d("PushNotificationToggleManager", "downLoadNotifPic:" + e.toString());
                    }
                }

                // A failed download leaves no file, so the next areAllCached check returns false
                // and the whole list is requested again.
                @Override
                public void onTaskFailed(Task task) {

                }

            }, false, null, (byte) 0);
            picture.setConnectionClose();
            TaskScheduler.getInstance().addTask(picture);

    }


    /**
     * Writes the bitmap as a PNG into the push folder. Opening a FileOutputStream truncates any
     * existing file, so a repeat download overwrites it.
     */
    private void saveBitmap(Bitmap bitmap, String url) {
        File dir = getPushDir();
        // The file name is everything after the last '/'. For example, a URL ending in
        // /push/x_dlg_bg.png is saved as x_dlg_bg.png, which is the same name isCached derives.
        String filePath = dir.getPath() + File.separator + url.substring(url.lastIndexOf("/") + 1);//保存的文件路径
        File savedFile = new File(filePath);
        if (!savedFile.exists()) {
            try {
                savedFile.createNewFile();
            } catch (IOException e) {
                LogUtils.d("PushNotificationToggleManager", "saveBitmap:" + e.toString());
                e.printStackTrace();
            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(savedFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            LogUtils.d("PushNotificationToggleManager", "saveBitmap:" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.d("PushNotificationToggleManager", "saveBitmap:" + e.toString());
            e.printStackTrace();
        }
    }

   /**
    * Stops at the first missing link; an empty array yields true.
    */
   private boolean areAllCached(String[] imgLinks){
        for (int i = 0; i < imgLinks.length; i++) {
            if(!isCached(imgLinks[i])){
                return false;
            }
        }
        return true;
   }


    /**
     * Looks for a file in the push folder whose name equals the URL's last path segment. listFiles
     * returns null when the folder cannot be listed, and that case counts as not cached.
     */
    private boolean isCached(String fullLink) {
        boolean isCached = false;
        String linkName = fullLink.substring(fullLink.lastIndexOf("/") + 1);
        File cachedDir = getPushDir();
        File[] children = cachedDir.listFiles();
        if (children == null) {
            return false;
        }

        // After the scan, i is below children.length exactly when a matching name was found,
        // because break leaves i at the match.
        int i = 0;
        for (; i < children.length; i++) {
            if (linkName.equals(children[i].getName())) {
                break;
            }
        }

        if (i < children.length) {
            isCached = true;
        } else {
            isCached = false;
        }
        return isCached;
    }


}
