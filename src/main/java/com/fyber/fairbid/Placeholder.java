/*
 * An empty final class that has no fields or methods.
 */
package com.fyber.fairbid;

public final class Placeholder {
}
