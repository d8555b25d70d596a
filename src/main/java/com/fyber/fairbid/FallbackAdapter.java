/*
 * A ConfigNode subtype that declares no members of its own.
 */
package com.fyber.fairbid;

public class FallbackAdapter extends ConfigNode {
}
