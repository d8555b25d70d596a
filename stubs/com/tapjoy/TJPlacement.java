package com.tapjoy;

/** Stand-in for Tapjoy's TJPlacement (see Tapjoy): it never has content to show. */
public class TJPlacement {
    private final TJPlacementListener listener;

    TJPlacement(TJPlacementListener listener) {
        this.listener = listener;
    }

    public boolean isContentReady() {
        return false;
    }

    public void showContent() {}

    public void requestContent() {
        // Fails inside requestContent() itself, before it returns.
        listener.onRequestFailure(this, new TJError(204, "No content available"));
    }
}
