package com.fyber.requesters;

/** Stand-in for Fyber's RequestError (see com.fyber.Fyber): the stand-in never makes one. */
public class RequestError {
    private final String description;

    public RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
