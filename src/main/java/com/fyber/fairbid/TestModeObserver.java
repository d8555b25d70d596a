/*
 * Listens on the event bus for code 8 messages carrying a placement id and a test mode flag,
 * stores them and notifies observers. applyTestMode pushes a setting to the network's adapter. It
 * acts only when the state given at construction was present, not paused and ready to fetch.
 */
package com.fyber.fairbid;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.Observable;

public class TestModeObserver extends Observable {

    public final Handler.Callback messageHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg.what == 8) {
                final Pair<String, Boolean> result = (Pair<String, Boolean>) msg.obj;
                placementId = result.first;
                testModeEnabled = result.second;
                setChanged();
                notifyObservers();
            }
            // Returning false means, under Handler.Callback rules, the message is not treated as
            // consumed.
            return false;
        }
    };

    public final boolean isTestModeAllowed;
    public final NetworkPlacementManager network;

    public String placementId;
    public boolean testModeEnabled;

    public TestModeObserver(final NetworkPlacementManager network, final NetworkPlacementState state) {
        this.network = network;
        this.isTestModeAllowed = state != null && !state.isPaused() && state.isReadyToFetch();

        EventBus.subscribe(8, messageHandler);
    }

    public void applyTestMode() {
        if (isTestModeAllowed) {
            if (network.adapter.hasTestMode()) {
                NetworkAdapter adapter = network.adapter;
                Pair testModeState = network.testModeState;
                // Turns test mode on when no state is stored or its flag is false, and off when
                // the flag is true.
                adapter.setTestMode(
                        testModeState == null || !(Boolean) testModeState.second);
            }
            network.applyTestMode();
        }
    }

}
