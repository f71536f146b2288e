/*
 * Exposes a script-callable payment method that reads the order number from the call context and,
 * if the bank app is available, starts it with a fixed package name, a caller activity class name,
 * the action "pay" and that order. Otherwise it shows a long toast saying the app is missing or
 * its version is unsupported.
 */
package com.quarevex;

import android.widget.Toast;

import com.example.caller.BankABCCaller;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class APIModuleAbc extends UZModule {

    public APIModuleAbc(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_abcpay(UZModuleContext moduleContext){
        //支付 order 订单号
        String order = moduleContext.optString("orderNo");
        if (BankABCCaller.isBankABCAvaiable(activity())) {
            BankABCCaller.startBankABC(activity(), "com.qualerix.pck", "com.quarevex.caller.MainActivity", "pay", order);
        }else {
            Toast.makeText(activity(), "没安装农行掌银，或已安装农行掌银版本不支持", Toast.LENGTH_LONG).show();
        }
    }
}
