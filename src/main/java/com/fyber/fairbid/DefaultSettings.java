/*
 * A config node with no values of its own, exposed as one shared DEFAULT instance.
 */
package com.fyber.fairbid;

public class DefaultSettings extends ConfigNode {
    public static final DefaultSettings DEFAULT = new DefaultSettings();
}
