/*
 * Lets the user drag the main screen's rows into a new order. onCreate builds a Controller for
 * Screen.Main, scoped by the group id from the launching intent. The adapter asks that controller
 * for the row count and for each row on every call and keeps no copy. DragListView reports drag
 * start, drag end and moves. A move is sent to the controller as Main_MoveRow, and any controller
 * result, like a drag start or end, calls notifyDataSetChanged so the list is redrawn from fresh
 * queries.
 */
package com.pelvilio.tripview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.FolderInfo;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.GroupRecord;
import com.pelvilio.tv.ItemGroupKind;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.ResultCallback;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.TripDetails;

import java.util.HashMap;
import java.util.Map;

public class ReorderActivity extends BaseActivity implements DragListView.DragListener, ResultCallback
{
   private DragListView list;
   private ReorderAdapter adapter;
   /**
    * Set while a drag is in progress; getView hides the row whose id equals it, and null shows
    * every row.
    */
   private String draggedId;
   
   /** Adapter listing the rows of the main screen. */
   class ReorderAdapter extends BaseAdapter
   {
      @Override
      public int getCount()
      {
         return getController().queryInt(ApiCommand.Main_GetRowCount);
      }

      @Override
      public Object getItem(int position)
      {
         // Each call queries the controller again; the GroupRecord is read first only to choose
         // which concrete type to fill from the same map.
         Map data = (Map)getController().query(ApiCommand.Main_GetRow, position);
         GroupRecord gr = new GroupRecord();
         gr.read(data);
         
         if(gr.group == ItemGroupKind.Trip)
         {
            TripDetails trip = new TripDetails();
            trip.read(data);
            return trip;
         }
         else
         {
            FolderInfo folder = new FolderInfo();
            folder.read(data);
            return folder;
         }
      }

      @Override
      public long getItemId(int position)
      {
         // Ids are plain positions, so an item's id changes when rows move.
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         Object row = getItem(position);
         View view = null;
         // Marks the last row so RowBinder gives it a full-width divider.
         boolean last = position == getCount() - 1;
         String item_id;
         
         if(row instanceof TripDetails)
         {
            TripDetails trip = (TripDetails)row;
            
            item_id = trip.id;
            // Passing null makes RowBinder inflate a new row on every call, so convertView is
            // never reused.
            view = RowBinder.bindTripRow(ReorderActivity.this, trip, null, last);
         }
         else if(row instanceof FolderInfo)
         {
            FolderInfo folder = (FolderInfo)row;
            item_id = folder.id;
            view = RowBinder.bindFolderRow(ReorderActivity.this, folder, null, last);
         }
         else return null;

         View dragIcon = view.findViewById(R.id.grip);
         if(dragIcon != null) dragIcon.setVisibility(View.VISIBLE);
         
         if(item_id.equals(draggedId)) // Don't show the row being dragged
         {
            view.setVisibility(View.GONE);
         }
         
         return view;
      }
   }
   
   private String getRowId(int row)
   {
      // Reads only the GroupRecord part of the row and returns its label, which getView then
      // compares with row ids.
      GroupRecord record = getController().queryStruct(ApiCommand.Main_GetRow, GroupRecord.class, new Object[]{row});
      return record.label;
   }
   
   private String getGroupId()
   {
      String id = getIntent().getStringExtra("trip_item_id");
      // A missing extra becomes "" so the params map never holds null.
      return id == null ? "" : id;
   }

   @Override
   public void onDragStarted(int position)
   {
      draggedId = getRowId(position);
      adapter.notifyDataSetChanged();
   }

   @Override
   public void onDragEnded()
   {
      draggedId = null;
      adapter.notifyDataSetChanged();
   }

   @Override
   protected void onCreate(Bundle state)
   {
      super.onCreate(state);
      setContentView(R.layout.reorder_view);
      
      Map params = new HashMap();
      params.put("groupId", getGroupId());

      Controller controller = new Controller(Screen.Main, params);
      controller.setListener(this);
      setController(controller);
      
      list = findViewById(R.id.list);
      adapter = new ReorderAdapter();
      list.setAdapter(adapter);
      list.setDividerHeight(0);
      list.setVerticalFadingEdgeEnabled(false);
      list.setDragListener(this);
   }
   
   @Override
   protected void onPause()
   {
      super.onPause();
      AppLifecycle.onActivityPaused(this);
   }
   
   @Override
   protected void onResume()
   {
      super.onResume();
      AppLifecycle.onActivityResumed(this);
      if(AppLifecycle.wasTripsReset()) finish();
   }

   @Override
   public void onItemMoved(int from, int to)
   {
      // The list is not refreshed here; it is redrawn when the controller reports back through
      // onResult.
      getController().query(ApiCommand.Main_MoveRow, from, to);
   }

   @Override
   public void onResult(int type, Map args)
   {
      // Any result type triggers a redraw, and because the adapter caches nothing, every visible
      // row is queried again.
      adapter.notifyDataSetChanged();
   }
}
