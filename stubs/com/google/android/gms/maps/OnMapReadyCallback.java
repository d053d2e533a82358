/*
 * Stand-in for the Google Maps Android API (no served version fits support-v4 fragments, and a
 * real map needs Google's map service and renderer). Only the members this app calls are here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
