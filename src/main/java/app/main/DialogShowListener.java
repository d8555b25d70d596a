/*
 * Shows the activity's progress dialog on click, checking isShowing first so repeated taps do not
 * call show on a dialog that is already visible.
 */
package app.main;

import android.view.View;

import com.dornerex.StartActivity;

public class DialogShowListener implements View.OnClickListener {

    public final StartActivity activity;

    public DialogShowListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(!activity.progressDialog.isShowing()) activity.progressDialog.show();
    }
}
