/*
 * Forwards each non-empty attribution update to AttributionClient.sendAttribution, but only once
 * the client has an access token; updates that arrive earlier are dropped, not queued.
 */
package app.auth.network;

import android.content.Context;
import android.text.TextUtils;

import com.kochava.base.AttributionUpdateListener;

public class AttributionListener implements AttributionUpdateListener {

    public final AttributionClient client;
    public final Context context;

    public AttributionListener(AttributionClient sessionClient, Context context) {
        this.client = sessionClient;
        this.context = context;
    }

    @Override
    public void onAttributionUpdated(String attribution) {
        if( !TextUtils.isEmpty(this.client.getAccessToken()) ) {
            if (!TextUtils.isEmpty(attribution)) {
                this.client.sendAttribution(this.context, attribution);
            }
        }
    }
}
