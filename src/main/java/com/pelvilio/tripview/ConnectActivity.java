/*
 * Shows a list of trip connections whose content comes from a Controller opened on the Connection
 * screen. The adapter asks the controller for the row count and for each row's struct on every
 * bind, so the activity keeps no row data of its own. Row buttons and the display-mode menu item
 * send commands to the controller, and the ResultCallback onResult redraws the list. On save, the
 * query info of every row is stored under "connect_params", the same key onCreate reads from the
 * intent on a fresh start, so a recreated screen rebuilds its controller from that saved list.
 */
package com.pelvilio.tripview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.AttributeList;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.ConnectionRow;
import com.pelvilio.tv.ResultCallback;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.QueryInfo;
import com.pelvilio.tv.TitleInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class ConnectActivity extends BaseActivity
        implements
			View.OnClickListener,
        	AdapterView.OnItemClickListener,
        	ResultCallback {
    private ListView listView;
    private ConnectRowAdapter adapter;
    /**
     * Pixel width of a row's colour margin, read from the first bound row that has been measured
     * and then reused for divider insets. 0 means not yet measured, and that state makes getView
     * post another redraw.
     */
    private int marginWidth;

    /**
     * Fetches the QueryInfo for one row. Both opening a row and saving state use it, so both see
     * the same per-row data.
     */
    private QueryInfo getQueryInfo(int row) {
        return getController().queryStruct(
                ApiCommand.Connection_GetQueryInfo,
                QueryInfo.class,
                new Object[]{row});
    }

    private void openAlert(int row) {
        // The controller returns the row's alert query, or null when there is none, in which case
        // nothing opens. A non-null result is passed on as a Serializable extra, so the cast needs
        // it to implement Serializable.
        Object result = getController().query(
                ApiCommand.Connection_GetAlertQueryForRow,
                row);
        if (result != null) {
            Intent intent = new Intent(this, ServiceInfoActivity.class);
            intent.putExtra("alert_query", (Serializable) result);
            startActivity(intent);
        }
    }

    // implements View.OnClickListener

    public void onClick(View v) {
        // The tag is the row position that getView sets on all three buttons on every bind, so on
        // a recycled row it matches the row currently shown.
        int row = (Integer) v.getTag();

        switch (v.getId()) {
            case R.id.alert:
                openAlert(row);
                break;

            case R.id.next:
                // No redraw is done here. Refreshing is left to onResult, the controller's
                // listener callback.
                getController().query(ApiCommand.Connection_Next, row);
                break;

            case R.id.prev:
                getController().query(ApiCommand.Connection_Previous, row);
                break;
        }
    }

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.connect_view);

        // On first launch the parameters come from the starting intent. After recreation they come
        // from the list that onSaveInstanceState stored under the same key, so both paths give the
        // Controller an AttributeList.
        AttributeList connectParams = savedInstanceState == null
                ? (AttributeList) getIntent().getSerializableExtra("connect_params")
                : (AttributeList) savedInstanceState.getSerializable("connect_params");

        // The controller must be created and set before the title lookup and before the adapter is
        // attached, since both go through getController().
        Controller controller = new Controller(Screen.Connection, connectParams);
        // Registering this activity as listener routes the controller's results to onResult, which
        // rebinds the list.
        controller.setListener(this);
        setController(controller);

        TitleView titleView = getTitleView();
        TitleInfo title = getController().queryStruct(ApiCommand.Connection_GetTitle, TitleInfo.class);
        titleView.setTopText(title.title);
        titleView.setBottomText(title.subtitle);

        adapter = new ConnectRowAdapter();

        listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);

        // Disable the edge fading effect
        listView.setVerticalFadingEdgeEnabled(false);

        listView.setOnItemClickListener(this);

        // An interstitial is shown only when the shared instance exists and already has an ad
        // loaded. Nothing is requested here.
        InterstitialAdController interstitial = InterstitialAdController.getInstance();
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.tryShow();
        }
    }

    // Initiate the contents of the menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.connect, menu);

        return true;
    }

    // Called when a row is selected
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as the controller row index. No header views are added to
        // this list, so list positions and rows line up.
        QueryInfo info = getQueryInfo(position);
        Intent intent = new Intent(this, SDActivity.class);
        intent.putExtra("query_info", info);
        startActivity(intent);
    }

    // Called when an menu item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.display_mode:
                // Cycles the controller's display mode. As with the row buttons, redrawing is left
                // to onResult.
                getController().query(ApiCommand.Connection_NextDisplayMode);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /** Called when you are no longer visible to the user.
     *  You will next receive either onStart(), onDestroy(), or nothing, depending on later user activity. */
    @Override
    public void onPause() {
        TripUtils.log("ConnectActivity: onPause");
        super.onPause();
        AppLifecycle.onActivityPaused(this);
    }

    /** Called after your activity has been stopped, prior to it being started again (via onStart()) */
    @Override
    public void onResume() {
        TripUtils.log("ConnectActivity: onResume");
        super.onResume();
        AppLifecycle.onActivityResumed(this);
        // If trips were reset while this screen was away, it closes instead. Otherwise every row
        // is rebound from the controller's current data.
        if (AppLifecycle.wasTripsReset()) {
            finish();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /** Retrieve the current instance state */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Snapshots one QueryInfo per current row, in row order, into a fresh AttributeList. A row
        // count of 0 stores an empty list. onCreate hands the stored list to a new Controller, so
        // a restored screen rebuilds from these rows rather than from the intent.
        int rowCount = getController().queryInt(ApiCommand.Connection_GetRowCount);
        AttributeList attributeList = new AttributeList();
        attributeList.attributes = new ArrayList<QueryInfo>();

        for (int i = 0; i < rowCount; ++i) {
            attributeList.attributes.add(getQueryInfo(i));
        }

        outState.putSerializable("connect_params", attributeList);
    }

	// implements ResultCallback

	public void onResult(int result, Map attributes) {
		// Any result, whatever its code or attributes, just rebinds the list.
		adapter.notifyDataSetChanged();
	}

    /*
     * private classes
     */

    class ConnectRowAdapter extends BaseAdapter {
        public int getCount() {
            // Returns 0 while the controller is not active, otherwise its current row count.
            // getView compares against this count to find the last row.
            return getController().isActive()
                    ? getController().queryInt(ApiCommand.Connection_GetRowCount)
                    : 0;
        }

        public Object getItem(int position) {
            // Rows are fetched by position inside getView, so no item object is kept here.
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled container is reused as is. A new one is the inflated row wrapped by
            // RowBinder with a divider, and every findViewById below searches that wrapper.
            View container = convertView != null ?
                    convertView : RowBinder.wrapWithDivider(getLayoutInflater().inflate(R.layout.connect_row, null));

            // Each bind fetches the row afresh from the controller by position, so the view shows
            // the row's current state.
            ConnectionRow row = getController().queryStruct(
                    ApiCommand.Connection_GetRow,
                    ConnectionRow.class,
                    position);

            TextView nowView = container.findViewById(R.id.now);
            TextView valueView = container.findViewById(R.id.eta_value);
            TextView unitsView = container.findViewById(R.id.eta_units);
            TextView waitView = container.findViewById(R.id.eta_wait);

            // Row colours carry no alpha byte, and OR-ing 0xff000000 makes them opaque. For
            // example, 0x3366cc becomes 0xff3366cc.
            nowView.setTextColor(0xff000000 | row.etaColour);
            unitsView.setTextColor(0xff000000 | row.etaColour);
            valueView.setTextColor(0xff000000 | row.etaColour);
            waitView.setTextColor(0xff000000 | row.etaColour);

            // Which ETA strings are non-empty picks one of four layouts: value only; value and
            // units; value, units and wait; anything else clears all four views. For example,
            // value "5", units "min" and an empty wait take the second branch. Units without a
            // value fall to the last branch.
            if (row.etaValue.length() > 0 && row.etaUnits.length() == 0 && row.etaWait.length() == 0) {
                // show row.etaValue 
                nowView.setText(row.etaValue);
                valueView.setText("");
                unitsView.setText("");
                waitView.setText("");
            } else
            if (row.etaValue.length() > 0 && row.etaUnits.length() > 0 && row.etaWait.length() == 0) {
                // show row.etaUnits, row.etaValue 
                nowView.setText("");
                valueView.setText(row.etaValue);
                unitsView.setText(row.etaUnits);
                waitView.setText("");
            } else
            if (row.etaValue.length() > 0 && row.etaUnits.length() > 0 && row.etaWait.length() > 0) {
                // show row.etaValue, row.etaUnits and row.etaWait
                nowView.setText("");
                valueView.setText(row.etaValue);
                unitsView.setText("");
                // In the full case, units and wait stack on two lines in the wait view, and the
                // units view stays empty.
                waitView.setText(row.etaUnits + "\n" + row.etaWait);
            } else {
                // hide all
                nowView.setText("");
                valueView.setText("");
                unitsView.setText("");
                waitView.setText("");
            }

            View margin = container.findViewById(R.id.margin);
            margin.setBackgroundColor(0xff000000 | row.colour);

            // Until a width is cached, each bind tries the margin's measured width. While it is
            // still 0, a redraw is posted so a later bind can read it.
            if (marginWidth == 0) {
                marginWidth = margin.getMeasuredWidth();
                if (marginWidth == 0) {
                    // Apparently the initial margin view doesn't have a measured width yet, so trigger update.
                    new Handler().post(() -> adapter.notifyDataSetChanged());
                }
            }

            ((TextView)container.findViewById(R.id.src_name)).setText(row.srcName);
            ((TextView)container.findViewById(R.id.dst_name)).setText(row.dstName);

            TextView lineView = container.findViewById(R.id.line);
            // An empty line name collapses the view with GONE, so it takes no space.
            if (row.lineName.length() > 0) {
                lineView.setVisibility(View.VISIBLE);
                lineView.setText(row.lineName);
            } else {
                lineView.setVisibility(View.GONE);
            }

            ((TextView)container.findViewById(R.id.src_time)).setText(row.srcTime);
            ((TextView)container.findViewById(R.id.dst_time)).setText(row.dstTime);

            View delay = container.findViewById(R.id.delay);
            delay.setBackgroundColor(0xff000000 | row.statusColour);
            // A delay colour (statusColour) of 0 means the row has no delay and hides the marker.
            delay.setVisibility(row.statusColour != 0 ? View.VISIBLE : View.GONE);

            ((TextView)container.findViewById(R.id.desc)).setText(row.description);

            OccupancyView occupancyView = container.findViewById(R.id.occupancy);
            // A negative occupancy hides the indicator. Zero and above are passed to
            // OccupancyView.
            if (row.occupancy >= 0) {
                occupancyView.setOccupancy(row.occupancy);
                occupancyView.setVisibility(View.VISIBLE);
            } else {
                occupancyView.setVisibility(View.GONE);
            }

            View accessibleView = container.findViewById(R.id.accessible);
            // The accessibility icon needs both the remote flag and the row's own flag. The remote
            // flag is read on every bind.
            boolean showAccessibility = RemoteConfig.getBoolean("showAccessibility");
            if (showAccessibility && row.accessible) {
                accessibleView.setVisibility(View.VISIBLE);
            } else {
                accessibleView.setVisibility(View.GONE);
            }

            // Listeners and position tags are set on every bind, because a recycled row would
            // otherwise keep the tag of the row it last showed.
            ImageButton prevButton = container.findViewById(R.id.prev);
            prevButton.setOnClickListener(ConnectActivity.this);
            prevButton.setTag(position);

            ImageButton nextButton = container.findViewById(R.id.next);
            nextButton.setOnClickListener(ConnectActivity.this);
            nextButton.setTag(position);

            ImageButton alertButton = container.findViewById(R.id.alert);
            alertButton.setOnClickListener(ConnectActivity.this);
            alertButton.setTag(position);
            if (row.alert) {
            	alertButton.setVisibility(View.VISIBLE);
				// Only a visible alert button has its touch area grown within the row container by
				// RowBinder.
				RowBinder.postTouchAreaExpansion((ViewGroup) container, alertButton, 20);
            } else {
            	alertButton.setVisibility(View.GONE);
            }

            View alarm = container.findViewById(R.id.alarm);
            // INVISIBLE rather than GONE keeps the alarm's space, so rows with and without an
            // alarm lay out alike.
            alarm.setVisibility(row.alarm ? View.VISIBLE : View.INVISIBLE);

            // The last row's divider gets margin 0. Every other row is inset by marginWidth plus
            // DisplayScale.dp(10).
            if (position == getCount() - 1) {
                RowBinder.setDividerMargin(container, 0);
            } else {
                // Until marginWidth is known, the margin is set to Integer.MAX_VALUE. The redraw
                // posted above rebinds the row once a width has been measured.
                if (marginWidth != 0) {
                    RowBinder.setDividerMargin(container, marginWidth + (int)DisplayScale.dp(10));
                } else {
                    // Margin width not measured yet
                    RowBinder.setDividerMargin(container, Integer.MAX_VALUE);
                }
            }

            return container;
        }
    }
}
