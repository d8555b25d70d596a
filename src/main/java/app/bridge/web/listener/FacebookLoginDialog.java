/*
 * Shows a one-button alert titled Facebook that says sign-in is not available. The arguments
 * stored under the keys below are never read by this class.
 */
package app.bridge.web.listener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The dialog the page opens to sign in with Facebook (bridge call "w"), given the page's token and
 * permissions as arguments. The Facebook sign-in behind it (a sign-in service) is not rebuilt: this
 * plain stand-in only tells the user that it is not available here.
 */
public class FacebookLoginDialog extends DialogFragment {
    /**
     * Argument keys that callers put in the fragment's Bundle. They must match what the bridge
     * sets.
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_PERMISSIONS = "permissions";
    public static final String KEY_READ_PERMISSIONS = "read_permissions";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so tapping it only closes the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Facebook")
                .setMessage("Facebook sign-in is not available.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
