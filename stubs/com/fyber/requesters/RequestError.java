/*
 * Plain stand-in for the Fyber 8.x SDK's request error: a description only.
 */
package com.fyber.requesters;

public class RequestError {
    private final String description;

    RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
