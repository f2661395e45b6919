/*
 * Empty interface with no members, declared in the app's Android package.
 */
package com.zenvivia.goalone.android;

public interface ISocialNetworkNativeAPIHandler {

}
