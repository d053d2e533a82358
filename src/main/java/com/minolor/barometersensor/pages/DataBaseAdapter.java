/*
 * List adapter over stored pressure records, kept as one shared instance. Each getInstance call
 * with a non-null list swaps in that list. Each row shows a record's full label and its mmHg
 * label. A coloured 10dp square to the right of the date marks the selected row, and the other
 * rows get a transparent square of the same size. Changing the selection stores the position and
 * redraws the list.
 */
package com.minolor.barometersensor.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minolor.barometersensor.R;
import com.minolor.barometersensor.managers.PressureObject;

import java.util.ArrayList;
import java.util.List;

public class DataBaseAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  private List<PressureObject> mRows = new ArrayList<PressureObject>();
  private Drawable selection;
  private Drawable transparent;
  private int selPosition = 0;
  /**
   * Only the Context passed on the first call is used. Later calls keep its inflater and drawables
   * and only replace the rows.
   */
  private static DataBaseAdapter instance;

  private DataBaseAdapter(Context c, List<PressureObject> rows) {
    if (c != null) {
      inflater = LayoutInflater.from(c);
      // Density converts the 10dp square size to pixels: at density 2.0 each square is 20 px.
      float px = c.getResources().getDisplayMetrics().density;

      selection = new ColorDrawable(Color.argb(224, 240, 24, 16));

      // setCompoundDrawables draws a drawable at the bounds it already has, so the bounds are set
      // once here.
      selection.setBounds(0, 0, (int) (10 * px), (int) (10 * px));

      transparent = new ColorDrawable(Color.argb(0, 0, 0, 0));

      transparent.setBounds(0, 0, (int) (10 * px), (int) (10 * px));
    }
    ini(rows);
  }

  public static DataBaseAdapter getInstance(Context c, List<PressureObject> rows) {
    if (instance == null) {
      instance = new DataBaseAdapter(c, rows);
    } else {
      instance.ini(rows);
    }
    return instance;
  }

  /**
   * A null list keeps the previous rows. The given list is stored by reference, so the adapter
   * shows the caller's list as it is at each redraw.
   */
  private void ini(List<PressureObject> rows) {
    if (rows != null) {
      mRows = rows;
    }
  }

  @Override public int getCount() {
    return mRows.size();
  }

  @Override public Object getItem(int position) {
    return mRows.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @SuppressLint("InflateParams") @Override public View getView(int position,
      View convertView, ViewGroup parent) {

    ViewHolder holder = null;
    // A recycled row reuses the holder kept in its tag, which avoids repeating the findViewById
    // lookups.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.db_list_item, null);
      holder = new ViewHolder();

      holder.date = (TextView) convertView
          .findViewById(R.id.db_text_date);
      holder.value = (TextView) convertView
          .findViewById(R.id.db_text_value);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    PressureObject dBRow = mRows.get(position);
    if (dBRow != null) {
      // Both branches set a drawable because a recycled row may still carry the marker from the
      // position it showed before.
      if (selPosition == position) {
        holder.date
            .setCompoundDrawables(null, null, selection, null);
      } else {
        holder.date.setCompoundDrawables(null, null, transparent,
            null);
      }
      holder.date.setText(dBRow.getAllLabel());
      holder.value.setText(dBRow.getMmHgLabel());
    }

    return convertView;
  }

  public void setSelectedPosition(int pos) {
    selPosition = pos;
    // Redraws every visible row so the marker moves to the new position.
    notifyDataSetChanged();
  }

  public int getSelectedPosition() {
    return selPosition;
  }

  private static class ViewHolder {
    public TextView date;
    public TextView value;
  }
}
