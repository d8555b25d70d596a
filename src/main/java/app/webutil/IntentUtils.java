/*
 * Static helpers that launch other apps from an activity. openUrl starts an intent with a decoded
 * action for the given URL. sendMail builds a URI from a decoded prefix plus the address and adds
 * subject and body extras.
 */
package app.webutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import static app.bridge.StringUtil.decode;

public class IntentUtils {
    public static final String intentAction = decode("");

    public static void openUrl(Activity activity, String url) {
        // A null activity or an empty URL makes the call a no-op, and start failures are only
        // printed.
        if (activity != null && !TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(decode(""));
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    public static void sendMail(Activity activity, String mail, String subject, String message) {
        if (activity != null && !TextUtils.isEmpty(mail)) {
            Intent intent = new Intent(decode(""));
            intent.setData(Uri.parse(decode("") + mail));
            intent.putExtra(decode(""), subject);
            intent.putExtra(decode(""), message);
            try {
                activity.startActivity(intent);
            } catch (Exception ignored) {
                ignored.printStackTrace();
                // Unlike openUrl, a failure here also shows a short toast to the user.
                Toast.makeText(activity, decode(""), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
