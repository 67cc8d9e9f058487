package com.tencent.mtt.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** An operation image covers the screen while its key area stays in view when it can. */
public class OperationImageDrawerTest {
    @Test
    public void keyAreaFitsOrReportsTheCut() {
        OperationImageDrawer.ImageParams p = new OperationImageDrawer.ImageParams();
        p.originWidth = 1242;
        p.originHeight = 2208;
        p.areaX = 344;
        p.areaY = 116;
        p.areaWidth = 110;
        assertEquals(0, OperationImageDrawer.compareRegion(1080, 1920, p));
        // A very wide screen scales the image up; the 110px area still fits once shifted.
        assertEquals(0, OperationImageDrawer.compareRegion(1920, 1080, p));
        p.areaX = 0;
        p.areaWidth = 1242;
        // An area as wide as the image is cut on a screen narrower than the scaled image.
        assertTrue(OperationImageDrawer.compareRegion(1080, 2400, p) < 0);
    }
}
