/*
 * A dialog whose only content is an indeterminate progress spinner created in code, with no layout
 * resource.
 */
package com.main.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/** The start screen's loading dialog: a spinner in a plain dialog. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
    }
}
