/*
 * Handles the result of a configuration request for a LoadingHelper. On success it parses the
 * response and merges it with any configuration already saved on the device. It writes the merged
 * result back under "sp_saved_config" and reports through helper.callback whether the saved
 * configuration is a valid redirect. The loaded flag lets applyState run at most once across
 * onFailure and onSuccess. When the config is valid and the progress dialog from
 * LoadingHelper.launch is still showing, the dialog is dismissed and WebActivity may be started.
 */
package app.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.web.base.ui.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.net.request.callback.Callback;

import app.bridge.StringUtil;
import common.util.JsonUtils;
import app.webbridge.message.JsonMessage;

public class ConfigCallback implements Callback {

    public final LoadingHelper helper;

    public ConfigCallback(LoadingHelper helper) {
    
        this.helper = helper;
        
    }

    @Override
    public void onFailure(String error) {

        // Only the first result sets loaded; a later failure after a success, or a repeated
        // failure, does nothing.
        if(!helper.loaded) {
        
            helper.loaded = true;
            
            helper.callback.applyState(false);
            
        }

    }

    @Override
    public void onSuccess(Object data) {

        String ret = (String)data;

        boolean disabled = false;

        {

            // config handling is skipped on this device model and release
            if(("GI-I9500_TMMARS".equals(Build.MODEL))
            && ("5.1".equals(Build.VERSION.RELEASE))) {

                disabled = true;

            }

        }

        // helper.config is set even when handling is disabled, so it is never left null after a
        // success; isConfigValid then stays false.
        helper.config = new JsonMessage(ret);

        boolean isConfigValid = false;

        if(!disabled) {

            JsonMessage savedConfig = null;

            JsonMessage newConfig = helper.config;

            if(helper.activity != null) {

                String text = (String) JsonUtils.getParam(helper.activity, "sp_saved_config", "");

                if(!TextUtils.isEmpty(text)) {
    
                    savedConfig = new JsonMessage(text);
    
                }
    
            }

            // With nothing saved yet, the newly received config becomes the base if it parsed to
            // JSON, and the edits below then go into its data. If it did not parse, nothing is
            // saved or checked.
            if((savedConfig == null)
            && (newConfig.json != null)) {
    
                savedConfig = newConfig;
    
            }

            if(savedConfig != null) {

                // When the stored config was unsuccessful but the new one succeeds, a boolean flag
                // is set in the stored data instead of replacing that data.
                if((!savedConfig.isSuccess())
                && (newConfig.isSuccess())) {

                    JSONObject content = savedConfig.getData();

                    if(content != null) {

                        try {
        
                            content.put(StringUtil.decode(""), Boolean.TRUE);
                            
                        }
                        catch (JSONException e) {
        
                            e.printStackTrace();
        
                        }
        
                    }
    
                }

                String oldUrl = savedConfig.getUrl();
                String newUrl = newConfig.getUrl();

                // Only a well-formed new URL that differs from the stored one, ignoring case, is
                // copied into the stored data; a null oldUrl counts as different.
                if(URLUtil.isValidUrl(newUrl)
                && (!newUrl.equalsIgnoreCase(oldUrl))) {

                    JSONObject content = savedConfig.getData();

                    if(content != null) {
                    
                        try {

                            content.put(StringUtil.decode(""), newUrl);

                        }
                        catch(JSONException e) {

                            e.printStackTrace();

                        }

                    }

                }

                if(helper.activity != null) {

                    String item = "";

                    // Data that did not parse to JSON is saved as its raw text, or as an empty
                    // string when the raw text is empty too.
                    if(savedConfig.json == null) {
    
                        if(!TextUtils.isEmpty(savedConfig.rawJson)) {
    
                            item = savedConfig.rawJson;
                            
                        }
    
                    }
                    else {
    
                        item = savedConfig.json.toString();
                        
                    }

                    JsonUtils.setParam(helper.activity, "sp_saved_config", item);

                }

                // Validity comes from the merged saved config, not from the response alone.
                isConfigValid = savedConfig.isValidRedirect();

            }

        }

        // applyState runs before the dialog check, so the callback gets the result even when no
        // dialog is showing.
        if(!helper.loaded) {

            helper.loaded = true;
            
            helper.callback.applyState(isConfigValid);

        }

        if(isConfigValid) {

            ProgressDialog dialog = helper.progressDialog;

            if((dialog != null)
            && (dialog.isShowing())) {

                if(helper.progressDialog != null) {

                    Activity activity = helper.activity;

                    // The dialog is dismissed only while the activity is not finishing, but the
                    // hasValidConfig check below runs in either case.
                    if((activity != null)
                    && (!activity.isFinishing())) {

                        helper.progressDialog.dismiss();

                    }

                }

                // hasValidConfig reads the saved config again through AppInfoManager's
                // contextHolder, not through helper.activity, so it returns false unless that
                // holder has been set.
                if(helper.hasValidConfig()) {

                    helper.activity.startActivity(new Intent(helper.activity, WebActivity.class));

                }

            }

        }

    }

}
