package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' map point, which Maven Central does not serve. It is only the
 * type of sessionData.lastRouteLatLng; no code here calls a member of it, so it holds none.
 */
public class LatLng {
}
