/*
 * Static helpers that report whether free SD card space is low and build an AnimatorSet that
 * scales a view on both axes through a row of keyframes, one segment after another.
 */
package com.tencent.mtt.browser.tmslite.inhost;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tencent.common.utils.SdCardInfo;
import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.util.ArrayList;

public class TmsAnimUtils {
    private static long lastCheckTime = -1;
    
    public static final float[] SCALE_KEYFRAMES = new float[] {1.0f, 0.7f, 1.1f, 0.9f, 1.0f};
    /**
     * Default length at 200 ms per segment: five keyframes make four segments, so (5 - 1) * 200 =
     * 800 ms.
     */
    public static final long TOTAL_DURATION = (SCALE_KEYFRAMES.length - 1) * 200;
    
    /**
     * SDCard可用空间是否小于1.5G
     */
    public static boolean isSdcardSpaceLow() {
        boolean result = false;
        ArrayList<File> sdCardDirList = SdCardInfo.Utils.getAvailableSDcardDirs(ContextHolder.getAppContext());
        int sdCardNum = sdCardDirList.size();
        // With no available SD card directory the result stays false.
        if (sdCardNum > 0) {
            ArrayList<String> sdcardPathList = new ArrayList<String>();
            for (int i = 0; i < sdCardNum; ++i) {
                sdcardPathList.add(sdCardDirList.get(i).getAbsolutePath());
            }
            // The threshold is 1 GiB plus 512 MiB, that is 1,610,612,736 bytes, compared with the
            // rest value reported for the listed paths.
            if (SdCardInfo.Utils.getSdcardSpace(sdcardPathList).rest < 1024l * 1024 * 1024 + 1024 * 1024 * 512l) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 依次按关键帧缩放view，view为空时返回null
     */
    public static AnimatorSet createScaleAnimator(View view, long duration, float... scaleValue) {
        if(view == null) return null;

        // A duration of zero or less falls back to 200 ms per segment, and fewer than two
        // keyframes fall back to SCALE_KEYFRAMES.
        if(duration <= 0) {
            duration = 200;
        }
        if(scaleValue == null || scaleValue.length < 2) {
            scaleValue = SCALE_KEYFRAMES;
        }
        // Each segment gets two animators, scaleX at an even index and scaleY at the next odd one;
        // five keyframes give 8 animators.
        ObjectAnimator[] animArr = new ObjectAnimator[(scaleValue.length - 1) << 1];
        for(int it = 0; it < scaleValue.length - 1; it += 1) {
            animArr[it << 1] = ObjectAnimator.ofFloat(view, "scaleX", new float[] {scaleValue[it], scaleValue[it+1]});
            animArr[it << 1].setDuration(duration);
            // Segment it waits it * duration, so with 200 ms the segments start at 0, 200, 400 and
            // 600 ms.
            animArr[it << 1].setStartDelay(it * duration);
            
            animArr[(it << 1) + 1] = ObjectAnimator.ofFloat(view, "scaleY", new float[] {scaleValue[it], scaleValue[it+1]});
            animArr[(it << 1) + 1].setDuration(duration);
            animArr[(it << 1) + 1].setStartDelay(it * duration);
        }
        
        AnimatorSet set = new AnimatorSet();
        // The animators start together, and the staggered delays make the segments play in order.
        set.playTogether(animArr);
        set.setInterpolator(new LinearInterpolator());
        return set;
    }
}
