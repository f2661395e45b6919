/*
 * Plain stand-in for the Fyber 8.x SDK's offer wall requester (see Requester): the screen's
 * action is "com.fyber.OFFER_WALL".
 */
package com.fyber.requesters;

public class OfferWallRequester extends Requester {
    private OfferWallRequester(RequestCallback callback) {
        super(callback, "com.fyber.OFFER_WALL");
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }
}
