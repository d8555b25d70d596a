package com.fyber.ads;

/** Stand-in for Fyber's AdFormat (see com.fyber.Fyber). */
public enum AdFormat { OFFER_WALL }
