package app.core.ironsource;

import app.offerwall.OfferwallEvents;

/**
 * Adds nothing to OfferwallEvents, so implementers supply exactly its methods.
 */
public interface OfferwallAdListener extends OfferwallEvents {
    
}
