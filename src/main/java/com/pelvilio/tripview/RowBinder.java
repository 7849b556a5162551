/*
 * Fills list rows for trips and folders. Each bind method either inflates a new layout and wraps
 * it with wrapWithDivider, or reuses the row it is given. A reused row must be such a wrapper,
 * because setDividerMargin takes the divider as child 1. The divider is inset 30 dp for ordinary
 * rows and 0 for the last row. Each bind sets the texts, colours and visibilities of the views it
 * uses every time, so a reused row keeps none of those from an earlier bind.
 */
package com.pelvilio.tripview;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.FolderInfo;
import com.pelvilio.tv.IndexRecord;
import com.pelvilio.tv.TripDetails;

/** Static methods for populating folder and trip row views. */
public class RowBinder
{
   public static View bindTripRow(Activity context, TripDetails trip, View currentRow, boolean last)
   {
       View rowView;
      
       if(currentRow == null)
       {
           LayoutInflater inflater = context.getLayoutInflater();
           View trip_row = inflater.inflate(R.layout.trip_row, null);
           rowView = wrapWithDivider(trip_row);
       }
       else
       {
           rowView = currentRow;   
       }
      
       // A last row gets margin 0, so its divider spans the full width.
       setDividerMargin(rowView, (int)DisplayScale.dp(last ? 0 : 30));
      
       TextView tview = (TextView)rowView.findViewById(R.id.src_name);
       TextView dest_name = (TextView)rowView.findViewById(R.id.dst_name);
       TextView src_street = (TextView)rowView.findViewById(R.id.src_street);

       tview.setText(trip.origin);
      
       // For the literal destination "All Destinations", src_street shows originStreet if
       // non-empty, otherwise the destination, and dst_name is hidden.
       if(trip.destination.equals("All Destinations"))
       {
         src_street.setText(trip.originStreet.length() > 0 ? trip.originStreet : trip.destination);
         src_street.setVisibility(View.VISIBLE);
         dest_name.setVisibility(View.GONE);
      }
      else
      {
         dest_name.setText(trip.destination);
         dest_name.setVisibility(View.VISIBLE);
         src_street.setVisibility(View.GONE);
      }

       tview = (TextView)rowView.findViewById(R.id.desc);
       tview.setText(trip.lines);
      
       // OR-ing in full alpha makes colour an opaque 24-bit colour, e.g. 0x00FF00 becomes
       // 0xFF00FF00.
       rowView.findViewById(R.id.margin).setBackgroundColor(0xFF000000 | trip.colour);
       View alarmIcon = rowView.findViewById(R.id.alarm);
      
       // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift between
       // rows with and without an alarm.
       alarmIcon.setVisibility(trip.hasAlarm ? View.VISIBLE : View.INVISIBLE);
      
       return rowView;
   }
   
   public static View bindFolderRow(Activity context, FolderInfo folder, View currentRow, boolean last)
   {
      View rowView;
      
      if(currentRow == null)
      {
         LayoutInflater inflater = context.getLayoutInflater();
         View folder_row = inflater.inflate(R.layout.folder_row, null);
         rowView = wrapWithDivider(folder_row);
      }
      else
      {
         rowView = currentRow;
      }
      
      setDividerMargin(rowView, (int)DisplayScale.dp(last ? 0 : 30));

      TextView tview = (TextView)rowView.findViewById(R.id.name);
      tview.setText(folder.name);

      // Folders use a fixed opaque grey bar, where trips use their own colour.
      rowView.findViewById(R.id.margin).setBackgroundColor(0xFF808080);
      
      View empty_text_view = rowView.findViewById(R.id.empty_text);
      empty_text_view.setVisibility(folder.entries.size() == 0 ? View.VISIBLE : View.GONE);
      
      Resources r = context.getResources();
      // scaledDensity also follows the user's font size setting, so swatches grow with text; at
      // 2.0 a swatch is 40 px square and a spacer 20 px wide.
      float density = r.getDisplayMetrics().scaledDensity;
      
      ViewGroup colorIcons = (ViewGroup)rowView.findViewById(R.id.decorations);
      // Cleared first so a reused row does not pile up swatches from earlier binds.
      colorIcons.removeAllViews();
      
      for(IndexRecord entry : folder.entries) // Colour swatch and spacer for each entry
      {
         View swatch = new View(context);
         int iconSize = (int)(20 * density);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
         swatch.setLayoutParams(params);
         // Full alpha is OR-ed in as for trip colours, so the low 24 bits of index give an opaque
         // swatch colour.
         swatch.setBackgroundColor(0xff000000 | entry.index);
         colorIcons.addView(swatch);

         View spacer = new View(context);
         params = new LinearLayout.LayoutParams((int)(10 * density), iconSize);
         spacer.setLayoutParams(params);
         colorIcons.addView(spacer);
      } 

      View alarmIcon = rowView.findViewById(R.id.alarm);
      alarmIcon.setVisibility(folder.hasAlarm ? View.VISIBLE : View.INVISIBLE);
      return rowView;
   }
   
   public static View wrapWithDivider(View row)
   {
      // One pixel high and full width, pinned to the bottom of the frame on top of the row.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
      params.gravity = Gravity.BOTTOM;
      View div = new View(row.getContext());
      Resources r = row.getContext().getResources();
      div.setBackgroundColor(r.getColor(R.color.list_divider));
      div.setLayoutParams(params);
      div.setId(R.id.div);

      FrameLayout layout = new FrameLayout(row.getContext());
      // Order matters: the row is child 0 and the divider child 1, which setDividerMargin relies
      // on.
      layout.addView(row);
      layout.addView(div);
      
      return layout;
   }
   
   /** Sets the left margin of the divider view inside the row container. */
   public static void setDividerMargin(View view, int margin)
   {
      ViewGroup container = (ViewGroup)view;
      View div = container.getChildAt(1);
      FrameLayout.LayoutParams divLayout = (FrameLayout.LayoutParams)div.getLayoutParams();
      divLayout.leftMargin = margin;
      div.setLayoutParams(divLayout);
   }
   
   public static void postTouchAreaExpansion(ViewGroup root, View row, int touchSlop)
   {
      // The expander is posted to the root's message queue, so it runs later on the UI thread
      // instead of during this call.
      root.post(new TouchAreaExpander(row, root, touchSlop));
   }
}
