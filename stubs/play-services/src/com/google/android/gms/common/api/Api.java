package com.google.android.gms.common.api;

/**
 * Plain stand-in for Google Play Services' Api: a token naming a service to add to a
 * GoogleApiClient (LocationServices.API). It holds nothing.
 */
public class Api {
}
