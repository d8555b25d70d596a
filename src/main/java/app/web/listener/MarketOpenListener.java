/*
 * Dialog button handler that starts an activity for a URL built from a decoded prefix plus the
 * app's package name. BillingRetryCallback uses it after billing setup keeps failing.
 */
package app.web.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.web.base.ui.WebActivity;

import static app.bridge.StringUtil.decode;

public class MarketOpenListener implements DialogInterface.OnClickListener {
    public final WebActivity activity;

    public MarketOpenListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String packageName = activity.getPackageName();
        // An empty package name skips the launch entirely.
        if (activity != null && !TextUtils.isEmpty(packageName)) {
            String url = decode("") + packageName;
            Intent intent = new Intent(decode(""));
            intent.setData(Uri.parse(url));
            // A failure to start, such as no app handling the intent, is only logged, so the click
            // cannot crash the app.
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.e(decode(""), "");
            }
        }
    }
}
