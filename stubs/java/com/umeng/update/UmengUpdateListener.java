// Plain stand-in for the app-update SDK's UmengUpdateListener (com.umeng.update), used so the
// app's code runs here. Status 0 = update, 1 = no update, 2 = no wifi, 3 = timeout.
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
