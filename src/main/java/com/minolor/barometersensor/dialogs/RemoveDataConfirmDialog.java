/*
 * Confirms the wipe of stored pressure rows. Only the OK button acts: it calls the provider's
 * removeAllData on the main thread and then hands the boolean result to the host activity. Cancel
 * just closes the dialog.
 */
package com.minolor.barometersensor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.minolor.barometersensor.R;
import com.minolor.barometersensor.database.PressDataProvider;

/**
 * Asks before all saved pressure data is removed; the host activity gets the provider's result.
 */
public class RemoveDataConfirmDialog extends DialogFragment {

    /**
     * The result passed in is exactly what removeAllData returned.
     */
    public interface ConfirmRemoveData {
        void onRemoved(boolean result);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.remove_data)
                .setMessage(R.string.remove_data_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The host activity must implement ConfirmRemoveData, or the cast below
                        // throws ClassCastException after the rows are already gone.
                        boolean result = PressDataProvider.getInstance(getActivity().getApplicationContext()).removeAllData();
                        ((ConfirmRemoveData) getActivity()).onRemoved(result);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
