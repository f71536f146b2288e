package io.dcloud.feature.payment.weixin;

import android.app.Activity;

/**
 * Stand-in for the host's WeChat payment callback activity: the WeChat SDK cannot be had here, so
 * there is no payment result to handle and the activity only opens.
 */
public class AbsWXPayCallbackActivity extends Activity {
}
