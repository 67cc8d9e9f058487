/*
 * Routes a file-input request either to the browser's own file chooser or to a system capture or
 * picker activity. chooseFile parses the capture hint and mime type, checks for external storage,
 * builds an intent for the media kind, checks that some activity resolves it, and on API 23 or
 * later asks for camera or audio permission before launching. launchChooser registers the callback
 * with the browser chooser and then starts the activity with a kind-specific request code.
 * createImageCaptureIntent also records the photo's target file in CaptureHolder.path.
 */
package com.tencent.mtt.browser.webui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.chooser.file.FileChooserListener;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.common.utils.permission.PermissionRequestInfo;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.utils.permission2.PermissionUtils;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.List;
import com.tencent.xiafan.R;

public class FileChooserHelper 
{
    /**
     * type must not be null, since it is searched for ';' below. Every early exit that does not
     * launch a chooser reports null to a non-null callback.
     */
    public static void chooseFile(final Context context, final ValueCallback<Uri[]> callback, final String type, String capture,
                                  final boolean multiple)
    {
        // An empty capture, or one that contains camera, camcorder or microphone without equalling
        // it (for example "cameraX"), opens the browser chooser directly with the video switch on.
        if (capture != null && (capture.equalsIgnoreCase("") || (!capture.equalsIgnoreCase("camera")
           && capture.contains("camera")) || (!capture.equalsIgnoreCase("camcorder") && capture.contains("camcorder"))
           || (!capture.equalsIgnoreCase("microphone") && capture.contains("microphone"))))
        {
            prepareChooser(callback, true, multiple, type);
            return;
        }

        // Split parameters such as "capture=camera" off the mime type.
        String mimeType = type;
        
        int mimeTypeSpliterIndex = type.indexOf(";");

        if (-1 == mimeTypeSpliterIndex)
        {
            if (TextUtils.isEmpty(capture))
            {
                capture = "";
            }
        }
        else
        {
            String[] tmpType = type.split(";");
            mimeType = tmpType[0];
            String[] captureParams;
            capture = "";
            for (String tmp : tmpType)
            {
                captureParams = tmp.split("=");
                if (captureParams.length == 2 && "capture".equals(captureParams[0]))
                {
                    capture = captureParams[1];
                }
            }
        }

        // Only createImageCaptureIntent sets a new path, so the path is cleared first to keep a
        // stale one from outliving this request.
        CaptureHolder.path = null;

        // 没有SDCard的单独处理
        if (!SdCardInfo.Utils.hasSdcard(ContextHolder.getAppContext()))
        {
            new DialogBuilder().setTitle((String) null).setMessageRes(R.string.no_sdcard)
                    .addButton(R.string.sdcard_dialog_button, 1).show();
            if (null != callback) {
                callback.onReceiveValue(null);
            }
            return;
        }

        List<ResolveInfo> list = null;

        int operate_code = -1;

        Intent intent = null;

        String toastString = null;

        PermissionRequestInfo requestInfo = null;
        
        boolean isLaunch = true;

        // Runtime permission checks apply only from API 23 onward.
        boolean needPermission = ScreenUtils.getSdkVersion() >= 23 ? true : false;

        // The toast text is chosen per branch even when no intent is built, and it is shown only
        // if no activity resolves.
        if (mimeType.equals("image/*"))
        {
            if (capture.equals("camera") || capture.equals("*"))
            {
                intent = createImageCaptureIntent();
                if (intent != null)
                {
                    // isLaunch starts false and becomes true when the permission is already held,
                    // or unconditionally below API 23.
                    isLaunch = false;
                    if (needPermission) {
                        isLaunch = PermissionUtils.hasPermission("android.permission.CAMERA");
                        requestInfo = PermissionUtils.createRequestInfo(16);
                    }
                    else
                        isLaunch = true;
                    list = PackageUtils2.queryIntentActivities(ContextHolder.getAppContext(),
                            intent, PackageManager.MATCH_DEFAULT_ONLY);
                    
                    // Request codes passed to startActivityForResult: 104 image, 106 video, 105
                    // audio and 107 generic pick.
                    operate_code = 104;
                }
            }
            toastString = ResourceUtils.getString(R.string.no_image_capture_app);
        }
        else if (mimeType.equals("video/*") && (capture.equals("camcorder") || capture.equals("*")))
        {
            intent = createVideoCaptureIntent();
            if (intent != null)
            {
                isLaunch = false;
                if (needPermission) {
                    isLaunch = PermissionUtils.hasPermission("android.permission.CAMERA");
                    requestInfo = PermissionUtils.createRequestInfo(16);
                } else
                    isLaunch = true;

                list = PackageUtils2.queryIntentActivities(ContextHolder.getAppContext(),
                        intent, PackageManager.MATCH_DEFAULT_ONLY);
                operate_code = 106;
            }
            toastString = ResourceUtils.getString(R.string.no_video_capture_app);
        }
        else if (mimeType.equals("audio/*") && (capture.equals("microphone") || capture.equals("*")))
        {
            intent = createAudioCaptureIntent();
            if (intent != null)
            {
                isLaunch = false;
                if (needPermission) {
                    isLaunch = PermissionUtils.hasPermission("android.permission.RECORD_AUDIO");
                    requestInfo = PermissionUtils.createRequestInfo(1024);
                } else
                    isLaunch = true;
                list = PackageUtils2.queryIntentActivities(ContextHolder.getAppContext(),
                        intent, PackageManager.MATCH_DEFAULT_ONLY);
                operate_code = 105;
            }
            toastString = ResourceUtils.getString(R.string.no_audio_capture_app);
        }
        else
        // not specific
        {
            intent = createContentPickIntent();
            if (intent != null)
            {
                list = PackageUtils2.queryIntentActivities(ContextHolder.getAppContext(),
                        intent, PackageManager.MATCH_DEFAULT_ONLY);
                operate_code = 107;
            }
            toastString = ResourceUtils.getString(R.string.no_file_picker_app);
        }

        // Also taken when the branch built no intent, because list then stays null.
        if (list == null || list.isEmpty())
        {
            // 没有可以处理的Activity
            if (null != callback)
            {
                callback.onReceiveValue(null);
            }

            if (!TextUtils.isEmpty(toastString))
            {
                MttToaster.show(toastString, Toast.LENGTH_SHORT);
            }
        }
        else
        {
            if (needPermission) {
                if (!isLaunch) {
                    // Copied into finals so the anonymous permission listener can capture them.
                    final Intent action = intent;
                    final int launch_code = operate_code;
                    PermissionUtils.requestPermission(requestInfo, new PermissionRequestInfo.PermissionListener() {
                        @Override
                        public void onPermissionRevokeCanceled() {

                        }

                        @Override
                        public void onPermissionRequestGranted(boolean isGranted) {
                            // Launches with the intent and request code captured above once the
                            // permission request reports back.
                            launchChooser(callback, multiple, type, action, launch_code);
                        }
                    }, true);
                } else {
                    launchChooser(callback, multiple, type, intent, operate_code);
                }
            } else
                launchChooser(callback, multiple, type, intent, operate_code);
        }
    }

    /**
     * Registers the callback with the browser chooser, with the video switch off, before starting
     * the activity under the given request code.
     */
    static void launchChooser( ValueCallback<Uri[]> callback, boolean multiple, String type, Intent intent, int operate_code) {
        prepareChooser(callback, false, multiple, type);
        ActivityHandler.getInstance().startActivityForResult(intent, operate_code);
    }

    /**
     * callback is used without a null check inside onFileChosen. The video switch flag is set on
     * the shared holder before the chooser opens.
     */
    private static void prepareChooser(final ValueCallback<Uri[]> callback, boolean videoSwitch, boolean multiple, String acceptType)
    {
        FileChooserListener listener = new FileChooserListener()
        {
            @Override
            public void onFileChosen(Uri[] uris)
            {
                callback.onReceiveValue(uris);
            }
        };

        BrowserFeatureHolder.getInstance().setVideoSwitch(videoSwitch);
        BrowserFeatureHolder.getInstance().openFileChooser(listener, multiple, acceptType);
    }

    @TargetApi(8)
    private static Intent createImageCaptureIntent()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        int apiLevel = 0;
        try
        {
            // Reads the legacy SDK string. If parsing fails, the level stays 0 and takes the pre-8
            // branch.
            apiLevel = Integer.parseInt(android.os.Build.VERSION.SDK);
        }
        catch (NumberFormatException be)
        {
        }

        File saveFolder = null;
        if (apiLevel >= 8)
        {
            // Uses the public DCIM directory API, available from level 8.
            saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "qbxbrowser" + "_pic");
        }

        if (apiLevel < 8)
        {
            File targetFile = Environment.getExternalStorageDirectory();
            saveFolder = new File(targetFile.getAbsolutePath() + "/DCIM");
            
            saveFolder = new File(saveFolder.getAbsolutePath() + File.separator + "qbxbrowser" + "_pic");
        }

        if (!saveFolder.exists())
        {
            saveFolder.mkdirs();
        }

        // The file is named from the current time in milliseconds plus ".jpg" inside the
        // qbxbrowser_pic folder.
        CaptureHolder.path = saveFolder.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        
        File savePath = new File(CaptureHolder.path);
        File parentDir = savePath.getParentFile();
        if (!parentDir.exists())
            parentDir.mkdirs();

        Uri uri = Uri.fromFile(savePath);
        // EXTRA_OUTPUT makes the camera write the full-size image to this file Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        return intent;
    }

    private static Intent createVideoCaptureIntent()
    {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private static Intent createAudioCaptureIntent()
    {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    private static Intent createContentPickIntent()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        return intent;
    }
}
