/*
 * Keeps an IronSource interstitial loading. After a failed load, a failed show or a close, it
 * calls IronSource.loadInterstitial again, and the other events do nothing.
 */
package app.core.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class InterstitialAdListener implements InterstitialListener {

    public final AdContainer container;
    
    public InterstitialAdListener(AdContainer container) {
        
        this.container = container;
        
    }

    @Override
    public void onInterstitialAdReady() {
        
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {

        error.toString();
        
        // Each failure starts a new load at once. There is no counter, so retries go on for as
        // long as loads fail.
        IronSource.loadInterstitial();
        
    }

    @Override
    public void onInterstitialAdOpened() {
        
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {

        error.toString();
        
        IronSource.loadInterstitial();
        
    }

    @Override
    public void onInterstitialAdClicked() {
        
    }

    @Override
    public void onInterstitialAdClosed() {
        
        // Reloading on close starts loading the next ad without a separate request.
        IronSource.loadInterstitial();
        
    }

}
