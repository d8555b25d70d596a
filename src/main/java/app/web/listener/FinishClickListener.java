/*
 * Dialog button handler that closes the given PayActivity; PayWebViewClient uses it as the
 * negative button of its load-error dialog.
 */
package app.web.listener;

import android.content.DialogInterface;

import com.web.base.ui.PayActivity;

public class FinishClickListener implements DialogInterface.OnClickListener {
    public final PayActivity activity;

    public FinishClickListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
