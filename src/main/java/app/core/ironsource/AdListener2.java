package app.core.ironsource;

import app.offerwall.OfferwallEvents;

public interface AdListener2 extends OfferwallEvents {
    
}
