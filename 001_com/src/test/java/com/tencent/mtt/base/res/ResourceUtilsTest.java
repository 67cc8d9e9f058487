package com.tencent.mtt.base.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.Drawable;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.resource.ImageRegions;
import com.tencent.xiafan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The one ResourceUtils (all former packages point here) resolves ids, names, regions and "none". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "xhdpi")
public class ResourceUtilsTest {

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void resolvesIdsNamesAndDp() {
        assertEquals(0xffffffff, ResourceUtils.getColor(R.color.ui_dialog_background));
        assertEquals(ResourceUtils.getColor(R.color.ui_dialog_divider), ResourceHelper.getColorByName("ui_dialog_divider"));
        assertEquals(40, ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_padding));
        assertEquals(MttResources.getDimen(R.dimen.ui_dialog_padding), ResourceUtils.getDimension(R.dimen.ui_dialog_padding));
        assertEquals(24, ResourceUtils.dpToPx(12));
        // 0 and unknown names mean "no resource".
        assertEquals(0, ResourceUtils.getColor(0));
        assertNull(ResourceUtils.getDrawable(0));
        assertNull(ResourceUtils.getDrawable("no_such_image", false));
    }

    @Test
    public void regionIdDrawsItsPartOfTheImage() {
        // A page registers a region of a larger image under its own id, then asks for the id.
        ImageRegions.regions.put(34334999, new int[]{android.R.drawable.btn_star_big_on, 2, 3, 10, 7});
        Drawable d = ResourceUtils.getDrawable(34334999);
        assertEquals(10, d.getIntrinsicWidth());
        assertEquals(7, d.getIntrinsicHeight());
    }
}
