package com.tencent.common.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tencent.mtt.base.account.facade.IUserServiceExtension;
import com.tencent.mtt.boot.browser.splash.GetSelects79;
import com.tencent.mtt.browser.dynamic.IDynamicWindowService;
import com.tencent.mtt.browser.feeds.facade.IFeedsParamExtension;
import com.tencent.mtt.businesscenter.facade.IWXReadService;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.dynamic.DynamicWindowService;
import com.tencent.mtt.external.circle.publisher.voicerecorder.VoiceRecorder;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The registry's rules, through the app's own manifests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppManifestTest {

    @Test
    public void servicesAreSharedForGetNewForNewAndNullWhenUnbound() {
        QBContext context = QBContext.getInstance();
        IDynamicWindowService shared = context.getService(IDynamicWindowService.class);
        assertSame(DynamicWindowService.getInstance(), shared);
        assertSame(shared, context.getService(IDynamicWindowService.class));

        IWXReadService first = context.getService(IWXReadService.class);
        assertNotNull(first);
        assertNotSame(first, context.getService(IWXReadService.class));

        assertNull(context.getService(Runnable.class));
    }

    @Test
    public void extensionsAreFilteredByKeyAndListedOnceAcrossManifests() {
        AppManifest manifest = AppManifest.getInstance();
        assertSame(GetSelects79.getInstance(), manifest.queryExtension(IFeedsParamExtension.class, "1"));
        assertEquals(1, manifest.queryExtensions(IFeedsParamExtension.class, null).length);
        assertEquals(0, manifest.queryExtensions(IFeedsParamExtension.class, "12").length);

        IUserServiceExtension[] video = manifest.queryExtensions(IUserServiceExtension.class, 1002);
        assertEquals(1, video.length);
        assertNotSame(video[0], manifest.queryExtension(IUserServiceExtension.class, "1002"));
        assertNull(manifest.queryExtension(IUserServiceExtension.class, "1003"));
    }

    @Test
    public void eventsReachTheRegisteredReceiversNamedInTheManifest() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        VoiceRecorder registered = new VoiceRecorder();
        VoiceRecorder other = new VoiceRecorder();
        EventEmiter.getDefault().unregister("@circle_publisher_activty_pause", other);
        registered.startRecord();
        other.startRecord();
        assertEquals(1, registered.getState());

        EventEmiter.getDefault().emit(new EventMessage("@circle_publisher_activty_pause"));
        assertEquals(2, registered.getState());
        assertEquals(1, other.getState());
        EventEmiter.getDefault().unregister("@circle_publisher_activty_pause", registered);
    }
}
