/*
 * Shows station names, each as a SearchableItem whose id and name are both the name itself. The
 * full list stays in stations; setFilter refills the adapter from it and rebuilds the section
 * index. The adapter's SectionIndexer methods read that index for fast scroll. A click passes the
 * item's id to the MessageListener.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.pelvilio.tripview.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists station names with filtering and fast-scroll sections keyed by first letter.
 */
public class NameListView extends ListView implements Filterable {
    /**
     * Initialised before the constructor body runs, so the loop below can fill it.
     */
    private StationAdapter adapter = new StationAdapter();
    private StringRuns sectionIndex;
    private MessageListener listener;
    private List<SearchableItem> stations = new ArrayList<>();

    public NameListView( Context context, List<String> stations ) {
        super(context);
        for( String station : stations ) {
            // Each name serves as both the id and the display name.
            SearchableItem item = new SearchableItem(station, station);
            this.stations.add(item);
            adapter.add(item);
        }
        // Built before setAdapter, so fast scroll finds an index from the start.
        rebuildSectionIndex();
        setAdapter(adapter);
        setFastScrollEnabled(true);
        setFadingEdgeLength(0);
        setOnItemClickListener(( parent, view, position, id ) -> {
            // With no listener set, the click is dropped.
            if( NameListView.this.listener != null ) {
                NameListView.this.listener.onMessage(adapter.getItem(position).getId());
            }
        });
    }

    public MessageListener getListener() {
        return listener;
    }

    @Override
    public void setFilter( String query ) {
        // Cleared first, so a null query throws on toLowerCase and leaves the adapter empty.
        adapter.clear();
        // matchesQuery always receives the query in lowercase.
        query = query.toLowerCase();
        for( SearchableItem item : stations ) {
            if( item.matchesQuery(query) ) {
                adapter.add(item);
            }
        }
        rebuildSectionIndex();
    }

    public void setListener( MessageListener listener ) {
        this.listener = listener;
    }

    /**
     * Rebuilt whenever the adapter contents change, since fast scroll reads it. Every name must be
     * non-empty, or substring throws.
     */
    private void rebuildSectionIndex() {
        // Keyed by the first character of each row's name, in adapter order; for example,
        // "Ashfield", "Auburn" and "Bondi" give the keys A, A and B.
        sectionIndex = new StringRuns(adapter.getCount(),
                i -> adapter.getItem(i).getName().substring(0, 1));
    }

    class StationAdapter extends ArrayAdapter<SearchableItem> implements SectionIndexer {
        public StationAdapter() {
            // station_row is handed to ArrayAdapter, whose default getView inflates it for each
            // row.
            super(NameListView.this.getContext(), R.layout.station_row);
        }

        @Override
        public int getPositionForSection( int section ) {
            return NameListView.this.sectionIndex.groupStart(section);
        }

        @Override
        public int getSectionForPosition( int position ) {
            return NameListView.this.sectionIndex.groupOf(position);
        }

        @Override
        public Object[] getSections() {
            return NameListView.this.sectionIndex.getItems();
        }

        /**
         * Ids are positions, so they shift after filtering. The click handler reads the item's own
         * id instead.
         */
        @Override
        public long getItemId( int position ) {
            return position;
        }
    }
}
