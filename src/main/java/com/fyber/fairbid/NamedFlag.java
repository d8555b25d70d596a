/*
 * Holds a name paired with a boolean flag, both fixed at construction.
 */
package com.fyber.fairbid;

public final class NamedFlag {
    
    public final String name;
    public final boolean flag;

    public NamedFlag(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }

}
