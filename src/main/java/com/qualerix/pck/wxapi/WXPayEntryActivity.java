/*
 * Inherits its behavior unchanged from AbsWXPayCallbackActivity, declaring no members.
 */
package com.qualerix.pck.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {} // 微信支付
