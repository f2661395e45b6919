/*
 * Plain stand-in for the Fyber 8.x SDK's ad kinds.
 */
package com.fyber.ads;

public enum AdFormat {
    REWARDED_VIDEO, OFFER_WALL
}
