/*
 * Relays IronSource rewarded-video events to the web page. A reward calls the bridge's
 * sendDefault. Opening the ad sends sendFlag(true) and closing it sends sendFlag(false), so the
 * page knows while the ad covers it. The bridge is reached through the container's listener, its
 * manager and that manager's activity, which must be a WebActivity. When no listener is set, these
 * events are dropped.
 */
package app.core.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.web.base.ui.WebActivity;

import app.bridge.handler.action.JsMessageSender;

public class RewardedVideoAdListener implements RewardedVideoListener {

    public final AdContainer container;

    public RewardedVideoAdListener(AdContainer container) {
    
        this.container = container;
        
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
        
    }

    @Override
    public void onRewardedVideoAdStarted() {
        
    }

    @Override
    public void onRewardedVideoAdEnded() {
        
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        
        placement.toString();

        // Without a listener, the reward is not reported to the page at all.
        if(container.listener != null) {
            
            placement.getPlacementName();
            
            // the web activity's bridge is reached through the ad manager's listener
            ((WebActivity) container.listener.getManager().activity).jsBridge.sendDefault();
            
        }
    
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        
        error.toString();
        
    }

    @Override
    public void onRewardedVideoAdOpened() {
        
        // Read once into a local, so the null check and the use see the same listener.
        AdContainer.Listener listener = container.listener;
        
        if(listener != null) {
            
            // The cast throws ClassCastException if the manager's activity is not a WebActivity.
            JsMessageSender sender = ((WebActivity) listener.getManager().activity).jsBridge;
            
            if(sender != null) {
                
                // true marks the ad as showing, and onRewardedVideoAdClosed sends false.
                sender.sendFlag(true);
                
            }
            
        }
        
    }

    @Override
    public void onRewardedVideoAdClosed() {
        
        AdContainer.Listener listener = container.listener;
        
        if(listener != null) {
            
            JsMessageSender sender = ((WebActivity) listener.getManager().activity).jsBridge;
            
            if(sender != null) {
                
                sender.sendFlag(false);
                
            }
            
        }
        
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {

        placement.toString();
        
    }

}
