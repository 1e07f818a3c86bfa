package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;

import java.util.Map;

/**
 * Amazon interstitial integration.
 *
 */
class AmazonCustomEventInterstitial extends CustomEventInterstitial implements AdListener {

    
    /*
     * These keys are intended for MoPub internal use. Do not modify.
     */
    public static final String APP_ID_KEY = "id";
    
    /*
     * This is the Amazon interstitial ad.
     */
    private InterstitialAd mInterstitialAd;
    
    /*
     * These are the objects we use to communicate back to the MoPub SDK
     */    
    private CustomEventInterstitialListener mInterstitialListener;
    
    private boolean mHasAlreadyRegisteredClick;
    
    private boolean isLoadedAd_ = false;
    
    Activity activity_ = null;

    @Override
    protected void loadInterstitial(Context context,
            CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {

    	// Stored first so every failure path below can report through it.
    	mInterstitialListener = customEventInterstitialListener;
        
        // An instance loads only once. mInterstitialAd is cleared only by onInvalidate, so a
        // second load fails immediately.
        if (mInterstitialAd != null) {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        
        // Reset so a previous load cannot allow showing before the new ad is ready.
        isLoadedAd_ = false;
        // The Amazon ad is built from an Activity, so any other context fails the load.
        if (!(context instanceof Activity)) {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            if (!extrasAreValid(serverExtras)) {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return;
            }
            

        	String pubId = serverExtras.get(APP_ID_KEY);
            Log.d("MoPub", "pubId: " + pubId);
            Log.d("MoPub", "Amazon Ads version 1.1.16");

        	AdRegistration.setAppKey(pubId);
            activity_ = (Activity) context;
        	mInterstitialAd = new InterstitialAd(activity_);
        	// The listener is attached before loadAd so load callbacks reach this instance.
        	mInterstitialAd.setListener(this);
        	mInterstitialAd.loadAd();
        }
    }

    @Override
    protected void showInterstitial() {
	    		
    	// Showing is allowed once per successful load. If the ad is not ready, the attempt is only
    	// logged and nothing is reported to the listener.
    	if (isLoadedAd_) {
    		mInterstitialAd.showAd();
    		isLoadedAd_ = false;
    	} else {
    		Log.d("MoPub", "Tried to show a Amazon interstitial ad before it finished loading. Please try again.");
    	}
    }

    @Override
    protected void onInvalidate() {
	       Log.d("MoPub", "Amazon interstitial ad onInvalidate.");
	            
         // Detaching the listener stops late callbacks from reaching an invalidated instance.
         if (mInterstitialAd != null) {
          mInterstitialAd.setListener(null);
            mInterstitialAd = null;
        }
    }
    
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras.containsKey(APP_ID_KEY);
    }

    /**
     * Both collapse and dismissal report dismissed, so the listener may receive the event twice.
     */
    public void onAdCollapsed(Ad view) {
        Log.d("MoPub", "Amazon interstitial ad dismissed.");
        mInterstitialListener.onInterstitialDismissed();
    }

    /**
     * Called when the interstitial ad is expanded; reported to MoPub as shown.
     *
     * @param view the ad whose presentation state has changed.
     */
    public void onAdExpanded(Ad view) {
        Log.d("MoPub", "Showing Amazon interstitial ad.");
        mInterstitialListener.onInterstitialShown();
    }

    /**
     * Called when an ad fails to load.
     *
     * @param view the ad that failed to load.
     * @param error the error that describes the failure to load.
     */
    public void onAdFailedToLoad(Ad view, AdError error) {
        Log.d("MoPub", "Amazon interstitial ad failed to load. error: " + error.getMessage());
        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    /**
     * Called when an ad was successfully loaded.
     *
     * @param view the ad that has loaded.
     * @param adProperties the ad properties.
     */
    public void onAdLoaded(Ad view, AdProperties adProperties) {
        Log.d("MoPub", "Amazon interstitial ad loaded successfully.");
        // Only callbacks from the current ad mark it loaded. Callbacks from any other ad are
        // logged and ignored. The flag is set first, so a show from the loaded callback displays.
        if (view == mInterstitialAd){
            isLoadedAd_ = true;
            mInterstitialListener.onInterstitialLoaded();
        }
    }

    public void onAdDismissed(Ad ad) {
        Log.d("MoPub", "Amazon interstitial ad dismissed.");
        mInterstitialListener.onInterstitialDismissed();
    }
}
