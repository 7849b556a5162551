/*
 * Shows routes grouped under section headers. Headers and routes share one list of RouteListItem
 * rows and are told apart by a null id. The constructor builds that full list once; setFilter
 * copies the matching rows and their headers into the adapter, which is what the ListView shows. A
 * click on a route row passes its id, taken from the view tag, to the MessageListener.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.RouteEntry;

import java.util.ArrayList;
import java.util.List;

/** Route list containing section headers and route entries. Supports fast scrolling
 * and filtering. */
public class LongLineListView extends ListView implements Filterable
{
   /**
    * Builds one flat row list: a header row (null id) whenever the section differs from the
    * previous route's, then one route row per route. An empty list gives no rows.
    */
   public LongLineListView(Context context, List<RouteEntry> routes)
   {
      // Field initialisers, including the adapter, run after super returns and before the next
      // line, so the adapter exists and can read the view's context.
      super(context);

      String section = null;
      rows = new ArrayList<RouteListItem>();

      for(RouteEntry route : routes)
      {
         // The first route always gets a header. A route with a null section gets a new header
         // every time, because section stays null.
         if(section == null || !section.equals(route.section))
            rows.add(new RouteListItem(null, route.section, null));

         // A route row's id is its lineDir. Its search text is the route number plus the
         // description, but only the description is displayed.
         rows.add(new RouteListItem(route.lineDir, route.routeNumber, route.description));
         // Each route is compared with the previous route's section, so routes must arrive already
         // grouped; a section that reappears after another gets a second header.
         section = route.section;
      }

      // The adapter starts unfiltered, holding every row; setFilter later rebuilds it from rows.
      for(RouteListItem row : rows)
      {
         adapter.add(row);
      }

      setAdapter(adapter);
      setFastScrollEnabled(true);
      setFadingEdgeLength(0);
      
      setOnItemClickListener( (parent, view, pos, id) ->
      {
         // getView sets a tag only on route rows, so a header click passes whatever tag its view
         // holds rather than a route id.
         String routeId = (String)view.getTag();

         // With no listener set, clicks are ignored.
         if(listener != null)
            listener.onMessage(routeId);
      });
   }

   public MessageListener getListener()
   {
      return listener;
   }

   @Override
   public void setFilter(String query)
   {
      // Rebuilds the visible rows from the full list. A header is added only just before its first
      // matching route, so groups with no match disappear. A null query throws.
      adapter.clear();
      // Lowercased once here, so every matchesQuery call gets the same lowercase text.
      query = query.toLowerCase();
      // Holds the header of the group being scanned until that group's first match is added.
      RouteListItem lastHeader = null;

      for(RouteListItem item : rows)
      {
         if(item.isHeader())
         {
            lastHeader = item;
            continue;
         }

         if(item.matchesQuery(query))
         {
            if(lastHeader != null)
            {
               adapter.add(lastHeader);
               // Cleared so the header is added once per group, not before every match.
               lastHeader = null;
            }

            adapter.add(item);
         }
      }
   }

   public void setListener(MessageListener listener)
   {
      this.listener = listener;
   }

   /**
    * The full, unfiltered rows in display order; setFilter reads this list and never changes it.
    */
   private ArrayList<RouteListItem> rows;
   private RouteRowAdapter adapter = new RouteRowAdapter();
   private MessageListener listener;

   private class RouteListItem extends SearchableItem
   {
      public RouteListItem(String id, String primary, String secondary)
      {
         // Search text joins primary and secondary with a space, e.g. "Central" and "Express" give
         // "Central Express". A null part becomes the text "null".
         super(id, primary + ' ' + secondary);
         primaryText = primary;
         secondaryText = secondary;
      }

      public String getSecondaryText()
      {
         return secondaryText;
      }

      public String getPrimaryText()
      {
         return primaryText;
      }

      public boolean isHeader()
      {
         // A null id is the only header marker, so route rows must never get a null id.
         return getId() == null;
      }

      private String primaryText, secondaryText;
   }
   
   class RouteRowAdapter extends ArrayAdapter<RouteListItem>
   {
      public RouteRowAdapter()
      {
         // Resource 0, because getView below inflates its own layouts.
         super(LongLineListView.this.getContext(), 0);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         // position indexes the filtered adapter, not rows.
         RouteListItem row = getItem(position);
         TextView view = null;
         int id, layoutId;

         if(row.isHeader())
         {
            // Headers use suburb_row and routes use ferry_line_row; the id checked below tells
            // which kind a recycled view is.
            id = R.id.suburb_row;
            layoutId = R.layout.suburb_row;
         }
         else
         {
            id = R.id.street_row;
            layoutId = R.layout.ferry_line_row;
         }

         // Header and route rows use different layouts, so a recycled view is reused only if its
         // id matches the kind needed here.
         if(convertView != null && convertView.getId() == id)
         {
            view = (TextView)convertView;
         }
         else
         {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied.
            view = (TextView)inflater.inflate(layoutId, null);
         }

         if(row.isHeader())
            view.setText(row.getPrimaryText());
         else
         {
             // Route rows show only the secondary text. The tag carries the id read by the click
             // listener.
             view.setText(row.getSecondaryText());
             view.setTag(row.getId());
         }

         return view;
      }

      @Override
      public long getItemId(int position)
      {
         // Ids are positions, so they change whenever the filter changes.
         return position;
      }
   }
}
