/*
 * Reads a file as text and returns true when one of its first twelve lines is exactly 60
 * characters long and carries the characters held in qsCompressMap at their positions. A missing
 * path, a missing file or a read error yields false, and the reader is closed in every case.
 */
package com.tencent.common.imagecache.imagepipeline.bitmaps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class X5BitmapUtilsBase {
    public static boolean isImageCompressWithQQ(String imgPath) {

        // Maps a character position to the character expected there; TreeMap iterates positions in
        // ascending order, so 38, which sets isMeet02, is compared after 31, 32, 35 and 36 and
        // before 39.
        Map qsCompressMap = new TreeMap();

        qsCompressMap.put(new Integer(31), "1");

        qsCompressMap.put(new Integer(32), "A");

        qsCompressMap.put(new Integer(35), "Q");

        qsCompressMap.put(new Integer(36), "a");

        qsCompressMap.put(new Integer(39), "q");

        qsCompressMap.put(new Integer(38), "\"");

        if (imgPath == null || imgPath.length() <= 0) {

            return false;

        }

        File fPic = new File(imgPath);

        if (!fPic.exists()) {

            return false;

        }

        BufferedReader picReader = null;

        try {

            picReader = new BufferedReader(new FileReader(imgPath));

            StringBuffer theBuffer = new StringBuffer();

            String oneRaw;

            boolean isMeet02 = false;

            // Only the first 12 lines are inspected
            for (int i = 0; (oneRaw = picReader.readLine()) != null; i++) {

                // Only 60-character lines are compared, which keeps every charAt index in range;
                // the first mismatch ends the comparison for that line.
                if (oneRaw.length() == 60) {

                    Iterator itr = qsCompressMap.keySet().iterator();

                    while (itr.hasNext()) {

                        Integer key = (Integer) itr.next();

                        char value = ((String) qsCompressMap.get(key)).charAt(0);

                        int tempIdx = key.intValue();

                        char tempValue = oneRaw.charAt(tempIdx);

                        if (value != tempValue) {
                            break;
                        }

                        if (tempIdx == 38)

                            isMeet02 = true;

                    }

                    // isMeet02 is never reset, but once it is true the method returns at once.
                    if (isMeet02) {
                        return true;
                    }

                }

                if (i >= 11) {

                    break;

                }

            }

        }
        catch (Exception e) {

            // Read failures are logged and fall through to false.
            e.printStackTrace();

        } finally {
            if (picReader != null) {
                try {
                    picReader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return false;
    }
}
