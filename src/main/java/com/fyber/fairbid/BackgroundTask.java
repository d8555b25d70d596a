/*
 * A lifecycle pause signal named "Background", passing 5000 to its parent.
 */
package com.fyber.fairbid;

public class BackgroundTask extends LifecyclePauseSignal {
    public BackgroundTask() {
        super("Background", 5000);
    }
}
