/*
 * Plain stand-in for the Fyber 8.x SDK's rewarded video requester (see Requester): the screen's
 * action is "com.fyber.REWARDED_VIDEO" and added parameters become String extras.
 */
package com.fyber.requesters;

public class RewardedVideoRequester extends Requester {
    private RewardedVideoRequester(RequestCallback callback) {
        super(callback, "com.fyber.REWARDED_VIDEO");
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester addParameter(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }
}
