package com.tencent.mtt;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the manifest's Application (made by the host), then the
 * manifest's launcher activity, with the URL of -Dstart.url as the intent's data; every activity
 * the app starts is started in turn, the one left behind paused and stopped. After two seconds
 * of the app's own work, prints the screen's view tree (class, id, visible text) and writes it to target/start.png.
 * The device's user has granted the permissions the manifest asks for; its external storage is mounted.
 * The server holds the videos of the file -Dstart.videos names (see {@link #publishVideos}) and
 * offers the plugins of the file -Dstart.plugins names (see {@link #offerPlugins}).
 * Run: mvn -B test -Dtest=StartApp [-Dstart.url=URL] [-Dstart.videos=FILE] [-Dstart.plugins=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        com.taf.stub.WupStubServer server = new com.taf.stub.WupStubServer().start(0);
        publishVideos(server, System.getProperty("start.videos"));
        offerPlugins(server, System.getProperty("start.plugins"));
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
            // As the platform does, an app that asks to write external storage may also read it.
            if (java.util.Arrays.asList(info.requestedPermissions).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        // As on a device, external storage is mounted and its file systems have free space.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        for (File dir : app.getExternalFilesDirs(null)) {
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(dir, android.os.Environment.MEDIA_MOUNTED);
        }
        for (File dir : new File[] {android.os.Environment.getExternalStorageDirectory(), android.os.Environment.getDataDirectory(), app.getFilesDir()}) {
            org.robolectric.shadows.ShadowStatFs.registerStats(dir, 1000000, 500000, 500000);
        }

        String url = System.getProperty("start.url");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = pm.resolveActivity(launch, 0);
        launch.setComponent(new ComponentName(app.getPackageName(), launcher.activityInfo.name));
        if (!TextUtils.isEmpty(url)) {
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();
        java.util.LinkedList<Intent> pending = new java.util.LinkedList<Intent>();
        pending.add(launch);
        for (int i = 0; !pending.isEmpty() && i < 10; i++) {
            Intent next = pending.removeFirst();
            ComponentName target = next.getComponent();
            if (target == null) {
                ResolveInfo ri = pm.resolveActivity(next, 0);
                target = ri == null ? null : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
            if (target == null || !app.getPackageName().equals(target.getPackageName())) {
                System.out.println("START: not in this app, not started: " + next);
            } else {
                System.out.println("START: " + target.getClassName() + " " + next);
                if (!started.isEmpty()) {
                    ActivityController<? extends Activity> previous = started.get(started.size() - 1);
                    if (!previous.get().isDestroyed()) {
                        previous.pause().stop();
                    }
                }
                // The task's top activity, as a device reports it to ActivityManager.getRunningTasks.
                android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
                task.topActivity = target;
                shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                        .setTasks(java.util.Collections.singletonList(task));
                ActivityController<? extends Activity> running = null;
                if (pm.getActivityInfo(target, 0).launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
                    for (ActivityController<? extends Activity> c : started) {
                        if (c.get().getClass().getName().equals(target.getClassName()) && !c.get().isFinishing()) {
                            running = c;
                        }
                    }
                }
                if (running != null) {
                    // A single-task activity that runs already gets the intent as a device hands it.
                    started.remove(running);
                    started.add(running.restart().newIntent(next).resume().windowFocusChanged(true));
                } else {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target.getClassName());
                    ActivityController<? extends Activity> built = Robolectric.buildActivity(cls, next).create();
                    if (built.get().isFinishing()) {
                        // As on a device, an activity that finishes in onCreate gets no start, resume or focus.
                        built.destroy();
                    } else {
                        built.start().postCreate(null).resume().visible().windowFocusChanged(true);
                    }
                    started.add(built);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric hands the latest start first; a device runs them in the order made.
            java.util.LinkedList<Intent> made = new java.util.LinkedList<Intent>();
            for (Intent in = shadowOf(app).getNextStartedActivity(); in != null; in = shadowOf(app).getNextStartedActivity()) {
                made.addFirst(in);
            }
            pending.addAll(made);
        }
        shadowOf(Looper.getMainLooper()).idle();

        Activity top = null;
        for (ActivityController<? extends Activity> c : started) {
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                c.pause().stop().destroy();
            } else if (!a.isFinishing()) {
                top = a;
            }
        }
        // As on a device, the screen shows after the app's background work (server answers) had
        // two seconds to come in.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        if (top == null) {
            System.out.println("SCREEN: no activity left on screen");
            return;
        }
        System.out.println("SCREEN: " + top.getClass().getName());
        View decor = top.getWindow().getDecorView();
        DisplayMetrics dm = top.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        print(decor, "");

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("PNG: " + png.getAbsolutePath() + " (" + w + "x" + h + ")");
    }

    /**
     * Gives the server the videos of the file (UTF-8), one a line: id, title, URL, user id, user name,
     * separated by commas (the title may hold commas); blank lines and lines starting with # are skipped.
     */
    private static void publishVideos(com.taf.stub.WupStubServer server, String file) throws Exception {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        for (String line : java.nio.file.Files.readAllLines(new File(file).toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            if (f.length < 5) {
                throw new IllegalArgumentException("a video line needs id, title, URL, user id, user name: " + line);
            }
            int n = f.length;
            String title = line.substring(line.indexOf(',') + 1, line.length() - (f[n - 3].length() + f[n - 2].length() + f[n - 1].length() + 3));
            server.part(com.taf.stub.handlers.VidHandlers.class).publish(Long.parseLong(f[0].trim()), title.trim(),
                    f[n - 3].trim(), f[n - 2].trim(), f[n - 1].trim());
            System.out.println("VIDEO: " + f[0].trim() + " " + title.trim());
        }
    }

    /**
     * Gives the server the plugins of the file (UTF-8), one a line: package, title, extension,
     * download URL, icon URL, separated by commas; blank lines and lines starting with # are skipped.
     */
    private static void offerPlugins(com.taf.stub.WupStubServer server, String file) throws Exception {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        for (String line : java.nio.file.Files.readAllLines(new File(file).toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            if (f.length != 5) {
                throw new IllegalArgumentException("a plugin line needs package, title, extension, URL, icon URL: " + line);
            }
            server.part(com.taf.stub.handlers.PlatHandlers.class).offerPlugin(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim());
            System.out.println("PLUGIN: " + f[0].trim() + " " + f[1].trim());
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                sb.append(" #").append(v.getId());
            }
        }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getScrollX() != 0 || v.getScrollY() != 0) {
            sb.append(" scrolled ").append(v.getScrollX()).append(',').append(v.getScrollY());
        }
        if (v instanceof TextView && !TextUtils.isEmpty(((TextView) v).getText())) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
