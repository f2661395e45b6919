/* Plain stand-in for Google Play services' Scope: a marker naming a scope to add to a client. */
package com.google.android.gms.common.api;

/**
 * Holds no scope name here, unlike Play services' Scope, which is built from one.
 */
public final class Scope {
}
