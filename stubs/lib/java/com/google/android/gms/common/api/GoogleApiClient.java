package com.google.android.gms.common.api;

/**
 * Stand-in for Play Games services' API client (a sign-in service, not rebuilt here). GameHelper
 * hands it out; the Games stand-in takes it with each call.
 */
public class GoogleApiClient {
}
