/*
 * Shows short toasts through one shared Toast, so a new message updates the visible toast instead
 * of stacking another one.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastHelper {
    public static Toast toast = null;
    public static long lastTime;
    public static long currentTime;
    public static String lastMessage;

    public static void showToast(Context context, String message) {

        if (!TextUtils.isEmpty(message) && context != null) {

            if (toast == null) {
                // The application context keeps the static Toast from holding a reference to the
                // calling screen.
                toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);

                toast.show();

                lastTime = System.currentTimeMillis();
            } else {

                currentTime = System.currentTimeMillis();

                // A repeated message is shown again only if the clock has moved since lastTime. A
                // different message replaces the text and is remembered as lastMessage.
                if (message.equals(lastMessage)) {

                    if (currentTime - lastTime > 0) {

                        toast.show();
                    }

                } else {

                    lastMessage = message;

                    toast.setText(message);

                    toast.show();
                }
            }
        }

        // Runs on every call, even when the message is empty or the context is null.
        lastTime = currentTime;
    }
}
