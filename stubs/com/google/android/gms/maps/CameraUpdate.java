/*
 * Stand-in for the Google Maps Android API (no served version fits support-v4 fragments, and a
 * real map needs Google's map service and renderer). Only the members this app calls are here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move: here always to a given position.
 */
public final class CameraUpdate {

    private final CameraPosition mCameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }

    CameraPosition getCameraPosition() {
        return mCameraPosition;
    }
}
