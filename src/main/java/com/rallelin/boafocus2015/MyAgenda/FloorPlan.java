package com.rallelin.boafocus2015.MyAgenda;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.customcontroll.TouchImageView;
import com.rallelin.missicon2015.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the floor plans ("layouts") of the saved conference location whose id is the
 * "address_id" extra.
 */
public class FloorPlan extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor_plan);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(AppConstant.spanFont("Floor Plan", this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutFloorPlan);
        String addressId = getIntent().getStringExtra("address_id");
        try {
            JSONArray locations = new JSONArray(UserDataPreferences.getLocation(this));
            for (int i = 0; i < locations.length(); i++) {
                JSONObject location = locations.getJSONObject(i);
                if (!location.optString("id").equals(addressId) || !location.has("layouts")) {
                    continue;
                }
                JSONArray plans = location.getJSONArray("layouts");
                for (int j = 0; j < plans.length(); j++) {
                    JSONObject plan = plans.getJSONObject(j);
                    TextView name = new TextView(this);
                    name.setText(plan.optString("name"));
                    layout.addView(name);
                    TouchImageView image = new TouchImageView(this);
                    image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            AppConstant.getScreenWidth(this)));
                    layout.addView(image);
                    ImageLoader.getInstance().displayImage("http://api.images.example:1344/" + plan.optString("image"), image);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
