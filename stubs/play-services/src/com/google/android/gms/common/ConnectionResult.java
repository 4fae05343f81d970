package com.google.android.gms.common;

/**
 * Plain stand-in for Google Play Services' ConnectionResult: the type a failed connection hands to
 * onConnectionFailed. The stand-in client never fails, so it carries nothing.
 */
public class ConnectionResult {
}
