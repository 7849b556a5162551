/*
 * Shows a fast-scrolling station list whose rows and sections are read from a Controller on demand
 * rather than kept in memory. The adapter asks the controller for the row count and each row by
 * position, and section start positions are summed from the controller's per-section counts.
 * setFilter sends the filter to the controller, rebuilds the sections and makes the adapter
 * reload. A tap sends the row's station id to the MessageListener, and onDestroy destroys the
 * controller.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.ItemRecord;
import com.pelvilio.tv.LocationSections;

public class StationListView extends ListView implements Filterable, FilterableView
{
    private StationAdapter adapter;
    private Controller controller;
    private MessageListener listener;
    /**
     * Rebuilt by loadSections at construction and after each filter change; also the array handed
     * to fast scroll.
     */
    private SectionInfo[] sections;

    /**
     * Fast scroll shows each section through toString, so the label is what appears in the index.
     */
    private static class SectionInfo
    {
        String label;
        int startPosition;

        @Override
        public String toString() {
            return label;
        }
    }

    class StationAdapter extends BaseAdapter implements SectionIndexer
    {
        @Override
        public int getCount() {
            // An inactive controller makes the list show no rows.
            if (controller.isActive())
                return controller.queryInt(ApiCommand.Location_GetCount);
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return controller.queryStruct(ApiCommand.Location_GetLocation, ItemRecord.class, position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // An index past the end uses the last section's start; with no sections the result is
            // 0.
            if (sectionIndex < sections.length)
                return sections[sectionIndex].startPosition;
            if (sections.length > 0)
                return sections[sections.length - 1].startPosition;
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Scans for the first section whose next section starts after the position. With
            // starts 0, 5 and 12, position 7 fails 7 < 5, passes 7 < 12, and returns 1; position
            // 20 falls through to the last section, 2.
            int i;
            for (i = 0; i < sections.length - 1; ++i)
                if (position < sections[i + 1].startPosition)
                    return i;
            return sections.length - 1;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public View getView(int position, View wrappedView, ViewGroup parent) {
            TextView view;
            // Recycled rows are reused; only new rows are inflated.
            if (wrappedView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = (TextView)inflater.inflate(R.layout.station_row, parent, false);
            } else {
                view = (TextView)wrappedView;
            }

            // The row shows station.name, but the tag holds station.id, and the click handler
            // sends the tag.
            ItemRecord station = (ItemRecord)getItem(position);
            view.setText(station.name);
            view.setTag(station.id);

            return view;
        }
    }

    public StationListView(Context context, Controller controller) {
        super(context);
        this.controller = controller;
        adapter = new StationAdapter();

        loadSections();
        setAdapter(adapter);
        setFastScrollEnabled(true);
        setFadingEdgeLength(0);

        this.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // The tag is the station id set in getView, not the displayed name; with no listener
            // the tap does nothing.
            String tag = (String)view.getTag();
            if (listener != null)
                listener.onMessage(tag);
        });
    }

    public MessageListener getListener() {
        return listener;
    }

    @Override
    public void onDestroy() {
        controller.destroy();
    }

    /**
     * Nothing to pause or resume, since rows are fetched from the controller as they are drawn.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setFilter(String filter) {
        controller.query(ApiCommand.Location_SetFilter, filter);
        // Sections are rebuilt before the adapter reloads, so the fast-scroll index matches the
        // filtered rows.
        loadSections();
        adapter.notifyDataSetChanged();
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Start positions are a running sum of the section counts: counts 5, 7 and 3 give starts 0, 5
     * and 12.
     */
    private void loadSections() {
        LocationSections g = controller.queryStruct(ApiCommand.Location_GetSectionInfo, LocationSections.class);
        sections = new SectionInfo[g.items.size()];

        int startPosition = 0;
        for (int i = 0; i < sections.length; ++i) {
            sections[i] = new SectionInfo();
            sections[i].label = g.items.get(i).label;
            sections[i].startPosition = startPosition;
            startPosition += g.items.get(i).count;
        }
    }
}
