/*
 * Shows routes in an order set by a sort key that pads short numeric route numbers, with a text
 * filter and fast-scroll sections. The constructor copies the entries into a master list, sorts it
 * once and fills the adapter from it. setFilter refills the adapter from that master list in the
 * same order. After every such change the section index is rebuilt, because it maps adapter
 * positions. getView stores each item's id in the row's tag, and the click listener passes that
 * tag to the MessageListener if one is set.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.RouteEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists routes sorted by padded route number, with filtering and fast-scroll sections.
 */
public class RouteListView extends ListView implements Filterable {
    private RouteAdapter adapter;
    private MessageListener listener;
    /**
     * Master list, sorted once; the adapter holds only the items that currently pass the filter.
     */
    private ArrayList<RouteItem> items=new ArrayList<>();
    private StringRuns sectionIndex;
    public RouteListView(Context context, List<RouteEntry> list) {
        super(context);

        // The route's lineDir becomes the item id.
        for(RouteEntry item : list)
            items.add(new RouteItem(item.lineDir, item.routeNumber, item.description));
        Collections.sort(items);

        adapter=new RouteAdapter();
        for(RouteItem item : items)
            adapter.add(item);
        rebuildSectionIndex();

        setFastScrollEnabled(true);
        setAdapter(adapter);
        setFadingEdgeLength(0);
        setOnItemClickListener((adapterView, view, i, l) -> {
            String id = (String) view.getTag();
            if (listener != null)
                listener.onMessage(id);
        });
    }

    public MessageListener getListener() {
        return listener;
    }

    @Override
    public void setFilter(String filter) {
        adapter.clear();
        // The query is lowercased once here and then passed to matchesQuery for every item.
        String lower=filter.toLowerCase();
        for(RouteItem item : items) {
            if(item.matchesQuery(lower))
                adapter.add(item);
        }
        // Without this rebuild the fast-scroll sections would still point at positions from the
        // previous filter.
        rebuildSectionIndex();
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    private class RouteItem extends SearchableItem implements Comparable<RouteItem> {
        private String sortKey;
        private String routeNumber, description;
        public RouteItem(String id, String routeNumber, String description) {
            super(id, routeNumber + " " + description);
            this.routeNumber = routeNumber;
            this.description = description;

            // Route numbers with one or two leading digits are padded to three so they sort
            // numerically as strings: "5" becomes "005 " plus the id and "42" becomes "042 " plus
            // the id, so 5 comes before 42, whereas unpadded "5" sorts after "42". Numbers with
            // three or more leading digits, or none as in "T1", stay unchanged, and the id after
            // the space breaks ties between equal numbers.
            int digits=countLeadingDigits(this.routeNumber);
            if(digits==1) {
                this.sortKey = "00" + this.routeNumber + " " + id;
            } else if(digits==2) {
                this.sortKey = "0" + this.routeNumber + " " + id;
            } else {
                this.sortKey = this.routeNumber + " " + id;
            }
        }

        private int countLeadingDigits(String string) {
            // Counts only up to the first non-digit, so "12A" gives 2 and an empty string gives 0.
            int digits=0;
            for(int i=0; i<string.length(); i++) {
                if(string.charAt(i)<'0' || string.charAt(i)>'9')
                    break;
                digits++;
            }
            return digits;
        }

        @Override
        public int compareTo(RouteItem o) {
            return sortKey.compareTo(o.sortKey);
        }

        public String getDescription() {
            return description;
        }

        public String getRouteNumber() {
            return routeNumber;
        }

        public String getSortKey() {
            return sortKey;
        }
    }

    private void rebuildSectionIndex() {
        // A section is the first character of the sort key, so all padded one- and two-digit
        // routes fall under "0" while "123" falls under "1".
        sectionIndex=new StringRuns(adapter.getCount(), (index) -> adapter.getItem(index).getSortKey().substring(0, 1));
    }

    class RouteAdapter extends ArrayAdapter<RouteItem> implements SectionIndexer {
        public RouteAdapter() {
            super(RouteListView.this.getContext(), 0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object[] getSections() {
            return sectionIndex.getItems();
        }

        @Override
        public int getPositionForSection(int section) {
            return sectionIndex.groupStart(section);
        }

        @Override
        public int getSectionForPosition(int position) {
            return sectionIndex.groupOf(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; both texts and the tag are set again below so a reused view shows
            // no stale data.
            if(convertView==null) {
                LayoutInflater inflater=LayoutInflater.from(getContext());
                convertView=inflater.inflate(R.layout.route_row, parent, false);
            }
            RouteItem item=getItem(position);
            ((TextView)convertView.findViewById(R.id.route_code)).setText(item.getRouteNumber());
            ((TextView)convertView.findViewById(R.id.route_desc)).setText(item.getDescription());
            // The item click listener reads this tag as the route id.
            convertView.setTag(item.getId());
            return convertView;
        }
    }
}
