package com.beltedex.custom.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

/**
 * 微信授权验证页面，请勿删除
 */
public class WXEntryActivity extends WXCallbackActivity {
}
