package app.resources.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.SpriteAtlas;
import com.tencent.tbs.common.resources.TBSResources;
import com.tencent.xiafan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Resource ids held by the code (numeric aliases, rewritten R references, engine names) resolve. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceAliasesTest {

    @Test
    public void heldIdsResolveInAppResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Numeric alias pinned in public.xml: the same number as R, and a real colour.
        assertEquals(R.color.colorC01, ResourceAliasesC.resAliasC01);
        assertNotEquals(res.getColor(ResourceAliasesC.resAliasC01), res.getColor(ResourceAliasesC.resAliasC02));
        // A SpriteTable region is cut from its pinned atlas drawable.
        Bitmap sprite = SpriteAtlas.getBitmap(res, 37037551);
        assertEquals(72, sprite.getWidth());
        // A rewritten dimen reference and a string taking the code's format argument.
        assertEquals(9, res.getDimensionPixelSize(R.dimen.d_9));
        assertTrue(res.getString(R.string.download_notify_failed, "a.apk").endsWith("a.apk"));
        // The engine's accessor finds its resources by name.
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        assertEquals(16, TBSResources.getDimensionPixelSize("video_dp_16"));
    }
}
