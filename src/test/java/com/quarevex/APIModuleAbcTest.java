/*
 * Calls the module's jsmethod_abcpay on a fresh activity and checks both branches. With the bank
 * package installed, the order leaves in an intent for that package and no toast shows. Without
 * the package, nothing is started and only a long toast explains why.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.example.caller.BankABCCaller;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class APIModuleAbcTest {

    /**
     * Builds the module on a web view with no feature configuration, then passes the order as the
     * JS parameter orderNo. It returns the activity so that a test can read what was started from
     * it.
     */
    private Activity pay(String order) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new APIModuleAbc(new UZWebView(activity, null))
                .jsmethod_abcpay(new UZModuleContext(new JSONObject().put("orderNo", order)));
        return activity;
    }

    @Test
    public void orderReachesTheInstalledBankApp() throws Exception {
        PackageInfo bank = new PackageInfo();
        bank.packageName = BankABCCaller.BANK_PACKAGE;
        // Installing a package info under the bank's name makes the package-manager lookup
        // succeed, and this is the only setup this branch needs.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bank);

        Intent started = shadowOf(pay("ORDER-42")).getNextStartedActivity();

        assertEquals(BankABCCaller.BANK_PACKAGE, started.getPackage());
        // The JS order number reaches the bank app unchanged as the tokenID extra.
        assertEquals("ORDER-42", started.getStringExtra("tokenID"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withoutTheBankAppTheLongToastShows() throws Exception {
        Activity activity = pay("ORDER-42");

        assertNull(shadowOf(activity).getNextStartedActivity());
        // Without the package, the module shows its fixed notice as the latest toast, and it must
        // be the long duration.
        assertEquals("没安装农行掌银，或已安装农行掌银版本不支持", ShadowToast.getTextOfLatestToast());
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
