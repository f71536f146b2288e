package come.velletix.idverification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quarevex.APIModuleAbc;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.velletix.idverification.config.ConfigUrls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stub.server.VerificationServer;

/**
 * The example that plays the hybrid-app host, which cannot be had here: it loads both modules on a
 * web view with the app's feature configuration, makes the calls JS makes and prints each answer
 * JS gets. It only prints, so it is not part of the test run; start it with
 * {@code mvn -B test -Dtest=HostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        VerificationServer server = new VerificationServer();
        ConfigUrls.setRequestUrl(server.getUrl());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Map<String, String> feature = new HashMap<>();
            feature.put("memberId", "M1001");
            feature.put("terminalId", "T01");
            feature.put("android_license", "LIC-DEMO");
            UZWebView webView = new UZWebView(activity, Collections.singletonMap("velletixIDVerification", feature));
            XYIdverificationModule verification = new XYIdverificationModule(webView);
            new APIModuleAbc(webView);

            JSONObject flags = new JSONObject().put("editable", true).put("takePhoto", true);
            verification.jsmethod_configuration(new UZModuleContext(flags));
            System.out.println("configuration " + flags + " (answers nothing)");

            UZModuleContext active = new UZModuleContext(new JSONObject().put("transId", "ORDER-0001"));
            verification.jsmethod_startActiveVerify(active);
            System.out.println("startActiveVerify {transId: ORDER-0001} -> " + await(active));

            UZModuleContext passive = new UZModuleContext(new JSONObject().put("transId", "ORDER-0002"));
            verification.jsmethod_startPassiveVerify(passive);
            System.out.println("startPassiveVerify {transId: ORDER-0002} -> " + await(passive));
        } finally {
            server.stop();
        }
    }

    private static JSONObject await(UZModuleContext js) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (js.getResult() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return js.getResult();
    }
}
