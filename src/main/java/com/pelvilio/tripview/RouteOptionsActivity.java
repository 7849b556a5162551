/*
 * Shows one full-width button for each FixedRoute in the intent's "data" extra and returns the
 * route that was tapped. The result carries that route under "data" and echoes the caller's
 * "context" int, or -1 if none was given, so the caller can match the reply to its request. On
 * resume the activity finishes without a result if trips were reset while it was paused.
 */
package com.pelvilio.tripview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.FixedRoute;

import java.util.List;

public class RouteOptionsActivity extends BaseActivity implements View.OnClickListener
{
   @Override
   public void onClick(View v)
   {
      // The tag is the FixedRoute attached in onCreate.
      FixedRoute choice = (FixedRoute)v.getTag();
      
      Intent i = new Intent();
      i.putExtra("data", choice);
      i.putExtra("context", getIntent().getIntExtra("context", -1));
      setResult(RESULT_OK, i);
      finish();
   }
   
   @Override
   public void onCreate(Bundle state)
   {
      super.onCreate(state);
      
      setContentView(R.layout.route_options);
      
      List<FixedRoute> items = (List<FixedRoute>)getIntent().getSerializableExtra("data");
      LinearLayout root = findViewById(R.id.root);
      View hint = findViewById(R.id.indirect_hint);
      // The hint starts hidden and appears only if some route holds more than one leg.
      hint.setVisibility(View.GONE);
      
      for(FixedRoute item : items)
      {
         Button button = null;
         LinearLayout.LayoutParams params = null;
         
         params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         // DisplayScale.dp scales the 5 margin and the 60 minimum height with screen density;
         // setTextSize(18) uses its default unit, scaled pixels.
         params.bottomMargin = (int)DisplayScale.dp(5);

         button = new Button(this);
         button.setMinHeight((int)DisplayScale.dp(60));
         button.setTextSize(18);
         button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
         button.setText(item.name);
         button.setTag(item);
         button.setOnClickListener(this);
         root.addView(button, params);
         
         // A single multi-leg route is enough to show the hint, and nothing in the loop hides it
         // again.
         if(item.legs.size() > 1) hint.setVisibility(View.VISIBLE);
      }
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
}
