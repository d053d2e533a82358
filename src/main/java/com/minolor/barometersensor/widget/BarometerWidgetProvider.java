/*
 * Drives the home-screen barometer widget: it records whether any widget is placed, starts data
 * updates, and redraws every widget from the shared DataHolder. Redraws come by two paths. One is
 * the system's onUpdate, which also starts the update service. The other is the custom
 * UPDATE_DATA_ACTION broadcast sent by DataHolder after new pressure data is stored, which looks
 * up all widget ids itself. Both end in updateWidgetsData, which seeds DataHolder from the last
 * saved value when it holds nothing, then builds fresh RemoteViews per widget with the pressure
 * text, the rotated icon when one exists, and a tap that opens BarActivity.
 */
package com.minolor.barometersensor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.minolor.barometersensor.AppUtils;
import com.minolor.barometersensor.BarActivity;
import com.minolor.barometersensor.R;
import com.minolor.barometersensor.managers.PressureObject;

public class BarometerWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "Widget_Provider";
    private final static boolean DEBUG = false;

    @Override
    public void onEnabled(Context context) {
        // Stores the widget flag through AppUtils; onDisabled clears it again.
        AppUtils.setWidgetEnabled(context, true);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        AppUtils.setWidgetEnabled(context, false);
        // The update alarm helper is called with true only when database saving is off; otherwise
        // the alarm is left as it is.
        if (!AppUtils.isDbSaving(context)) {
            AppUtils.setOrCancelUpdateDataAlarm(context.getApplicationContext(), true);
        }
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        if (context != null) {
            // The service is started before the redraw, so this pass draws whatever DataHolder
            // already holds.
            AppUtils.startUpdateDataService(context);

            if(appWidgetIds!=null){
                updateWidgetsData(context, appWidgetIds, appWidgetManager);
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (context != null && intent != null) {
            String action = intent.getAction();

            // The custom action is handled here first, and super still runs for every intent so
            // standard widget actions reach AppWidgetProvider's dispatch.
            if (!TextUtils.isEmpty(action) && AppUtils.UPDATE_DATA_ACTION.equals(intent.getAction())) {
                updateData(context);
            }
            super.onReceive(context, intent);
        }

    }

    private void updateWidgetsData(Context context, int[] appWidgetIds, AppWidgetManager mAppWidgetManager) {

        if (context != null && mAppWidgetManager != null) {
            // With no data in memory, for example after the process restarted, DataHolder is
            // seeded from the saved widget value. setPressData also starts a thread that saves the
            // value again and sends the update broadcast, which comes back into this method with
            // data now present.
            if (DataHolder.getInstance(context).getData() == null) {
                DataHolder.getInstance(context).setPressData(new PressureObject(AppUtils.getWidgetValue(context)));
            }

            for (int i = 0; i < appWidgetIds.length; i++) {

                // Create the widget views, opening the Activity on click
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

                // The whole widget layout is the tap target.
                setPendingIntent(context, views, R.id.widget_layout, AppUtils.VIEW_BAROMETER_ACTION);

                // set mmHg value
                views.setTextViewText(R.id.text_mmhg, DataHolder.getInstance(context).getData().getMmHgLabel());

                // set icon
                if (DataHolder.getInstance(context).getRotatedBitmap() != null) {
                    views.setImageViewBitmap(R.id.imageBar, DataHolder.getInstance(context).getRotatedBitmap());
                }

                // Each id gets a full RemoteViews that replaces the widget's previous views.
                mAppWidgetManager.updateAppWidget(appWidgetIds[i], views);
            }
        }

    }

    private void setPendingIntent(Context context, RemoteViews views, int viewsId, String action) {
        Intent intent = new Intent(context, BarActivity.class);
        intent.setAction(action);

        // Every widget uses request code 0 and the same action, so FLAG_UPDATE_CURRENT reuses one
        // PendingIntent for all of them.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(viewsId, pendingIntent);
    }

    private void updateData(Context context) {

        if (context != null) {
            AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
            // The custom broadcast carries no widget ids, so the ids of this provider's widgets
            // are looked up here.
            ComponentName mComponentName = new ComponentName(context.getPackageName(), BarometerWidgetProvider.class.getName());
            int[] mAppWidgetIds = mAppWidgetManager.getAppWidgetIds(mComponentName);
            if (mAppWidgetIds != null) {
                updateWidgetsData(context, mAppWidgetIds, AppWidgetManager.getInstance(context));
            }
        }

    }
}
