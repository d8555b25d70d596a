/*
 * Gives the ad listeners a way to reach an AdManager, through a Listener that AdManager sets in
 * its constructor.
 */
package app.core.ironsource;

public class AdContainer {

    public interface Listener {
        AdManager getManager();
    }
    
    public Listener listener;

}
