// Plain stand-in for the social SDK's WXCallbackActivity (com.umeng.socialize.view), used so the
// app's code runs here: it has no callback to handle, so it finishes at once.
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
