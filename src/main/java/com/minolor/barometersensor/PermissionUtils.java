package com.minolor.barometersensor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Location permission checks and dialogs for the main and map screens.
 */
public abstract class PermissionUtils {

    // LocationCompassActivity.onRequestPermissionsResult checks for this code
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Key for the finish flag in the dialog's arguments. Arguments come back when the system
     * re-creates the fragment; a field set by hand would not.
     */
    private static final String ARGUMENT_FINISH_ACTIVITY = "finish";

    /**
     * True when fine location is granted. Otherwise it is requested, after the rationale when the
     * system says one should be shown, and false is returned; finishActivity says whether the
     * screen closes when the user turns the rationale down.
     */
    public static boolean checkLocationPermission(FragmentActivity activity, boolean finishActivity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // withFinishArgument returns the dialog's own type, so show can be called on the
            // result directly.
            withFinishArgument(new RationaleDialog(), finishActivity)
                    .show(activity.getSupportFragmentManager(), "dialog");
        } else {
            requestLocationPermission(activity);
        }
        // False both when the request is sent now and when the rationale goes first. The real
        // answer arrives later in onRequestPermissionsResult with
        // LOCATION_PERMISSION_REQUEST_CODE.
        return false;
    }

    /**
     * Looks the permission up in the two parallel arrays, so grantResults must be at least as long
     * as grantPermissions. Empty arrays, as after a cancelled request, or a permission not asked
     * for, give false.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults, String permission) {
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    private static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * Generic so that each factory gets its concrete dialog type back without a cast.
     */
    private static <T extends DialogFragment> T withFinishArgument(T dialog, boolean finishActivity) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Tells that the permission is missing; with finish set, closing it closes the screen.
     */
    public static class PermissionDeniedDialog extends DialogFragment {

        protected boolean mFinishActivity = false;

        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            return withFinishArgument(new PermissionDeniedDialog(), finishActivity);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read here rather than when the dialog is built, so a dialog re-created by the system
            // gets the flag back from its arguments.
            mFinishActivity = getArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY);
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.location_permission_denied)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Activity activity = getActivity();
            // The activity is null once the fragment is detached; then nothing is closed and no
            // toast is shown.
            if (mFinishActivity && activity != null) {
                Toast.makeText(activity, R.string.permission_required_toast, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    }

    /**
     * Explains why location is asked for; OK requests it, and turning it down acts as a refusal.
     */
    public static class RationaleDialog extends PermissionDeniedDialog {

        /**
         * onDismiss is inherited, so Cancel or back with the flag still set closes the screen, the
         * same as a refusal.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mFinishActivity = getArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY);
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale_location)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request's own result decides from here on.
                            mFinishActivity = false;
                            requestLocationPermission(getActivity());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
