package app.core.ironsource;

public class AdContainer {

    public interface Listener {
        
    }
    
    public Listener listener;

}
