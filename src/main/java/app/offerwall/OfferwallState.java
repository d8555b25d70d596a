/*
 * Holds a host activity, an events listener and a list of Offerwall wrappers that starts empty;
 * only the list reference is final, its contents can change.
 */
package app.offerwall;

import android.app.Activity;

import java.util.ArrayList;

public final class OfferwallState {
    public final Activity activity;
    public final OfferwallEvents listener;

    public OfferwallState(Activity activity,
                          OfferwallEvents listener) {
        this.activity = activity;
        this.listener = listener;
    }
    public final ArrayList<Offerwall> offers = new ArrayList<>();
}
