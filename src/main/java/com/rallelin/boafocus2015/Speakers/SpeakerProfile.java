/*
 * Shows one speaker's details from the JSON string in the "profile" extra, which the speaker list
 * puts there when a row is tapped. onCreate colours the toolbar, sets it up with an Up button, and
 * then initializeView parses the extra and fills in the photo, name, designation and description.
 * Each of the four social links is stored as an id string. Its icon is made visible and clickable
 * only when that id is non-empty, so onClick dispatches by view id to the matching AppConstant
 * helper with a non-empty id.
 */
package com.rallelin.boafocus2015.Speakers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.missicon2015.R;

import org.json.JSONObject;

public class SpeakerProfile extends AppCompatActivity implements View.OnClickListener {

    Toolbar mToolbar;
    ImageView imageViewFaceBook,imageViewTwiter,imageViewGoogle,imageViewLinkedIn,imageViewSpeakerProfile;
    /**
     * Filled from the extra. An absent key gives an empty string, which keeps that icon hidden.
     */
    String facebookId,twitterId,googleId,linkedinId;
    TextView txtSpeakerProfileName,txtSpeakerProfileSpecialization,txtSpeakerProfileDescription;
    DisplayImageOptions options;
    CardView cardViewSpeakerSocial,cardViewSpeakerDesc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_profile);
        try {
            // A failure to colour the toolbar is logged and does not stop the screen from loading.
            AppConstant.setToolBarColorStandAloneActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setUpToolbar();
        initializeView();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes with the reverse shared-element transition, so the photo animates back
                // into the list row where transitions are supported.
                supportFinishAfterTransition();
                return  true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void initializeView() {
        imageViewSpeakerProfile=(ImageView) findViewById(R.id.imageViewSpeakerProfile);
        cardViewSpeakerSocial=(CardView) findViewById(R.id.cardViewSpeakerSocial);
        cardViewSpeakerDesc=(CardView) findViewById(R.id.cardViewSpeakerDesc);
        imageViewFaceBook=(ImageView) findViewById(R.id.imageViewFaceBook);
        imageViewTwiter=(ImageView) findViewById(R.id.imageViewTwiter);
        imageViewLinkedIn=(ImageView) findViewById(R.id.imageViewLinkedIn);
        imageViewGoogle=(ImageView) findViewById(R.id.imageViewGoogle);
        txtSpeakerProfileName=(TextView) findViewById(R.id.txtSpeakerProfileName);
        txtSpeakerProfileSpecialization=(TextView) findViewById(R.id.txtSpeakerProfileSpecialization);
        txtSpeakerProfileDescription=(TextView) findViewById(R.id.txtSpeakerProfileDescription);
        // Uses the same loading placeholder, caching and bitmap settings as the list rows.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nav_header_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        try {
            // If the extra is not valid JSON, the catch below skips all the filling and the layout
            // defaults stay.
            JSONObject item = new JSONObject(getIntent().getStringExtra("profile"));
            String profileImage=item.has("image")?item.getString("image"):"";
            // The photo is requested only for a non-empty image value; otherwise the view keeps
            // what the layout gives it.
            if(!(profileImage.equals("")))
                ImageLoader.getInstance().displayImage("http://api.conference.example:1344/" + profileImage, imageViewSpeakerProfile, options);
            txtSpeakerProfileName.setText(item.has("name")?item.getString("name"):"");
            txtSpeakerProfileSpecialization.setText(item.has("designation")?item.getString("designation"):"");
            txtSpeakerProfileDescription.setText(item.has("desc")?item.getString("desc"):"");
            facebookId=item.has("facebook")?item.getString("facebook"):"";
            googleId=item.has("google")?item.getString("google"):"";
            twitterId=item.has("twitter")?item.getString("twitter"):"";
            linkedinId=item.has("linkedin")?item.getString("linkedin"):"";
        // The social card is only made visible here, when at least one of the four ids is
        // non-empty.
        if(!(facebookId.equals("")) || !(googleId.equals("")) || !(twitterId.equals("")) || !(linkedinId.equals(""))) {
            cardViewSpeakerSocial.setVisibility(View.VISIBLE);
        }
        if(!(facebookId.equals(""))) {
            imageViewFaceBook.setVisibility(View.VISIBLE);
            imageViewFaceBook.setOnClickListener(this);
        }
        if(!(googleId.equals(""))) {
            imageViewGoogle.setVisibility(View.VISIBLE);
            imageViewGoogle.setOnClickListener(this);
        }
        if(!(twitterId.equals(""))) {
            imageViewTwiter.setVisibility(View.VISIBLE);
            imageViewTwiter.setOnClickListener(this);
        }
        if(!(linkedinId.equals(""))) {
            imageViewLinkedIn.setVisibility(View.VISIBLE);
            imageViewLinkedIn.setOnClickListener(this);
        }
            // Hides the description card when the text set above is empty, whether the key was
            // missing or its value was empty.
            if(txtSpeakerProfileDescription.getText().toString().equals(""))
                cardViewSpeakerDesc.setVisibility(View.GONE);


        }
        catch (Exception e) {
            // Any failure stops filling at that point, and the fields already set stay as they
            // are.
            e.printStackTrace();
        }
    }
    private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null)
        {
            setSupportActionBar(mToolbar);
            // The title is set from an empty string passed through spanFont, which leaves it blank
            // beside the Up arrow.
            getSupportActionBar().setTitle(AppConstant.spanFont("",this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only icons with a non-empty id have this listener, so each branch receives a non-empty
        // id.
        switch (v.getId())
        {
            case R.id.imageViewFaceBook:
                AppConstant.openFacebook(this, facebookId);
                break;
            case R.id.imageViewTwiter:
                AppConstant.openTwitter(this,twitterId);
                break;
            case R.id.imageViewLinkedIn:
                AppConstant.openLinkedIn(this,linkedinId);
                break;
            case R.id.imageViewGoogle:
                AppConstant.openGPlus(this,googleId);
                break;
        }
    }
}
