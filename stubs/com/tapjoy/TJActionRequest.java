package com.tapjoy;

/** Stand-in for Tapjoy's TJActionRequest (see Tapjoy): the stand-in never makes one. */
public interface TJActionRequest {
}
