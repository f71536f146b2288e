package com.example.caller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the bank's payment caller: a payment service, not rebuilt here. The bank app is
 * reported available only when its package is installed, and is started with the order when asked.
 */
public class BankABCCaller {

    public static final String BANK_PACKAGE = "com.android.bankabc";

    public static boolean isBankABCAvaiable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(BANK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startBankABC(Activity activity, String callbackPackage, String callbackClass,
                                    String method, String order) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(BANK_PACKAGE);
        if (intent == null) {
            intent = new Intent().setPackage(BANK_PACKAGE);
        }
        intent.putExtra("method", method);
        intent.putExtra("tokenID", order);
        intent.putExtra("callbackPackage", callbackPackage);
        intent.putExtra("callbackClass", callbackClass);
        activity.startActivity(intent);
    }
}
