/*
 * Inherits its behavior unchanged from AbsWXCallbackActivity, declaring no members.
 */
package com.qualerix.pck.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {}
