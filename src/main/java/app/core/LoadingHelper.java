/*
 * Coordinates the launch screen with the configuration request. ConfigCallback fills config and
 * loaded, while launch either opens WebActivity at once or shows a cancelable progress dialog that
 * ConfigCallback later dismisses. Callback receives the outcome once.
 */
package app.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.web.base.ui.WebActivity;

import app.webbridge.message.JsonMessage;

public class LoadingHelper {

    public interface Callback {

        void applyState(boolean hasValidConfig);
    }
    
    public final Activity activity;
    
    public final Callback callback;

    public ProgressDialog progressDialog;

    public JsonMessage config = null;

    /**
     * Written by ConfigCallback and read by launch; volatile makes the write visible across
     * threads.
     */
    public volatile boolean loaded = false;

    public LoadingHelper(Activity activity, Callback callback) {
    
        this.activity = activity;
        this.callback = callback;
        
    }

    public void launch() {
    
        // When the result is already in, no dialog is shown, and with an invalid config nothing
        // happens at all.
        if(loaded && config != null) {
            
            if(hasValidConfig()) {
            
                Intent intent = new Intent(activity, WebActivity.class);
                
                activity.startActivity(intent);
                
            }
            
        }
        else {
        
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(true);
            progressDialog.show();
            
        }
        
    }

    public final boolean hasValidConfig() {
    
        if(config == null) {
        
            return false;
            
        }
        
        // A non-null config is not enough: the decision rests on the config saved on the device,
        // as read through AppInfoManager.
        JsonMessage saved = AppInfoManager.Holder.instance.getSavedConfig();
        
        if(saved == null) {
        
            return false;
            
        }
            
        return saved.isValidRedirect();
        
    }

}
