package com.tencent.mtt.browser.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.account.facade.RealNameService;
import com.tencent.mtt.browser.account.inhost.AccountInfoProvider;
import com.tencent.mtt.browser.account.usercenter.UserCenterSubExtension;
import com.tencent.mtt.browser.account.usercenter.realname.ui.RealNameEntryPage;
import com.tencent.mtt.browser.account.usercenter.realname.ui.RealNameExtension;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The account pages are reached by their qb:// addresses; other processes read the account state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountPagesTest {
    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void accountPagesComeFromTheirExtensions() {
        AppManifest manifest = AppManifest.getInstance();
        assertTrue(manifest.queryExtension(IQBUrlPageExtension.class, "qb://accountcenter") instanceof AccountCenterExtension);
        assertTrue(manifest.queryExtension(IQBUrlPageExtension.class, "qb://accountdevice") instanceof AccountDeviceExtension);
        assertTrue(manifest.queryExtension(IQBUrlPageExtension.class, "qb://usercentersub?x=1") instanceof UserCenterSubExtension);
        assertTrue(manifest.queryExtension(IQBUrlPageExtension.class, "qb://realname?u") instanceof RealNameExtension);
    }

    @Test
    public void otherProcessesReadTheSignedOutStateAndRealNameNeedsSignIn() {
        Robolectric.setupContentProvider(AccountInfoProvider.class, AccountInfoProvider.AUTHORITY);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(AccountInfoProvider.CONTENT_URI_ISLOGINED, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("false", cursor.getString(cursor.getColumnIndex("value")));
        cursor.close();

        final int[] failure = {0};
        QBAccountService.getInstance().doRealName(new RealNameService.DoRealNameCallback() {
            public void onSuccess() {
                failure[0] = 1;
            }

            public void onFailure(int code, String message) {
                failure[0] = code;
            }
        });
        assertEquals(-1, failure[0]);
    }

    @Test
    public void closedAccountCenterNoLongerHearsSignOut() {
        final int[] heard = {0};
        AccountCenterNativeContainer container = new AccountCenterNativeContainer(RuntimeEnvironment.getApplication(), null) {
            @Override
            public void handleSelectedName(EventMessage msg) {
                heard[0]++;
            }
        };
        container.destroy();
        EventEmiter.getDefault().emit(new EventMessage("account_logout"));
        assertEquals(0, heard[0]);
    }

    /** A real-name container the page frame destroys stops hearing sign-ins. */
    @Test
    public void closedRealNamePageNoLongerHearsSignIn() {
        final int[] heard = {0};
        RealNameEntryPage container = new RealNameEntryPage(RuntimeEnvironment.getApplication(), null) {
            @Override
            public void onLoginSuccess() {
                heard[0]++;
            }
        };
        shadowOf(Looper.getMainLooper()).idle();
        container.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        UserManager.getInstance().doAfterLoginSuccess();
        assertEquals(0, heard[0]);
    }
}
