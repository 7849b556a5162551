/*
 * Developer settings screen driven by a Controller on the Settings screen. A checkbox toggles
 * devel mode, one button deletes stored timetables, another forces a crash, and a list shows each
 * stored timetable's name and time. The list is a cached copy of the controller's timetable list.
 * reloadTimetables replaces it at startup and after each delete, and it changes only when that
 * method runs.
 */
package com.pelvilio.tripview;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.NamedTime;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.TripDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DevelActivity extends BaseActivity
        implements View.OnClickListener {
    private ListView listView;
    private TimetableAdapter adapter;
    /**
     * Set to an empty list in onCreate before the adapter is attached, then replaced as a whole by
     * reloadTimetables and never edited in place.
     */
    private List<NamedTime> timetables;
    private CheckBox develModeBox;
    private Button clearButton;
    private Button crashButton;

    // implements View.OnClickListener

    public void onClick(View v) {
        if (v.getId() == R.id.devel_mode) {
            // Sends the box's checked state, which the click has already toggled by the time
            // onClick runs.
            getController().query(ApiCommand.Settings_SetDevelMode, develModeBox.isChecked());
        }
        else if (v.getId() == R.id.clear_updates) {
            getController().query(ApiCommand.Settings_DeleteTimetables);
            // Reloads straight after the delete so the list shows the controller's remaining
            // timetables.
            reloadTimetables();
        } else if (v.getId() == R.id.test_crash) {
            // With devel mode checked, the crash is requested through the controller. Otherwise it
            // is raised in Java.
            if (develModeBox.isChecked()) {
                getController().query(ApiCommand.Settings_TestCrash);
            } else {
                // Read from a null source to force a crash.
                TripDetails details = new TripDetails();
                details.read(null);
            }
        }
    }

    /** Called when the activity is first created. */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.devel_view);

		Controller controller = new Controller(Screen.Settings);
		setController(controller);
        
        develModeBox = findViewById(R.id.devel_mode);
        
        // setChecked does not fire the click listener, so restoring the stored mode here sends no
        // command back.
        boolean develMode = getController().queryBoolean(ApiCommand.Settings_GetDevelMode);
        develModeBox.setChecked(develMode);
        develModeBox.setOnClickListener(this);

        clearButton = findViewById(R.id.clear_updates);
        clearButton.setOnClickListener(this);

        crashButton = findViewById(R.id.test_crash);
        crashButton.setOnClickListener(this);

        // An empty list keeps getCount valid until reloadTimetables fills it.
        timetables = new ArrayList<>();

        adapter = new TimetableAdapter();
        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);

        reloadTimetables();

        TimeZone timezone = TimeZone.getDefault();
        TripUtils.log("Timezone %s %s", timezone.getID(), timezone.getDisplayName());
    }
    
	/*
     * private members
     */

    private void reloadTimetables() {
        // Replaces the cached list with a fresh query, then notifies the adapter, which reads the
        // new list through the field.
        timetables = getController().queryStructList(ApiCommand.Settings_GetTimetableList, NamedTime.class);
        adapter.notifyDataSetChanged();
    }

    /*
     * private classes
     */

    class TimetableAdapter extends BaseAdapter {
    	
        public int getCount() {
            return timetables.size();
        }

        public Object getItem(int position) {
            return timetables.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            
            NamedTime timetable = (NamedTime)getItem(position);
            // A new row view is inflated on every call; convertView is not reused.
            View view = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);

            TextView text1 = view.findViewById(android.R.id.text1);
            TextView text2 = view.findViewById(android.R.id.text2);

            text1.setText(timetable.name);

            Time time = TripUtils.toTime(timetable.time);
            // The time from TripUtils.toTime is shown as day/month/year, then %R, which is 24-hour
            // hours:minutes.
            text2.setText(time.format("%d/%m/%Y %R"));

            return view;
        }
    }

	/*
     * public implementations
     */

    /** Called when you are no longer visible to the user.
     *  You will next receive either onStart(), onDestroy(), or nothing, depending on later user activity. */
	@Override
    public void onPause() {
        super.onPause();
        AppLifecycle.onActivityPaused(this);
    }

    /** Called after your activity has been stopped, prior to it being started again (via onStart()) */
	@Override
    public void onResume() {
        super.onResume();
        AppLifecycle.onActivityResumed(this);
        // If trips were reset while this screen was away, it closes.
        if (AppLifecycle.wasTripsReset()) {
            finish();
        }
    }
}
