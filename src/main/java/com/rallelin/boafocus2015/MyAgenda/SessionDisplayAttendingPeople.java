package com.rallelin.boafocus2015.MyAgenda;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.missicon2015.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists everyone from the phone's contacts who attends a session, passed as a JSON array in the
 * "data" extra.
 */
public class SessionDisplayAttendingPeople extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attending_people);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(AppConstant.spanFont("Attending", this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutAttendingPeople);
        LayoutInflater inflater = LayoutInflater.from(this);
        try {
            JSONArray people = new JSONArray(getIntent().getStringExtra("data"));
            for (int i = 0; i < people.length(); i++) {
                JSONObject person = people.getJSONObject(i);
                View row = inflater.inflate(R.layout.session_attending_people_row, layout, false);
                ((TextView) row.findViewById(R.id.txtAttendingPeopleNAme)).setText(person.optString("name"));
                String image = person.optString("image");
                if (!image.equals("")) {
                    ImageLoader.getInstance().displayImage("http://api.conference.example:1344/" + image,
                            (ImageView) row.findViewById(R.id.imageViewAttendingPeopleImage));
                }
                layout.addView(row);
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
