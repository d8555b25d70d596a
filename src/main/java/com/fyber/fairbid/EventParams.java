/*
 * Marker interface that adds no members to the Callback it extends.
 */
package com.fyber.fairbid;

public interface EventParams extends Callback {
}
