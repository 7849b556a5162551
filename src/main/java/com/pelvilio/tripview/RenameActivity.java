package com.pelvilio.tripview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.RenameInfo;

/** "Rename an item" dialog code. */
public class RenameActivity extends BaseActivity
{
   private RenameInfo entry;
   private EditText srcEdit, dstEdit;
   
   /**
    * Returns the edited RenameInfo to the caller under "data". Leaving any other way sets no
    * result.
    */
   private void saveAndFinish()
   {
      // Save updated entry
      copyEditsToEntry();
      Intent i = new Intent();
      i.putExtra("data", entry);
      setResult(RESULT_OK, i);
      finish();
   }
   
   /**
    * Empty fields are stored as empty strings.
    */
   private void copyEditsToEntry()
   {
      entry.srcName = srcEdit.getText().toString();
      entry.dstName = dstEdit.getText().toString();
   }
   
   @Override
   public void onCreate(Bundle state)
   {
      super.onCreate(state);
      
      setContentView(R.layout.rename);
      
      // Get entry from saved state or parent activity
      entry = (RenameInfo)(state == null ? getIntent().getSerializableExtra("data") : state.getSerializable("data"));
      
      srcEdit = findViewById(R.id.src_name);
      // Hints show the original names while the fields hold the custom values.
      srcEdit.setHint(entry.srcOriginalName);
      srcEdit.setText(entry.srcName);
      
      dstEdit = findViewById(R.id.dst_name);
      dstEdit.setHint(entry.dstOriginalName);
      dstEdit.setText(entry.dstName);
      
      if(entry.dstOriginalName.length() == 0) // No destination - only a name is edited
      {
         TextView dst_label = findViewById(R.id.dst_label);
         TextView src_label = findViewById(R.id.src_label);
         TextView title_label = findViewById(R.id.title);
         title_label.setVisibility(View.GONE);
         src_label.setText("Name:");
         dst_label.setVisibility(View.GONE);
         dstEdit.setVisibility(View.GONE);
      }
   }
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      super.onCreateOptionsMenu(menu);
      
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.done, menu);
      addDoneButton(menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // Only the done item saves. Everything else falls through to the base handling.
      if(item.getItemId() != R.id.done)
         return super.onOptionsItemSelected(item);
         
      saveAndFinish();
      return true;
   }
   
   @Override
   public void onPause()
   {
      super.onPause();
      AppLifecycle.onActivityPaused(this);
   }
   
   @Override
   public void onResume()
   {
      super.onResume();
      AppLifecycle.onActivityResumed(this);
      if(AppLifecycle.wasTripsReset()) finish();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // Edits are copied first so the saved RenameInfo holds what is on screen.
      copyEditsToEntry();
      outState.putSerializable("data", entry);
   }
}
