package com.taf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.mtt.video.internal.stat.MTT.stVideoSrcInfo;
import com.tencent.mtt.video.internal.stat.MTT.stVideoStatOperate;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class JceCodecTest {
    @Test
    public void realStructRoundTripsThroughAllTagsAndTypes() {
        ArrayList<stVideoStatOperate> ops = new ArrayList<stVideoStatOperate>();
        ops.add(new stVideoStatOperate("seek", 3));
        ops.add(new stVideoStatOperate("pause", -70000));
        char[] longText = new char[300];
        Arrays.fill(longText, 'x');
        stVideoSrcInfo in = new stVideoSrcInfo("http://a/b", "src", 1L << 40, 1, "mp4", "h264", 12, 1920, 1080, 30,
                (byte) 2, new byte[] {1, 0, -1}, "ip", 99, -5, 404, 0, 7, new String(longText), 0, "pkg", 1, 2, "trk",
                3, 0, 4, 5, 6, 7, 8, 9, ops, "err", "qua", 1, true, 10, 11, "ab");

        stVideoSrcInfo out = JceUtil.parseRawData(stVideoSrcInfo.class, JceUtil.jce2Bytes(in));

        assertEquals(1L << 40, out.lVideoId);
        assertEquals(-5, out.iErrorCode);
        assertEquals(new String(longText), out.sJavaLog);
        assertArrayEquals(new byte[] {1, 0, -1}, out.strVideoName);
        assertTrue(out.bAutoPlay);
        assertEquals("ab", out.advAbtestGroupId);
        assertEquals(2, out.videoOperate.size());
        assertEquals(-70000, out.videoOperate.get(1).iCount);
        assertEquals("pause", out.videoOperate.get(1).sKey);
    }

    @Test
    public void missingRequiredFieldAndUnknownTypeAreRejected() {
        JceOutputStream out = new JceOutputStream();
        out.write("only tag 1", 1);
        JceInputStream in = new JceInputStream(out.toByteArray());
        assertEquals(null, in.readString(0, false));
        assertEquals("only tag 1", in.readString(1, true));
        try {
            new JceInputStream(out.toByteArray()).read(0, 2, true);
            fail();
        } catch (JceDecodeException expected) {
        }
        assertEquals(null, JceUtil.parseRawData(stVideoStatOperate.class, new byte[] {(byte) 0x0F}));
    }
}
