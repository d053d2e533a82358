/*
 * Keeps the latest pressure reading and the widget icon rotated to match it, in static fields
 * shared across the process, and pushes changes to the widget. setPressData stores the reading,
 * then a background thread saves its mbar value, redraws the icon when the angle has moved enough,
 * and sends UPDATE_DATA_ACTION to BarometerWidgetProvider. The provider then reads getData and
 * getRotatedBitmap back. The context from the first getInstance call is kept for all later work.
 */
package com.minolor.barometersensor.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.minolor.barometersensor.AppUtils;
import com.minolor.barometersensor.R;
import com.minolor.barometersensor.managers.PressureObject;

public class DataHolder {

    private static final String TAG = "Data_Holder";
    private final static boolean DEBUG = false;

    private static final int ICON_ID = R.drawable.ic_widget;

    private static PressureObject pressureValues;
    private static Bitmap iconBitmap;
    private static Bitmap rotatedBitmap;

    /**
     * Set only by the constructor, so it holds the context passed to the first getInstance call.
     */
    private static Context context;

    /**
     * Angle of the last drawn icon. It starts at 0, so a first reading within 3.6 degrees of 0
     * draws no icon.
     */
    private static float oldAngle = 0;

    private static DataHolder instance;

    private DataHolder(Context ctx) {
        oldAngle = 0;
        context = ctx;
    }

    public static DataHolder getInstance(Context ctx) {
        if (instance == null)
            instance = new DataHolder(ctx);
        return instance;
    }

    public PressureObject getData() {
        return pressureValues;
    }

    public Bitmap getRotatedBitmap() {
        return rotatedBitmap;
    }

    public void setPressData(PressureObject pressData) {

        // A null reading or context is ignored. The field is set before the thread starts, so
        // getData returns the new value at once, while the saved value and icon update later.
        if (pressData != null && context != null) {
            pressureValues = pressData;
            try {
                new Thread(new Runnable() {
                    public void run() {
                        // One update at a time, each from the newest data, so a late thread does
                        // not save or draw an older value over a newer one.
                        synchronized (DataHolder.class) {
                            PressureObject values = pressureValues;
                            AppUtils.saveWidgetValue(context, values.getMbar());
                            startUpdate(values.getRotationAngle());
                        }
                    }
                }).start();

            } catch (IllegalThreadStateException e) {
                // skip
            }
        }
    }

    private void startUpdate(float angle) {

        // Any exception while drawing or sending is caught and dropped, so the widget keeps its
        // previous image.
        try {

            // For example, from 0 a reading of 3 keeps the old icon while 4 redraws it; the
            // broadcast is sent either way.
            if (Math.abs(angle - oldAngle) > 3.6f) {
                oldAngle = angle;
                makeRotatedBitmap(oldAngle);
            }

            sendUpdateBroadcast();
        } catch (Exception ignored) { }

    }

    private void sendUpdateBroadcast() {
        // Explicit intent to the provider class, so the broadcast goes to this app's widget
        // receiver.
        Intent intent = new Intent(context, BarometerWidgetProvider.class);
        intent.setAction(AppUtils.UPDATE_DATA_ACTION);
        context.sendBroadcast(intent);
    }

    private void makeRotatedBitmap(float angle) {

        // The source icon is decoded once and cached for later rotations.
        if (iconBitmap == null) {
            iconBitmap = BitmapFactory.decodeResource(context.getResources(), ICON_ID);
        }

        if (iconBitmap != null) {
            int width = iconBitmap.getWidth();
            int height = iconBitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(1, 1);
            matrix.postRotate(angle);
            // Rotation enlarges the bitmap to hold the turned image; for example, a 100x100 icon
            // at 45 degrees becomes about 141x141.
            Bitmap rotated = Bitmap.createBitmap(iconBitmap, 0, 0, width, height, matrix, true);

            // The result is cropped back to the original size around its center, so the widget
            // image keeps a constant size; in the 141 example, x and y are (141-100)*0.5 = 20.
            int x = (int) ((rotated.getWidth() - width) * 0.5f); // Center the image
            int y = (int) ((rotated.getHeight() - height) * 0.5f); // inside the bitmap.

            rotatedBitmap = Bitmap.createBitmap(rotated, x, y, width, height);
        }
    }
}
