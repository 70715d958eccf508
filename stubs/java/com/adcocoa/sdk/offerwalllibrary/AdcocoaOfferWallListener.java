// Plain stand-in for the offer-wall SDK's listener (com.adcocoa.sdk.offerwalllibrary), used so
// the app's code runs here.
package com.adcocoa.sdk.offerwalllibrary;

public interface AdcocoaOfferWallListener<T> {

    void onSucceed(T result);

    void onError(int errorCode, String errorMsg);
}
