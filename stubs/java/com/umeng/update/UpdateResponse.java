// Plain stand-in for the app-update SDK's UpdateResponse (com.umeng.update), used so the app's
// code runs here. The stand-in never finds an update, so it never makes one.
package com.umeng.update;

public class UpdateResponse {

    private UpdateResponse() {
    }
}
