/*
 * Shows the timetables the controller reports as checkable rows, with a non-selectable footer
 * giving their total size, and commits the selection when Done is pressed. All data goes through a
 * Controller created for the TimetableList screen. The adapter asks it for the row count and for
 * each row. A checkbox change sends a toggle for that row's position and then refreshes the
 * footer. Done runs the enabled-count check, then the warning check, and finally the commit. If
 * AppLifecycle reports on resume that trips were reset, the screen closes without committing.
 */
package com.pelvilio.tripview;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.TimetableListRow;

/**
 * Activity representing a list of timetables with a footer displaying
 * total size.
 */
public class TimetableListActivity extends BaseActivity {
    private TimetableAdapter adapter;
    private ListView listView;
    private TextView totalSizeView;

    /**
     * The checks run in a fixed order. With zero enabled timetables an error is shown and nothing
     * is committed. Otherwise a non-empty warning string from the check command opens a dialog:
     * Continue commits and closes, and Cancel leaves the screen open with nothing committed. An
     * empty warning commits and closes at once.
     */
    private void confirmAndCommit() {
        if (getController().queryInt(ApiCommand.TimetableList_GetEnabledCount) == 0) {
            TripUtils.showError(this, "Please enable at least one timetable.");
        } else {
            String warning = getController().queryString(ApiCommand.TimetableList_Check);
            if (warning.length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Warning");
                builder.setMessage(warning);
                builder.setPositiveButton("Continue", (dialog, which) -> {
                    getController().query(ApiCommand.TimetableList_Commit);
                    finish();
                });
                builder.setNegativeButton("Cancel", new DismissDialogListener());
                builder.show();
            } else {
                getController().query(ApiCommand.TimetableList_Commit);
                finish();
            }
        }
    }

    /**
     * Called once at creation and again after every row toggle, so the footer follows the
     * controller's current selection.
     */
    private void updateTotalSize() {
        totalSizeView.setText("Total Size: " + getController().queryString(ApiCommand.TimetableList_GetTotalSize));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable_list);

        // The controller must exist before the adapter is attached, because attaching it makes the
        // list call getCount, which queries the controller.
        setController(new Controller(Screen.TimetableList));
        adapter = new TimetableAdapter();

        listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setVerticalFadingEdgeEnabled(false);

        // Set up footer (disable dividers, make overscroll transparent)
        View view = getLayoutInflater().inflate(R.layout.list_footer, null);
        // totalSizeView must be assigned before updateTotalSize below writes to it.
        totalSizeView = view.findViewById(R.id.text);
        // Passing false keeps the footer from being selectable, so taps on the size line are not
        // treated as row clicks.
        listView.addFooterView(view, null, false);
        listView.setFooterDividersEnabled(false);
        listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        updateTotalSize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.done, menu);
        addDoneButton(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.done) {
            confirmAndCommit();
            return true;
        }

        return super.onOptionsItemSelected(item);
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
        // Closing here bypasses confirmAndCommit, so the screen ends without sending the commit
        // command.
        if (AppLifecycle.wasTripsReset()) {
            finish();
        }
    }

    class TimetableAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Queried on every call, so the list always uses the controller's current row count
            // rather than a cached one.
            return getController().queryInt(ApiCommand.TimetableList_GetRowCount);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is ignored, so no checked
            // state or listener from an earlier row carries over.
            View view = getLayoutInflater().inflate(R.layout.timetable_list_row, null);

            TimetableListRow timetable = getItem(position);

            TextView text = view.findViewById(R.id.text);
            text.setText(timetable.label);
            ImageView icon = view.findViewById(R.id.icon);
            int drawable = TripUtils.iconResource(timetable.icon);
            Drawable iconImage = TripUtils.tintDrawable(getApplicationContext(), drawable, timetable.colour);
            icon.setImageDrawable(iconImage);

            CheckBox checkBox = view.findViewById(R.id.checkbox);
            checkBox.setChecked(timetable.enabled);
            // The listener is attached only after setChecked, so setting the initial state sends
            // no toggle. The command carries only the row position, not isChecked, so the
            // controller is relied on to flip that row's enabled state.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                getController().query(ApiCommand.TimetableList_ToggleRow, position);
                updateTotalSize();
            });

            return view;
        }

        @Override
        public TimetableListRow getItem(int position) {
            // Each call fetches a fresh TimetableListRow from the controller for the given
            // position.
            return getController().queryStruct(ApiCommand.TimetableList_GetRow, TimetableListRow.class, position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
