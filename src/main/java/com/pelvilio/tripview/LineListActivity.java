/*
 * Edits a caller-supplied list of line directions in place and hands the same object back.
 * onCreate attaches LineAdapter to the list read from the intent, and each row's checkbox listener
 * writes straight into its LineDirOption. The done item returns that list with RESULT_OK and
 * finishes. onResume finishes early when AppLifecycle reports that trips were reset.
 */
package com.pelvilio.tripview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.LineDirOption;

import java.io.Serializable;
import java.util.List;

/**
 * Lets the user toggle each LineDirOption's active flag and returns the edited list on done.
 */
public class LineListActivity extends BaseActivity {

	private List<LineDirOption> lineDirs;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_list);
		// The "data" extra must hold a List of LineDirOption. The adapter reads its size without a null
		// check.
		lineDirs = (List<LineDirOption>) getIntent().getSerializableExtra("data");
		listView = findViewById(android.R.id.list);
		listView.setAdapter(new LineAdapter());
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0x00000000);
		listView.setScrollingCacheEnabled(false);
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
		switch (item.getItemId()) {
		case R.id.done:
			Intent intent = new Intent();
			// The cast holds because the list came from getSerializableExtra; the caller gets the
			// mutated objects back.
			intent.putExtra("data", (Serializable) lineDirs);
			// Passes the caller's "context" value back with the result, or 0 if the caller sent
			// none.
			intent.putExtra("context", getIntent().getIntExtra("context", 0));
			setResult(RESULT_OK, intent);
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	class LineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lineDirs.size();
		}

		@Override
		public Object getItem(int position) {
			return lineDirs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable IDs of their own, so the position serves as the ID.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				final LayoutInflater factory = getLayoutInflater();
				View row = factory.inflate(R.layout.line_row, null);
				// Only freshly inflated rows are wrapped; recycled rows arrive already wrapped.
				v = RowBinder.wrapWithDivider(row);
			}
			// The last row gets no divider margin and every other row gets 30dp, for example 60 px
			// at scale 2.
			RowBinder.setDividerMargin(v, position == getCount() - 1 ? 0 : (int) DisplayScale.dp(30));
			final LineDirOption lineDir = lineDirs.get(position);
			((TextView) v.findViewById(R.id.name)).setText(lineDir.lineName);
			((TextView) v.findViewById(R.id.desc)).setText(lineDir.description);
			((TextView) v.findViewById(R.id.summary)).setText(lineDir.summary);
			// colour is used as an RGB value, and the alpha is forced opaque.
			v.findViewById(R.id.margin).setBackgroundColor(0xFF000000 | lineDir.colour);
			CheckBox checkBox = v.findViewById(R.id.checkbox);
			// Clearing the listener first keeps a recycled row's old listener from writing this
			// state into another LineDirOption.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(lineDir.active);
			// The lambda captures this call's lineDir, so each listener updates only the item that
			// is currently bound.
			checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
				lineDir.active = isChecked;
			});
			return v;
		}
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
		// Finishing here without setResult leaves the caller with the default RESULT_CANCELED.
		if (AppLifecycle.wasTripsReset())
			finish();
	}
}
