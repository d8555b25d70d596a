/*
 * Builds and caches a device description for the app, and reads a stored configuration back from
 * key-value storage through JsonUtils. getDeviceInfo fills a ClientInfo on its first call from the
 * package manager and from two identifiers; each identifier is created with generateUuid and saved
 * the first time it is missing, so later runs reuse it. The shared instance lives in Holder.
 * context must be set before getDeviceInfo, and contextHolder before getSavedConfig; the two are
 * set and read separately.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import common.util.JsonUtils;

import app.bridge.StringUtil;
import app.webbridge.message.ClientInfo;
import app.webbridge.message.JsonMessage;
import app.webutil.AppConstants;

public class AppInfoManager {
    
    public String adId = "";
    
    public Context context;
    
    public ContextHolder contextHolder;
    
    public ClientInfo deviceInfo;
    
    public ClientInfo getDeviceInfo() {
        
        // Built lazily: later calls return the same object without reading storage again, so
        // changes to the stored ids after the first call are not seen.
        if(deviceInfo == null) {
        
            deviceInfo = new ClientInfo();
            
            String packageName = context.getPackageName();
            
            String versionName;
            
            // If the package lookup fails, a fixed fallback string from StringUtil.decode is used,
            // so the method still returns a filled object.
            try {
            
                versionName = context.getPackageManager()
                        .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
                
            }
            catch(PackageManager.NameNotFoundException e) {
            
                Log.w(AppConstants.TAG, e.getMessage(), e);
                
                versionName = StringUtil.decode("R0FU");
                
            }
            
            String deviceId = (String)JsonUtils.getParam(context, "sp_device_id", "");
            
            // A missing or empty stored id is replaced by a new random one and saved, so the id
            // stays the same across launches once written.
            if(TextUtils.isEmpty(deviceId)) {
            
                deviceId = generateUuid();
                
                JsonUtils.setParam(context, "sp_device_id", deviceId);
                
            }
            
            String advertisingId = (String)JsonUtils.getParam(context, "sp_adid", "");
            
            if(TextUtils.isEmpty(advertisingId)) {
            
                advertisingId = generateUuid();
                
                JsonUtils.setParam(context, "sp_adid", advertisingId);
                
            }
            
            ClientInfo deviceInfo = this.deviceInfo;
            
            deviceInfo.appId = versionName;
            deviceInfo.locale = packageName;
            deviceInfo.osVersion = advertisingId;
            
            deviceInfo.deviceId = deviceId;
            
        }
        
        return deviceInfo;
        
    }
    
    public final String randomChars(int length) {
        
        String text = "123456789ABCDEF";
        
        StringBuilder buffer = new StringBuilder();
        
        // A zero or negative length gives an empty string. Each character comes from scaling
        // Math.random(), which is in [0,1), by 15, giving an index from 0 to 14; for example, 0.5
        // gives index 7, the character '8'.
        if(length > 0) {
        
            for(int i=0; i<length; i++) {
            
                double random = Math.random();
                
                buffer.append(text.charAt((int)(random * 15)));
                
            }
            
        }
        
        return buffer.toString();
        
    }
    
    public final String generateUuid() {
        
        // Five groups of 8, 4, 4, 4 and 12 characters are joined by hyphens, 36 characters in all.
        return randomChars(8) + '-' + randomChars(4) + '-' + randomChars(4) + '-' + randomChars(4) + '-' + randomChars(12);
        
    }
    
    public static class Holder {
    
        public static final AppInfoManager instance = new AppInfoManager();
        
    }
    
    public JsonMessage getSavedConfig() {
        
        // Returns null when no holder or context is set, and also when nothing is stored.
        if(contextHolder == null || contextHolder.context == null) {
        
            return null;
            
        }
        
        String text = (String) JsonUtils.getParam(contextHolder.context, "sp_saved_config", "");
        
        if(!TextUtils.isEmpty(text)) {
        
            return new JsonMessage(text);
            
        }
        
        return null;
        
    }
    
}
