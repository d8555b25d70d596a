/*
 * Runs the pending LoadingHelper's launch on click, and until ConfigLoader has stored a helper
 * after a 20x status the click does nothing.
 */
package app.main;

import android.view.View;

import com.dornerex.StartActivity;

import app.core.LoadingHelper;

/** 执行待办操作 */
public class NextButtonListener implements View.OnClickListener {

    public final StartActivity activity;

    public NextButtonListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LoadingHelper h = activity.pendingAction;
        if (h != null) h.launch();
    }
}
