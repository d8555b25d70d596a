/*
 * Handles the authentication result by reading the server status code and, when it is in the 200
 * range, building a LoadingHelper with an AppStateUpdater and storing it as the activity's pending
 * action. If the helper already holds a config, its validity is applied at once. Otherwise a saved
 * config may be applied early, and a fresh one is requested from the server. All of this runs on
 * the UI thread.
 */
package app.main;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.dornerex.R;
import com.dornerex.StartActivity;

import org.json.JSONException;
import org.json.JSONObject;

import common.util.JsonUtils;

import app.core.ConfigCallback;
import app.core.LoadingHelper;
import app.auth.network.AuthManager;
import app.auth.network.callback.ResultCallback;
import app.auth.network.AttributionClient;
import app.webbridge.message.JsonMessage;

/** 认证结果回调：状态码为 20x 时创建 LoadingHelper 并加载配置 */
public class ConfigLoader implements ResultCallback {

    public final StartActivity activity;

    public ConfigLoader(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String json, boolean success) {
        // The work touches views, so it is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AuthManager authManager = AuthManager.Holder.INSTANCE;
                String userId = authManager.getUserId();
                // Without a user id nothing is loaded, but the subtitle below is still set.
                if (!TextUtils.isEmpty(userId)) {
                    // 拿服务端 status_code, 只有 20x 才允许继续
                    int code = -1;
                    // Any failure while refreshing the user info leaves code at -1, which fails
                    // the check below.
                    try {
                        AttributionClient session = authManager.client;
                        session.refreshUserInfo();
                        JSONObject userInfo = session.userInfo;
                        if (userInfo != null && JsonUtils.hasKey(userInfo, "status_code")) {
                            try {
                                code = userInfo.getInt("status_code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only three-digit codes starting with 20 pass, so 200 or 204 are accepted
                    // while 2000, 301 or -1 are rejected.
                    if (String.valueOf(code).length() == 3 && String.valueOf(code).startsWith("20"))  {
                        AppStateUpdater updater = new AppStateUpdater(activity);
                        LoadingHelper helper = new LoadingHelper(activity, updater);
                        // NextButtonListener and PrevButtonListener later call launch on this
                        // stored helper.
                        activity.pendingAction = helper;
                        if (helper.config != null) {
                            updater.applyState(helper.hasValidConfig());
                        } else {
                            // Reset so that the saved-config check below can apply the valid state
                            // once.
                            helper.loaded = false;
                            Activity helperActivity = helper.activity;
                            String savedConfig;
                            JsonMessage configData;
                            // The saved config is read from stored params under "sp_saved_config",
                            // and an empty value or a missing activity leaves configData null.
                            if (helperActivity != null
                                    && !TextUtils.isEmpty(savedConfig = (String) JsonUtils.getParam(helperActivity, "sp_saved_config", ""))) {
                                configData = new JsonMessage(savedConfig);
                            } else {
                                configData = null;
                            }
                            // 该机型与系统版本组合下不使用本地保存的配置
                            boolean excludedDevice = "GI-I9500_TMMARS".equals(Build.MODEL) && "5.1".equals(Build.VERSION.RELEASE);
                            // A saved config that is a valid redirect applies the valid state
                            // right away, and loaded is set so the state is not applied twice.
                            if (!excludedDevice && configData != null && configData.isValidRedirect() && !helper.loaded) {
                                helper.loaded = true;
                                helper.callback.applyState(true);
                            }
                            // 向服务端请求最新配置
                            ConfigCallback configCallback = new ConfigCallback(helper);
                            // The request is sent even after a saved config was applied, and
                            // ConfigCallback receives the reply along with this helper.
                            AuthManager.Holder.INSTANCE.request("GET", activity.getString(R.string.base_url) + "config/short",
                                    null, null, null, configCallback);
                        }
                    }
                }

                // This runs on every path, including when the user id is empty.
                activity.subtitleView.setText(AuthManager.Holder.INSTANCE.getUserId());
            }
        });
    }

    /**
     * Errors are ignored, so the screen keeps its current state and no pending helper is stored.
     */
    @Override
    public void onError(String error) {
    }
}
