/*
 * Edits a folder's name. A Controller for the EditGroup screen is built from the intent's "data"
 * extra, and the name field is filled from the controller on first creation or from saved state
 * after recreation. Done checks that the name is not empty, sends EditGroup_SetName then
 * EditGroup_Save, and finishes with RESULT_OK.
 */
package com.pelvilio.tripview;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Screen;

import java.util.Map;

public class EditFolderActivity extends BaseActivity {
  private TextView nameView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.edit_folder);

    Map data = (Map)getIntent().getSerializableExtra("data");
    Controller controller = new Controller(Screen.EditGroup, data);
    setController(controller);

    String title = getIntent().getStringExtra("title");
    if (title != null) {
      setTitle(title);
    }

    // After recreation the text typed so far wins over the controller's stored name.
    String name = savedInstanceState == null ?
      controller.queryString(ApiCommand.EditGroup_GetName) :
      savedInstanceState.getString("name");
    nameView = findViewById(R.id.name);
    nameView.setText(name);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.done, menu);
    addDoneButton(menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int id = menuItem.getItemId();

    if (id == R.id.done) {
      saveFolder();
      return true;
    }

    return super.onOptionsItemSelected(menuItem);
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
    // The screen closes on resume whenever AppLifecycle reports a trips reset.
    if (AppLifecycle.wasTripsReset()) {
      finish();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Keeps unsaved text across recreation; onCreate reads it back under the same key.
    outState.putString("name", nameView.getText().toString());

    super.onSaveInstanceState(outState);
  }

  public void saveFolder() {
    String name = nameView.getText().toString();
    // Only an empty name is refused; a name of spaces passes this check.
    if (name.length() == 0) {
      TripUtils.showDialog(this, "Invalid name", "Name cannot be empty.");
      return;
    }

    // SetName comes before Save so the saved group carries the new name.
    getController().query(ApiCommand.EditGroup_SetName, name);
    getController().query(ApiCommand.EditGroup_Save);

    setResult(RESULT_OK);
    finish();
  }
}
