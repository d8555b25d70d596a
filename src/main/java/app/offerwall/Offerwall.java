/*
 * Base for each network wrapper, holding the host activity and events listener that subclasses
 * call into; onActivityResult is a no-op hook for wrappers that launch activities for result.
 */
package app.offerwall;

import android.app.Activity;
import android.content.Intent;

public abstract class  Offerwall {
    public final Activity activity;
    public final OfferwallEvents listener;

    public Offerwall(Activity activity, OfferwallEvents listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public abstract boolean isAvailable();

    public abstract boolean show();

    public abstract String getNetworkName();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
