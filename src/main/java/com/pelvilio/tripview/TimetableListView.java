/*
 * Shows the timetable rows of one query index, asking the controller for the row count and for
 * each row as the list needs them, with nothing cached. refresh and setQueryIndex notify the
 * adapter. Construction and setQueryIndex also post a short delayed callback that selects the
 * source row the controller reports. When the controller is inactive, the list has no rows and no
 * selection is made.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.TimetableRow;

// List of the timetable rows of a service, queried from the controller
public class TimetableListView extends ListView {

  public TimetableListView(Context context, Controller controller, int queryIndex) {

    super(context);
    this.controller = controller;
    this.queryIndex = queryIndex;
    boldTypeface = Typeface.create((String) null, Typeface.BOLD);
    normalTypeface = Typeface.create((String) null, Typeface.NORMAL);
    inflater = LayoutInflater.from(context);
    setAdapter(adapter = new TimetableAdapter());
    setDividerHeight(0);
    setVerticalFadingEdgeEnabled(false);
    // new Handler() binds to the constructing thread's Looper, so the scroll callback runs on that
    // thread.
    handler = new Handler();
    scrollToSelection();
  }

  public void setQueryIndex(int newQueryIndex)
  {
    queryIndex = newQueryIndex;
    adapter.notifyDataSetChanged();
    scrollToSelection();
  }

  private void scrollToSelection()
  {
    // Select the source row shortly after the list is updated
    final Runnable scrollCallback = new Runnable() {
      @Override
      public void run() {
        if (controller.isActive()) {
          setSelection(controller.queryInt(
              ApiCommand.ServiceDetail_GetTimetableSrcIndex, queryIndex));
        }
      }
    };
    // Each call posts its own callback, and earlier ones are not removed.
    handler.postDelayed(scrollCallback, 10);
  }

  public void refresh()
  {
    adapter.notifyDataSetChanged();
  }

  class TimetableAdapter extends BaseAdapter {
    public int getCount() {
      return controller.isActive() ? controller.queryInt(
          ApiCommand.ServiceDetail_GetTimetableRowCount, queryIndex) : 0;
    }

    /**
     * Rows are queried by position in getView instead of through getItem.
     */
    public Object getItem(int position) { return null; }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)  {
      View row;
      // Only new rows are inflated and wrapped with the divider, and recycled ones are rebound.
      if (convertView == null)
      {
        convertView = RowBinder.wrapWithDivider(inflater.inflate(R.layout.timetable_row, null));
      }
      row = convertView;

      // getCount queries the controller again. With 5 rows, position 4 gets a 0 dp margin and the
      // others get 30 dp.
      final int margin = position == (getCount() - 1) ? 0 : 30;
      RowBinder.setDividerMargin(row, (int)DisplayScale.dp(margin));
      TimetableRow record = controller.queryStruct(
              ApiCommand.ServiceDetail_GetTimetableRow, TimetableRow.class,
              queryIndex, position);
      // colour is used as the margin colour and realtimeColour as the realtime text colour. Both
      // are forced opaque with 0xFF000000.
      row.findViewById(R.id.margin).setBackgroundColor(
        0xFF000000 | record.colour);
      TextView v = (TextView) row.findViewById(R.id.name);
      v.setText(record.stopName);
      // Active rows show the name and street in bold.
      v.setTypeface(record.active ? boldTypeface : normalTypeface);
      v = (TextView) row.findViewById(R.id.street);
      v.setText(record.street);
      v.setTypeface(record.active ? boldTypeface : normalTypeface);
      v = (TextView) row.findViewById(R.id.time);
      v.setText(record.time);
      v = (TextView) row.findViewById(R.id.realtime);
      v.setText(record.realtime);
      v.setTextColor(0xFF000000 | record.realtimeColour);
      // INVISIBLE, unlike GONE, keeps the icon's space in the row.
      row.findViewById(R.id.alarm).setVisibility(record.alarm ? View.VISIBLE : View.INVISIBLE);
      return convertView;
    }

  }

  /**
   * Passed to every controller query for the count, the rows and the source index.
   */
  private int queryIndex;
  private TimetableAdapter adapter;
  private LayoutInflater inflater;
  private Handler handler;
  private Controller controller;

  private Typeface boldTypeface;
  private Typeface normalTypeface;
}
