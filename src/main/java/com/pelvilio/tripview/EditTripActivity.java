/*
 * Lists the rows of a trip being edited (locations, line or direction segments and action buttons)
 * and sends taps to editor screens. Each editor is started for a result with its own request code
 * from 1 to 6; onActivityResult hands the returned data to the matching EditTrip command on the
 * Controller, then reloadRows asks for the rows again and the adapter redraws. The rows list and
 * locationIndex are rebuilt together by reloadRows and read by the adapter, the remove-segment
 * dialog and the extend-trip action. Done sends EditTrip_Save with the group id and finishes with
 * RESULT_OK.
 */
package com.pelvilio.tripview;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.ConnectionTime;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.LineDirOption;
import com.pelvilio.tv.FixedRoute;
import com.pelvilio.tv.ListItemKind;
import com.pelvilio.tv.RenameInfo;
import com.pelvilio.tv.LocationParams;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.Trip;
import com.pelvilio.tv.TripAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditTripActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
  /**
   * Index in rows of the last Location row; the trip is extended from it, segment removal ends at
   * it, and rows above it get an indented divider.
   */
  private int locationIndex;
  private String groupId;
  /**
   * Filtered copy of the controller's rows; list positions index it directly because the adapter
   * serves it one to one.
   */
  private List<Trip> rows;
  private RowAdapter adapter;
  private ListView listView;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.edit_trip);

    Map data = (Map)getIntent().getSerializableExtra("data");
    Controller controller = new Controller(Screen.EditTrip, data);
    setController(controller);

    groupId = getIntent().getStringExtra("group_id");
    String title = getIntent().getStringExtra("title");
    if (title != null) {
      setTitle(title);
    }

    // Rows must be loaded before the adapter is attached, since getCount reads them.
    reloadRows();

    adapter = new RowAdapter();
    listView = findViewById(android.R.id.list);
    listView.setTextFilterEnabled(true);

    // Hide the list's own divider.
    listView.setDividerHeight(0);

    listView.setCacheColorHint(0);

    listView.setScrollingCacheEnabled(false);

    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.done, menu);
    addDoneButton(menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() != R.id.done) {
      return super.onOptionsItemSelected(item);
    }

    // The group id from the intent is passed along with Save.
    getController().query(ApiCommand.EditTrip_Save, groupId);
    setResult(RESULT_OK, null);
    finish();
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();

    AppLifecycle.onActivityPaused(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    AppLifecycle.onActivityResumed(this);
    if (AppLifecycle.wasTripsReset()) {
      finish();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The position from the list is used directly as the row index and as the editor's context
    // value.
    Trip row = rows.get(position);
    switch (row.mode) {
      case Location:
        openLocationEditor(position, row);
        break;
      case LineDir:
        openLineOrRouteEditor(position, row);
        break;
      case Action:
        performAction(row.action);
        break;
    }
  }

  private void openLocationEditor(int index, Trip trip)
  {
    LocationParams locationParams = getController().queryStruct(ApiCommand.EditTrip_GetLocationParams, LocationParams.class, index);

    Intent intent = new Intent(this, BuildTripActivity.class);
    intent.putExtra("state", 999);
    // The index returns as "edit_context" in the result and picks the location that
    // handleLocationResult sets.
    intent.putExtra("edit_context", index);
    intent.putExtra("edit_params", locationParams);
    startActivityForResult(intent, 1);
  }

  private void openLineOrRouteEditor(int index, Trip trip)
  {
    // fixedRoute line rows open the fixed-route options instead of the line list.
    boolean editingRoute = rows.get(index).fixedRoute;

    if (editingRoute) {
      List<FixedRoute> fixedRoutes = getController().queryStructList(ApiCommand.EditTrip_GetFixedRoutes, FixedRoute.class, index);

      Intent intent = new Intent(this, RouteOptionsActivity.class);
      intent.putExtra("data", (Serializable)fixedRoutes);
      // The row index returns as "context" in the result and picks the row the chosen option is
      // set on.
      intent.putExtra("context", index);
      startActivityForResult(intent, 5);
    } else {
      List<LineDirOption> lineDirs = getController().queryStructList(ApiCommand.EditTrip_GetLineDirs, LineDirOption.class, index);

      Intent intent = new Intent(this, LineListActivity.class);
      intent.putExtra("data", (Serializable)lineDirs);
      intent.putExtra("context", index);
      startActivityForResult(intent, 2);
    }
  }

  private void performAction(TripAction action)
  {
    // No SetFolder case is needed here because reloadRows leaves those rows out.
    switch (action) {
      case ExtendTrip:
        openExtendTrip();
        break;
      case RemoveSegment:
        confirmRemoveSegment();
        break;
      case RenameTrip:
        openRenameTrip();
        break;
      case ConnectionTimes:
        openConnectionTimes();
        break;
    }
  }

  private void openConnectionTimes()
  {
    List<ConnectionTime> connectionTimes = getController().queryStructList(ApiCommand.EditTrip_GetConnectionTimes, ConnectionTime.class);

    Intent intent = new Intent(this, ConnectionTimesActivity.class);
    intent.putExtra("data", (Serializable)connectionTimes);
    startActivityForResult(intent, 6);
  }

  private void openExtendTrip()
  {
    Intent intent = new Intent(this, NewTripActivity.class);

    // Extends from the last location row, passing its database and stop id.
    Trip row = rows.get(locationIndex);
    intent.putExtra("extend", true);
    intent.putExtra("extend_db", row.database);
    intent.putExtra("extend_location", row.stopId);
    startActivityForResult(intent, 3);
  }

  private void openRenameTrip()
  {
    RenameInfo renameInfo = getController().queryStruct(ApiCommand.EditTrip_GetRenameInfo, RenameInfo.class);

    Intent intent = new Intent(this, RenameActivity.class);
    intent.putExtra("data", renameInfo);
    startActivityForResult(intent, 4);
  }

  private void confirmRemoveSegment()
  {
    // Names the segment from two rows before the last location to the last location; with rows
    // Location A, line, Location B, locationIndex is 2 and the message uses rows 0 and 2.
    final String message = String.format("Remove the last segment (%s - %s)?",
      rows.get(locationIndex - 2).name,
      rows.get(locationIndex    ).name);

    new AlertDialog.Builder(this).
      setTitle("Remove Segment").
      setMessage(message).
      setPositiveButton("OK", (dialog, id) -> {
        // Rows are reloaded so locationIndex moves back to the new last location before redrawing.
        EditTripActivity.this.getController().query(ApiCommand.EditTrip_RemoveLastSegment);
        EditTripActivity.this.reloadRows();
        adapter.notifyDataSetChanged();
        dialog.dismiss();
      }).
      setNegativeButton("Cancel", (dialog, id) -> {
        dialog.cancel();
      }).
      create().
      show();
  }

  private int getActionIconRes(TripAction action) {
    switch (action) {
      case ExtendTrip:
        return R.drawable.round_button_plus;
      case RemoveSegment:
        return R.drawable.round_button_minus;
      case RenameTrip:
        return R.drawable.round_button_pencil;
      case ConnectionTimes:
        return R.drawable.round_button_connection_times;
      case SetFolder:
        return R.drawable.round_button_move;
    }

    // Actions without an icon get 0, meaning no resource.
    return 0;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled editor changes nothing, and data is only read after RESULT_OK.
    if (resultCode != RESULT_OK) {
    return;
    }

    switch (requestCode) {
      case 1:
        handleLocationResult(data);
        break;
      case 2:
        handleLineDirsResult(data);
        break;
      case 3:
        handleExtendResult(data);
        break;
      case 4:
        handleRenameResult(data);
        break;
      case 5:
        handleFixedRouteResult(data);
        break;
      case 6:
        handleConnectionTimesResult(data);
        break;
    }
  }

  private void handleLocationResult(Intent data)
  {
    // Falls back to -1 when the extra is missing.
    int index = data.getIntExtra("edit_context", -1);
    String location = data.getStringExtra("edit_location");

    getController().query(ApiCommand.EditTrip_SetLocation, index, location);
    reloadRows();
    adapter.notifyDataSetChanged();
  }

  private void handleLineDirsResult(Intent data)
  {
    int index = data.getIntExtra("context", -1);
    List<LineDirOption> lineDirs = (List<LineDirOption>)data.getSerializableExtra("data");

    getController().query(ApiCommand.EditTrip_SetLineDirs, index, lineDirs);
    reloadRows();
    adapter.notifyDataSetChanged();
  }

  /**
   * Connection times do not change the rows, so nothing is reloaded or redrawn.
   */
  private void handleConnectionTimesResult(Intent data)
  {
    List<ConnectionTime> connectionTimes = (List<ConnectionTime>)data.getSerializableExtra("data");
    getController().query(ApiCommand.EditTrip_SetConnectionTimes, connectionTimes);
  }

  private void handleExtendResult(Intent data)
  {
    Map trip = (Map)data.getSerializableExtra("data");
    getController().query(ApiCommand.EditTrip_ExtendTrip, trip);
    reloadRows();
    adapter.notifyDataSetChanged();
  }

  private void handleRenameResult(Intent data)
  {
    RenameInfo renameInfo = (RenameInfo)data.getSerializableExtra("data");
    getController().query(ApiCommand.EditTrip_SetRenameInfo, renameInfo);
    reloadRows();
    adapter.notifyDataSetChanged();
  }

  private void handleFixedRouteResult(Intent data)
  {
    int index = data.getIntExtra("context", -1);
    FixedRoute route = (FixedRoute)data.getSerializableExtra("data");

    getController().query(ApiCommand.EditTrip_SetFixedRoute, index, route);
    reloadRows();
    adapter.notifyDataSetChanged();
  }

  private void reloadRows()
  {
    // If no row is a Location, locationIndex keeps its previous value.
    List<Trip> result = getController().queryStructList(ApiCommand.EditTrip_GetRows, Trip.class);
    rows = new ArrayList<Trip>();
    for (Trip trip : result) {
      if (trip.action == TripAction.SetFolder) {
        // The "set folder" row is not shown.
        continue;
      }

      rows.add(trip);
      if (trip.mode == ListItemKind.Location) {
        // Each Location row overwrites the index, so the loop ends with the last one.
        locationIndex = rows.size() - 1;
      }
    }
  }

  private int getRowLayout(Trip row)
  {
    switch (row.mode) {
      case Location:
        // Location rows with a non-empty subtitle use the two-line layout.
        return row.subtitle.length() > 0 ? R.layout.edit_location_row2 : R.layout.edit_location_row;
      case LineDir:
        return R.layout.edit_line_row;
      case Action:
        return R.layout.edit_action_row;
      default:
        return 0;
    }
  }

  /**
   * Item ids are simply positions in rows.
   */
  class RowAdapter extends BaseAdapter
  {
    public int getCount()
    {
      return rows.size();
    }

    public Object getItem(int position)
    {
      return rows.get(position);
    }

    public long getItemId(int position)
    {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      Trip row = rows.get(position);

      // A new view is inflated on every call, without reusing convertView, so each row gets the
      // layout for its own kind.
      View view = RowBinder.wrapWithDivider(getLayoutInflater().inflate(getRowLayout(row), null));

      // Rows above the last location get their divider inset by 48 dp.
      if (position < locationIndex) {
        RowBinder.setDividerMargin(view, (int)DisplayScale.dp(48));
      }

      TextView title = view.findViewById(R.id.title);
      TextView subtitle = view.findViewById(R.id.subtitle);

      title.setText(row.name);

      // The subtitle is hidden when there is none. Some row layouts have no subtitle view at
      // all.
      if (row.subtitle.length() > 0) {
        subtitle.setText(row.subtitle);
      } else if (subtitle != null) {
        subtitle.setVisibility(View.GONE);
      }

      View decoration = view.findViewById(R.id.decoration);
      if (decoration != null) {
        // A negative colour leaves that half of the marker at its default; otherwise the 24-bit
        // RGB value gets full alpha, so 0x3366cc becomes 0xff3366cc.
        RouteMarkerDrawable drawable = new RouteMarkerDrawable(EditTripActivity.this);
        if (row.mode == ListItemKind.Location) {
          // Only location rows get a circle on the bar.
          drawable.setCircleSize(20);
        }
        drawable.setBarWidth(20);
        drawable.setStrokeWidth(7);
        if (row.topColour >= 0) {
          drawable.setTopColor(0xff000000 | row.topColour);
        }
        if (row.bottomColour >= 0) {
          drawable.setBottomColor(0xff000000 | row.bottomColour);
        }

        decoration.setBackground(drawable);
      }

      // Only action rows have an icon view, so the lookup is limited to them.
      if (row.mode == ListItemKind.Action) {
        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageResource(getActionIconRes(row.action));
      }

      return view;
    }
  }
}
