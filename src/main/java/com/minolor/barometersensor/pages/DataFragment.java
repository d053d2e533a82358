/*
 * Shows stored pressure history as a list and a graph, and can replay the records one by one. An
 * AsyncTask loads all rows off the main thread. It then fills the shared adapter, tells the
 * activity whether any data exists, calls the provider's removeHistoryRowsThread, and hands the
 * graph and label to the activity as its live data view. Clicking a row detaches that view,
 * recolours the graph and starts the shared DataShowHandler from that row. The handler calls back
 * onShowData for each record and onEndDataShow at the end. Tapping the graph during replay, or
 * reaching the end, restores the live view; the pause button toggles replay.
 */
package com.minolor.barometersensor.pages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.barometersensor.BarActivity;
import com.minolor.barometersensor.GraphView;
import com.minolor.barometersensor.R;
import com.minolor.barometersensor.database.PressDataProvider;
import com.minolor.barometersensor.managers.PressureObject;

import java.util.ArrayList;
import java.util.List;

public class DataFragment extends Fragment implements DataShowHandler.PressureDataShow {
  private static final boolean DEBUG = false;
  private static final String TAG = "Barometer Fragment";

  /**
   * Static so that the static helpers setListVisibility and getDataSize can reach it. It refers to
   * the list from the most recently created view.
   */
  private static ListView mList;
  private GraphView mGraphView;
  private TextView textLabel;
  private ImageButton pauseButton;
  private List<PressureObject> records = new ArrayList<PressureObject>();
  private DataShowHandler handler;
  private AsyncTask<Void, Void, List<PressureObject>> task;

  @Override public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_bar_data, container,
        false);
    textLabel = (TextView) rootView
        .findViewById(R.id.sensor_bar_label);

    mGraphView = (GraphView) rootView
        .findViewById(R.id.barometer_graph_view);
    // During a replay, a tap on the graph stops it early and returns to the live view at the
    // selected row. While paused, including before any replay, the tap does nothing.
    mGraphView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (!handler.isPaused()) {
          handler.pause();
          int position = 0;
          if (mList != null && mList.getAdapter() != null) {
            DataBaseAdapter adapter = (DataBaseAdapter) mList
                .getAdapter();
            position = adapter.getSelectedPosition();
          }
          releaseShowingData(position);
        }
      }
    });
    pauseButton = (ImageButton) rootView
        .findViewById(R.id.image_button_pause);
    // Toggles replay and shows the icon for the action the next tap will perform.
    pauseButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (handler.isPaused()) {
          handler.resume();
          pauseButton.setImageResource(R.drawable.ic_action_pause_over_video);
        } else {
          handler.pause();
          pauseButton.setImageResource(R.drawable.ic_action_play_over_video);
        }
      }
    });
    mList = (ListView) rootView.findViewById(R.id.rows_list);
    mList.setDrawingCacheEnabled(false);
    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view,
          int position, long id) {
        ((BarActivity) getActivity()).setListenerDataView(null, null);
        // Colour index 4 is used during replay, and releaseShowingData sets 0 again.
        mGraphView.setGraphColor(4);
        DataBaseAdapter adapter = (DataBaseAdapter) mList.getAdapter();
        adapter.setSelectedPosition(position);
        // Replay walks records, the same list given to the adapter, starting at the clicked index.
        handler.start(records, position);
        pauseButton.setImageResource(R.drawable.ic_action_pause_over_video);
        pauseButton.setVisibility(View.VISIBLE);
      }
    });
    // The handler is a shared singleton, and this call makes this fragment its listener.
    handler = DataShowHandler.getInstance(this);
    task = new AsyncGetRows().execute((Void) null);
    return rootView;
  }

  @Override public void onPause() {
    // The load is cancelled only when the activity is finishing. onPostExecute also checks for
    // cancellation and for a detached fragment.
    if (getActivity().isFinishing() && task != null) {
      task.cancel(true);
    }
    super.onPause();
  }

  @Override public void onStop() {
    if (handler != null) {
      // Ends any replay. release also calls onEndDataShow, which restores the live view.
      handler.release();
    }
    super.onStop();
  }

  private void setListAdapter(Context c, List<PressureObject> rows) {
    if (mList != null) {
      mList.setAdapter(DataBaseAdapter.getInstance(c, rows));
      if (mList.getAdapter() != null) {
        DataBaseAdapter adapter = (DataBaseAdapter) mList
            .getAdapter();
        // Scrolls to the stored selection, which outlives this view because the adapter is a
        // singleton.
        mList.setSelectionFromTop(adapter.getSelectedPosition(), 0);
      }
    }
  }

  public static void setListVisibility(int visibility) {
    if (mList != null) {
      mList.setVisibility(visibility);
    }
  }

  /**
   * The handler runs on the main thread, since it was created there. It calls this every 250 ms to
   * plot the value, update the label and scroll the list so the current row is at the top.
   */
  @Override public void onShowData(PressureObject object, int position) {
    if (object != null) {
      mGraphView.sensorChanged(object.getMmHg());
      textLabel.setText(object.getAllLabel());
      if (mList != null) {
        mList.setSelectionFromTop(position, 0);
      }
    }
  }

  @Override public void onEndDataShow(int position) {
    // position is the replay's start index, so the list returns to the row that was clicked.
    releaseShowingData(position);
  }

  private void releaseShowingData(int position) {
    mGraphView.setGraphColor(0);
    ((BarActivity) getActivity()).setListenerDataView(mGraphView,
        textLabel);
    pauseButton.setVisibility(View.GONE);
    if (mList != null) {
      mList.setSelectionFromTop(position, 0);
    }
  }

  public static int getDataSize() {
    int result = 0;
    if (mList != null && mList.getAdapter() != null) {
      result = mList.getAdapter().getCount();
    }
    return result;
  }

  private class AsyncGetRows extends
      AsyncTask<Void, Void, List<PressureObject>> {
    @Override protected void onPreExecute() {

    }

    @Override protected List<PressureObject> doInBackground(Void... params) {
      List<PressureObject> result = new ArrayList<PressureObject>();
      // Any failure leaves the empty list, so the page takes the no-data path.
      try {
        result = PressDataProvider.getInstance(
            getActivity().getApplicationContext()).getAllRows();
      } catch (Exception e) {

      }
      return result;
    }

    @Override protected void onPostExecute(List<PressureObject> rows) {
      // A cancelled task or a detached fragment discards the result. A null list leaves the page
      // as it is.
      if (isCancelled() || getActivity() == null || rows == null) {
        return;
      }
      try {
        // An empty history hides the list and reports no data to the activity. In both cases the
        // graph and label then become the activity's live data view.
        if (rows.isEmpty()) {
          ((BarActivity) getActivity()).setDataTrigger(false);
          setListVisibility(View.GONE);
        } else {
          records = rows;
          ((BarActivity) getActivity()).setDataTrigger(true);
          setListAdapter(getActivity(), records);
          setListVisibility(View.VISIBLE);
          PressDataProvider.getInstance(
              getActivity().getApplicationContext())
              .removeHistoryRowsThread();
        }
        ((BarActivity) getActivity()).setListenerDataView(mGraphView,
            textLabel);
      } catch (Exception e) {

      }
    }
  }
}
