/*
 * Stand-in for the Google Maps Android API (no served version fits support-v4 fragments, and a
 * real map needs Google's map service and renderer). Only the members this app calls are here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Nothing is drawn, so the map type, my-location layer and its button are only accepted; a camera
 * move is told to the camera-change listener.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final UiSettings mUiSettings = new UiSettings();
    private OnCameraChangeListener mCameraChangeListener;

    GoogleMap() {
    }

    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public void moveCamera(CameraUpdate update) {
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(update.getCameraPosition());
        }
    }
}
