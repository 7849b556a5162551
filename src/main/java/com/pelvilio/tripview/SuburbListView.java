/*
 * Scrollable list of location sections and their streets, built from a Controller. buildRows
 * flattens the controller's section info into one list of section headers and StreetRef index
 * pairs. Street details are fetched by those indices only when a row is drawn. setFilter passes
 * the filter to the controller and rebuilds the list. Clicking a street row sends that row's id
 * tag to the current MessageListener.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.ItemRecord;
import com.pelvilio.tv.LocationSections;
import com.pelvilio.tv.LocationSection;

import java.util.ArrayList;
import java.util.List;

public class SuburbListView extends ListView
		implements
			Filterable,
			FilterableView {
	class RowAdapter extends BaseAdapter {
		public RowAdapter() {
		}
		
		public View bindSuburb(LocationSection suburb, View container) {
			if (container == null)
				container = LayoutInflater.from(getContext()).inflate(R.layout.suburb_row, null);
			
			TextView suburbName = (TextView)container.findViewById(R.id.suburb_row);
			suburbName.setText(suburb.label);

			return container;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep recycled section rows and street rows apart, so bindSuburb and
			// bindStreet each receive a convertView inflated from their own layout.
			return rows.get(position) instanceof StreetRef ? 0 : 1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Object object = getItem(position);

			if (object instanceof LocationSection) {
				return bindSuburb((LocationSection) object, convertView);
			} else {
				StreetRef streetRef = (StreetRef) object;
				ItemRecord street = controller.queryStruct(
						ApiCommand.Location_GetLocationBySection,
						ItemRecord.class,
						streetRef.section, streetRef.row);

				return bindStreet(street, convertView);
			}
		}

		@Override
		public boolean isEnabled(int position) {
			// Section headers are disabled, so only street rows, which carry an id tag, reach the
			// click listener.
			return rows.get(position) instanceof StreetRef;
		}
		
		
		public View bindStreet(ItemRecord item, View container) {
			if (container == null) {
				container = LayoutInflater.from(getContext()).inflate(R.layout.street_row, null);
			}
			
			TextView name = (TextView)container.findViewById(R.id.street_name);
			name.setText(item.name);

			TextView id = (TextView)container.findViewById(R.id.stop_id);
			if (item.showId) {
				id.setText(item.id);
				id.setVisibility(View.VISIBLE);
			} else {
				id.setVisibility(View.GONE);
			}

			// This tag is what the click listener forwards to the MessageListener.
			container.setTag(item.id);

			return container;
		}
	}

	/**
	 * Holds a section index into the controller's section list and a row index within that
	 * section, which is the pair Location_GetLocationBySection is queried with.
	 */
	private static class StreetRef {
		int section;
		int row;
	}

	// member variables

	private RowAdapter adapter;
	private Controller controller;
	private MessageListener listener;
	/**
	 * LocationSection headers and StreetRef entries mixed in display order. buildRows replaces it
	 * with a new list.
	 */
	private List rows;

	// constructors

	public SuburbListView(Context context, Controller controller) {
		super(context);

		this.controller = controller;

		buildRows();

		adapter = new RowAdapter();
		setAdapter(adapter);
		setFastScrollEnabled(true);
		
		// Disable fading edges.
		setFadingEdgeLength(0);
		
		setOnItemClickListener((parent, view, position, id) -> {
			String tag = (String) view.getTag();
			// Reads the field once into a local, so the null check and the call use the same
			// listener.
			MessageListener current = listener;

			if (current != null) {
				current.onMessage(tag);
			}
		});
	}

	// public implementation

	public MessageListener getListener() {
		return listener;
	}

	// implements Filterable and FilterableView
	
	public void onDestroy() {
		// Call this last. setFilter, buildRows and street binding all query the controller that is
		// released here.
		controller.destroy();
		controller = null;
	}

	public void onPause() {}

	public void onResume() {}

	public void setFilter(String filter) {
		// The controller applies the filter first. Rows are then rebuilt from its new section info
		// before the list is told to redraw.
		controller.query(ApiCommand.Location_SetFilter, filter);
		buildRows();
		adapter.notifyDataSetChanged();
	}

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	/*
	 * private stuff
	 */

	private void buildRows() {
		long startTime = System.currentTimeMillis();

		rows = new ArrayList();
		LocationSections structure = controller.queryStruct(
				ApiCommand.Location_GetSectionInfo,
				LocationSections.class);

		for (int i = 0; i < structure.items.size(); ++i) {
			LocationSection suburb = structure.items.get(i);
			
			// A section labelled "*" adds no header, so its streets appear without one. For
			// example, "*" with 2 streets followed by "A" with 1 gives ref(0,0), ref(0,1), A,
			// ref(1,0).
			if (!suburb.label.equals("*")) 
				rows.add(suburb);

			// suburb.count is the number of street rows in this section.
			for (int j = 0; j < suburb.count; ++j) {
				StreetRef ref = new StreetRef();
				ref.section = i;
				ref.row = j;
				rows.add(ref);
			}
		}

		TripUtils.log("Built rows in %d msec", System.currentTimeMillis() - startTime);
	}
}
