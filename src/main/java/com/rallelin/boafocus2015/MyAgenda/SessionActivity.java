/*
 * Shows one conference session: its name, date, time window, status, description, link, floor
 * plan, speakers, and those attendees who also appear in the device's phone contacts. It lets the
 * signed-in user toggle attendance and post or read comments and ratings. onCreate reads the
 * intent extras, then either saves a JSON payload from the "data" extra into the local events
 * table or goes straight to setDataFromDb. setDataFromDb fills the views from a database cursor
 * and starts background tasks for ratings and attendees. Attendance, rating and comment actions
 * write to the local database and, when the network is available, to the server through AsyncTasks
 * that update the views on the UI thread. Throughout the class, the integer flags for attending,
 * can-attend and cancelled use 0 for "yes" and 1 for "no".
 */
package com.rallelin.boafocus2015.MyAgenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2015.AsyncTask.GetEvents;
import com.rallelin.boafocus2015.AsyncTask.GetRatingSpeakerDetail;
import com.rallelin.boafocus2015.ConferenceApplication;
import com.rallelin.boafocus2015.Events.EventDayFragment;
import com.rallelin.boafocus2015.Events.WillAttendTask;
import com.rallelin.boafocus2015.Speakers.SpeakerProfile;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.customcontroll.RevealBackgroundView;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.boafocus2015.db.EventsDbAdapter;
import com.rallelin.boafocus2015.loginandupdate.UpdateProfileActivity;
import com.rallelin.boafocus2015.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.rallelin.missicon2015.R;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Handles its own button clicks and the reveal background's state changes. Most fields are view
 * references bound in initializeView and read later by click handlers and tasks, so initializeView
 * must run before any data is bound.
 */
public class SessionActivity extends AppCompatActivity implements View.OnClickListener, RevealBackgroundView.OnStateChangeListener  {
    private String address_id;
    private TextView txtSessionName, txtSessionTime, txtSessionAboutTostart, txtSessionAddress, txtSessionDate, txtSessionToFromTime, txtSessionFloorPlan, txtSessionShare, txtSessionAttending, txtCommunityName;
    private ImageView imgFloorPlan, imgShare, imgComment, imgAttending;
    private FrameLayout fab;
    private TextView txtSessionNoOfPeople, txtSessionViewAll;
    private RelativeLayout relativeLayoutAttendingPeople;
    private LinearLayout linearLayoutNoOfPeople;
    private View viewSessionSpeakerRow;
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    /**
     * Session date and start/end timestamps, read from cursor columns 3, 4 and 5 in setDetail.
     * They drive the status text and are passed to the overlap lookup when attendance is toggled.
     */
    long date, startTime, endTime;
    private LinearLayout linearLayoutSessionAttending, linearLayoutSessionFloorPlan, linearLayoutSessionShare, linearLayoutSessionComment;
    private RevealBackgroundView vRevealBackground;
    private Toolbar mToolbar;
    private JSONObject jObj;
    /**
     * Attendee list from the server. getAttendingPeople replaces it with only those whose cell
     * number matches a device contact, and the View All click passes it on as a string, so it
     * stays null until that task has succeeded.
     */
    private JSONArray jArrayExistingContact;
    private RatingBar rattingBar, rattingBarTotal;
    /**
     * Number of attendees other than the current user. addAttendingPeopleLayout sets it, and
     * changeAttendImage reuses it to rebuild the attendee summary after a toggle.
     */
    private int noOfPeople;

    private TextView txtTotalRatingComment;

    /**
     * True while a comment page requested by scrolling is loading, so further scroll events do not
     * start duplicate requests. GetCommentListTask clears it when it finishes.
     */
    private boolean running;

    private Animation animation;
    private ImageButton fabBtn;
    private Dialog askQuestionDialog, reviewDialog;

    private RecyclerView recylerCommentReview;
    private CommentReviewAdapter adapter;
    private ArrayList<String> commentReviewList;
    private ProgressBar progressBar, progressBarShowComment;

    /**
     * 0 means attending or allowed to attend, and 1 means not. changeAttendImage keeps isAttending
     * in step with the icon it shows.
     */
    int isAttending, canAttend;

    private ImageView imageViewBack;
    private FrameLayout frameLayoutData;
    private TextView txtNoResult, txtNodataFoundComment, txtSessionNoOfPeopleAttending;
    private String eventId;
    private JSONArray jsonArray;
    private TextView txtDesc,txtDescFull;
    private Button btnDescMore;
    private TextView txtLink;
    private String strLink;
    private CardView cardViewSessionAttendingPeople;
    private CardView cardViewSpeaker;
    private CardView cardViewDesc;
    private CardView cardViewLink;
    LinearLayout sessionSpeakerListLayout;
    private Tracker sessionTracker;
    ViewTreeObserver vto;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /*This Method is Called to Start From the Location*/
    public static void startUserProfileFromLocation(int[] startingLocation, Activity startingActivity, String eventId, int pPosition, int fragPosition, boolean isMyAgenda) {
        // Packs the reveal start point, event id, list position, fragment index and My Agenda flag
        // into extras that onCreate reads back under the same keys.
        Intent intent = new Intent(startingActivity, SessionActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra("eventId", eventId);
        intent.putExtra("position", pPosition);
        intent.putExtra("fragPosition", fragPosition);
        intent.putExtra("isMyAgenda", isMyAgenda);
        startingActivity.startActivity(intent);
    }

    /*This Method is used to setup Reveal Background*/
    private void setupRevealBackground(Bundle savedInstanceState) {
        vRevealBackground.setOnStateChangeListener(this);
        // On a fresh start the reveal waits for the first pre-draw pass, when the view has its
        // size. After a configuration restore, the view jumps straight to its finished frame
        // instead of replaying the animation.
        if (savedInstanceState == null) {
            final int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
            vRevealBackground.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself before starting, so the reveal begins
                            // only once even though pre-draw fires on every frame.
                            vRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                            vRevealBackground.startFromLocation(startingLocation);
                            return true;
                        }
                    });
        } else {
            vRevealBackground.setToFinishedFrame();
        }
    }

    @Override
    public void onStateChange(int state) {
        // When the reveal finishes, the overlay is hidden so the content below shows, and the grow
        // animation is attached to the floating button.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            vRevealBackground.setVisibility(View.GONE);
            fab.setAnimation(animation);
        }
    }

    int position, fragPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session);
        // These extras are written by startUserProfileFromLocation; missing ints default to 0.
        eventId = getIntent().getStringExtra("eventId");
        position = getIntent().getIntExtra("position", 0);
        fragPosition = getIntent().getIntExtra("fragPosition", 0);
        setUpToolbar();
        vRevealBackground = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
        // The reveal runs only on Android 5 or later, and only when a start location was passed.
        // Otherwise the overlay is hidden at once so it never covers the content.
        if (AppConstant.isAndroid5()) {
            if (getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION) != null) {
                setupRevealBackground(savedInstanceState);
            } else {
                vRevealBackground.setVisibility(View.GONE);
            }
        } else {
            vRevealBackground.setVisibility(View.GONE);
        }
        try{
            AppConstant.setToolBarColorStandAloneActivity(this);

        }catch (Exception e){
            e.printStackTrace();
        }
        // Views must be bound before any data is applied, because both parseAndUpdate and
        // setDataFromDb write into them.
        initializeView();
        try {
            isMyAgenda = getIntent().getBooleanExtra("isMyAgenda", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A JSON payload in the "data" extra is first saved into the local events table. Without
        // it, the screen reads the event by id straight from the database.
        if (getIntent().getStringExtra("data") != null) {
            parseAndUpdate(getIntent().getStringExtra("data"));
        } else {
            setDataFromDb();
        }
        txtSessionViewAll.setOnClickListener(this);

        // The tracker comes from the application object. Each click case below sends an event
        // under the "Session Activity" category before acting.
        ConferenceApplication application = (ConferenceApplication) getApplication();
        sessionTracker = application.getDefaultTracker();
        sessionTracker.setScreenName("Event Detail");


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up button closes the screen; any other item falls through to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*Initialize all the View*/
    private void initializeView() {
        Log.d("Session Activity", AppConstant.mFragmentList.size() + "");
        fabBtn = (ImageButton) findViewById(R.id.fab_main_btn);
        cardViewSpeaker = (CardView) findViewById(R.id.cardViewSpeaker);
        cardViewSessionAttendingPeople = (CardView) findViewById(R.id.cardViewSessionAttendingPeople);
        cardViewDesc = (CardView) findViewById(R.id.cardViewDesc);
        cardViewLink = (CardView) findViewById(R.id.cardViewLink);
        btnDescMore = (Button) findViewById(R.id.btnDescMore);
        txtDesc=(TextView) findViewById(R.id.txtDesc);
        txtDescFull = (TextView) findViewById(R.id.txtDescFull);
        txtLink = (TextView) findViewById(R.id.txtLink);
        sessionSpeakerListLayout = (LinearLayout) findViewById(R.id.sessionSpeakerListLayout);
        txtSessionName = (TextView) findViewById(R.id.txtSessionName);
        txtSessionTime = (TextView) findViewById(R.id.txtSessionTime);
        txtSessionAboutTostart = (TextView) findViewById(R.id.txtSessionAboutTostart);
        txtSessionAddress = (TextView) findViewById(R.id.txtSessionAddress);
        txtSessionDate = (TextView) findViewById(R.id.txtSessionDate);
        txtSessionToFromTime = (TextView) findViewById(R.id.txtSessionToFromTime);
        txtSessionNoOfPeople = (TextView) findViewById(R.id.txtSessionNoOfPeople);
        txtSessionViewAll = (TextView) findViewById(R.id.txtSessionViewAll);
        txtSessionAttending = (TextView) findViewById(R.id.txtSessionAttending);
        txtSessionFloorPlan = (TextView) findViewById(R.id.txtSessionFloorPlan);
        txtSessionShare = (TextView) findViewById(R.id.txtSessionShare);
        txtCommunityName = (TextView) findViewById(R.id.txtCommunityName);
        txtSessionNoOfPeopleAttending = (TextView) findViewById(R.id.txtSessionNoOfPeopleAttending);
        viewSessionSpeakerRow = findViewById(R.id.viewSessionSpeakerRow);


        linearLayoutNoOfPeople = (LinearLayout) findViewById(R.id.linearLayoutNoOfPeople);
        linearLayoutSessionAttending = (LinearLayout) findViewById(R.id.linearLayoutSessionAttending);
        linearLayoutSessionFloorPlan = (LinearLayout) findViewById(R.id.linearLayoutSessionFloorPlan);
        linearLayoutSessionShare = (LinearLayout) findViewById(R.id.linearLayoutSessionShare);
        linearLayoutSessionComment = (LinearLayout) findViewById(R.id.linearLayoutSessionComment);
        imgAttending = (ImageView) findViewById(R.id.imgAttending);
        imgFloorPlan = (ImageView) findViewById(R.id.imgFloorPlan);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgComment = (ImageView) findViewById(R.id.imgComment);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtNoResult = (TextView) findViewById(R.id.txtNoResult);
        relativeLayoutAttendingPeople = (RelativeLayout) findViewById(R.id.relativeLayoutAttendingPeople);

        imgShare.setOnClickListener(this);
        // Clicks on these views go to onClick, which switches on the view id; an id with no case
        // there does nothing.
        linearLayoutSessionAttending.setOnClickListener(this);
        linearLayoutSessionFloorPlan.setOnClickListener(this);
        linearLayoutSessionShare.setOnClickListener(this);
        linearLayoutSessionComment.setOnClickListener(this);
        fabBtn.setOnClickListener(this);
        btnDescMore.setOnClickListener(this);

        fabBtn.setImageResource(R.drawable.icon_ask);
        // The grow animation is loaded here but only attached to the floating button once the
        // reveal finishes.
        animation = AnimationUtils.loadAnimation(this, R.anim.simple_grow);
        fab = (FrameLayout) findViewById(R.id.myfab_main);

    }

    /*Add Speaker to the Layout if Speaker is Found in Response*/
    private void addSpeakerLayout(JSONArray jArray) {
        // Each array entry is a speaker id whose full JSON is read from the local speaker table,
        // and one inflated row per speaker is appended to sessionSpeakerListLayout. An empty array
        // adds nothing and leaves the speaker card as it was.
        if (jArray.length() > 0) {
            CommonTables db = new CommonTables(this);
            try {
                db.open();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < jArray.length(); i++) {
                try {

                    cardViewSpeaker.setVisibility(View.VISIBLE);
                    // A failure on one speaker, such as malformed JSON, is caught at the end of
                    // the loop body and skips only that row, so later speakers are still added.
                    final JSONObject itemData = new JSONObject(db.getSpeakerData(jArray.getString(i)));
                    Log.d("item Data------------->", "" + itemData.toString());
                    LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    final LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.session_speaker_list_row, null);
                    // Row ids and image tags take the loop index, starting at 0 for the first
                    // speaker.
                    view.setId(i);
                    ImageView imageViewSessionSpeakerIcon = (ImageView) view.findViewById(R.id.imageViewSessionSpeakerIcon);
                    TextView txtSessionSpeakerName = (TextView) view.findViewById(R.id.txtSessionSpeakerName);
                    TextView txtSessionSpeakerSpecialization = (TextView) view.findViewById(R.id.txtSessionSpeakerSpecialization);
                    View v = view.findViewById(R.id.viewSessionSpeakerRow);
                    txtSessionSpeakerName.setText(itemData.has("name") ? itemData.getString("name") : "");
                    txtSessionSpeakerSpecialization.setText(itemData.has("designation") ? itemData.getString("designation") : "");
                    setProfileDetail(itemData.has("image") ? itemData.getString("image") : "", imageViewSessionSpeakerIcon);
                    imageViewSessionSpeakerIcon.setTag(i);
                    sessionSpeakerListLayout.addView(view);
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SessionActivity.this, SpeakerProfile.class);
                            intent.putExtra("profile", itemData.toString());

                            // The speaker image is the shared element, matched on the target
                            // screen by the transition name "speakerImg". The options bundle is
                            // only passed on Lollipop and later, where scene transitions exist.
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    SessionActivity.this,
                                    imageViewSessionSpeakerIcon, // The view which starts the transition
                                    "speakerImg"// The transitionName of the view we want to transition to.

                            );
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                startActivity(intent, options.toBundle());
                            } else
                                startActivity(intent);
                        }
                    });
                    // The divider under the last row is hidden so the list ends without a trailing
                    // line; with three speakers, only the row at index 2 loses it.
                    if (i == jArray.length() - 1) {
                        v.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The database is closed only after all rows are built, since every row reads through
            // the same open handle.
            db.close();
        }
    }

    /*Add Event Attending People to the Layout if People are attending the event than logged in user*/
    private void addAttendingPeopleLayout(JSONArray jArray) {
        // Draws the attendee card from the filtered attendee list and sets noOfPeople. A null
        // array hides the card but shows the no-result text; an empty array does the same.
        if (jArray != null) {
            try {
                if (jArray.length() > 0) {
                    int count = (AppConstant.getScreenWidth(this) - AppConstant.dpToPx(10)) / AppConstant.dpToPx(100);
                    txtSessionNoOfPeopleAttending.setVisibility(View.VISIBLE);
                    txtSessionNoOfPeople.setVisibility(View.INVISIBLE);
                    // A list holding only the current user's id counts as nobody else attending,
                    // so noOfPeople is 0 and no rows are drawn.
                    if (jArray.length() == 1 && jArray.getJSONObject(0).getString("id").equals(UserDataPreferences.getUserId(this))) {
                        txtSessionNoOfPeopleAttending.setText("Only you are attending.");
                        noOfPeople = 0;
                    } else {

                        if (jArray.length() == 1) {
                            txtSessionNoOfPeopleAttending.setText("1 attending.");
                            noOfPeople = 1;
                        } else {
                            // This count still includes the current user when present; the loop
                            // below rewrites it on meeting the user's entry. For 4 entries
                            // including the user, the text ends as "You and 3 other attending."
                            // and noOfPeople is 3.
                            txtSessionNoOfPeopleAttending.setText(jArray.length() + " attending.");
                            noOfPeople = jArray.length();

                        }


                        relativeLayoutAttendingPeople.setVisibility(View.VISIBLE);
                        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        int totalDisplayPeople;
                        // The R.bool.isTablet resource lets tablets draw rows up to index 2 and
                        // phones up to index 1.
                        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                        if (isTablet) {
                            totalDisplayPeople = 2;
                        } else {
                            totalDisplayPeople = 1;
                        }
                        for (int i = 0; i < jArray.length(); i++) {
                            try {
                                JSONObject dataObj = jArray.getJSONObject(i);
                                if (!UserDataPreferences.getUserId(this).equals(dataObj.getString("id"))) {
                                    // The limit compares the list index, not the number of rows
                                    // drawn. On a phone, a non-user entry at index 2 or higher
                                    // shows View All and the divider and stops the loop, so at
                                    // most two rows appear.
                                    if (i > totalDisplayPeople) {
                                        txtSessionViewAll.setVisibility(View.VISIBLE);
                                        viewSessionSpeakerRow.setVisibility(View.VISIBLE);
                                        Log.d("i", i + "");
                                        break;
                                    }
                                    final LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.session_attending_people_row, null);
                                    view.setId(i);
                                    ImageView imageViewAttendingPeopleImage = (ImageView) view.findViewById(R.id.imageViewAttendingPeopleImage);
                                    TextView txtAttendingPeopleNAme = (TextView) view.findViewById(R.id.txtAttendingPeopleNAme);

                                    String strImage = "";
                                    String strName = "", strCallOfce = "", strPhoneNo = "", strMailId = "";

                                    if (dataObj.has("name")) {
                                        strName = dataObj.getString("name");
                                    }

                                    if (dataObj.has("cell")) {
                                        strCallOfce = dataObj.getString("cell");
                                    }
                                    if (dataObj.has("cell")) {
                                        strPhoneNo = dataObj.getString("cell");
                                    }
                                    if (dataObj.has("email")) {
                                        strMailId = dataObj.getString("email");
                                    }
                                    if (dataObj.has("image")) {
                                        strImage = dataObj.getString("image");
                                    }
                                    txtAttendingPeopleNAme.setText(dataObj.has("name") ? dataObj.getString("name") : "");
                                    setProfileDetail(strImage, imageViewAttendingPeopleImage);
                                    imageViewAttendingPeopleImage.setTag(i);
                                    // This method only appends rows to linearLayoutNoOfPeople and
                                    // never clears earlier ones.
                                    linearLayoutNoOfPeople.addView(view);
                                } else {
                                    // Meeting the user's own entry draws no row and switches the
                                    // summary to count only the others.
                                    txtSessionNoOfPeopleAttending.setText("You and " + (jArray.length() - 1) + " other attending.");
                                    noOfPeople = jArray.length() - 1;
                                }
                            } catch (JSONException e) {
                                // A malformed entry hides the whole card and shows the no-result
                                // text, but the loop still continues with the next entry.
                                e.printStackTrace();
                                txtNoResult.setVisibility(View.VISIBLE);
                                cardViewSessionAttendingPeople.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    txtNoResult.setVisibility(View.VISIBLE);
                    cardViewSessionAttendingPeople.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null list means the task produced no data: the card is hidden and the no-result
            // text shown.
            cardViewSessionAttendingPeople.setVisibility(View.GONE);
            relativeLayoutAttendingPeople.setVisibility(View.VISIBLE);
            txtNoResult.setVisibility(View.VISIBLE);
        }
    }


    /*Setup the Toolbar*/
    private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only when the layout has a toolbar is it installed as the action bar with an Up button;
        // onOptionsItemSelected maps that button to finish().
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setTitle(AppConstant.spanFont("Session", this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /*Add All the text to the Belonging View*/
    private void setDetail(Cursor cursor) {
        // Reads the first row by fixed column index: 2 name, 3 date, 4 start, 5 end, 6
        // description, 8 address, 9 speaker ids as JSON, 13 cancelled flag, 14 can-attend, 15
        // attending, 18 link, 19 address id. An empty cursor leaves the views as laid out, but the
        // cursor is still closed and the description listener still registered.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            txtSessionName.setText(cursor.getString(2));
            txtSessionTime.setVisibility(View.GONE);
            txtSessionAddress.setText(cursor.getString(8));

            date = cursor.getLong(3);
            startTime = cursor.getLong(4);
            endTime = cursor.getLong(5);


            // Cancellation is checked first, then the current time is compared with start and end.
            // With start 1000 and end 2000, now 500 gives "Not yet Started", 1500 gives "Started"
            // and 2500 gives "Completed". When now equals start or end exactly, no branch matches
            // and the text keeps its layout value.
            if (cursor.getInt(13) == 0) {
                txtSessionAboutTostart.setText("Canceled");

            } else if (AppConstant.getCurrentTimeStamps() < startTime) {
                txtSessionAboutTostart.setText("Not yet Started");
            } else if (AppConstant.getCurrentTimeStamps() > startTime && AppConstant.getCurrentTimeStamps() < endTime) {
                txtSessionAboutTostart.setText("Started");
            } else if (AppConstant.getCurrentTimeStamps() > endTime) {
                txtSessionAboutTostart.setText("Completed");
            }


            txtSessionDate.setText(AppConstant.getDate(date));
            txtSessionToFromTime.setText(AppConstant.getTime(startTime) + " - " + AppConstant.getTime(endTime));
            if (cursor.getString(6) == null || cursor.getString(6).equals("")) {
                cardViewDesc.setVisibility(View.GONE);
            } else {
                cardViewDesc.setVisibility(View.VISIBLE);
                String str = cursor.getString(6);

                // The short view renders the stored HTML as is. The full view first turns plain
                // newlines into <br>, because Html.fromHtml treats newlines as ordinary
                // whitespace.
                txtDesc.setText(Html.fromHtml(str));
                if (str.contains("\n")) {
                    str = str.replace("\n", "<br>");
                }
                txtDescFull.setText(Html.fromHtml(str));

            }
            // The link card and its click listener appear only when column 18 is non-empty;
            // strLink is set only in that case.
            if (cursor.getString(18) == null || cursor.getString(18).equals("")) {
                cardViewLink.setVisibility(View.GONE);
            } else {
                cardViewLink.setVisibility(View.VISIBLE);
                strLink = cursor.getString(18);
                txtLink.setOnClickListener(this);
            }
            // A canAttend of 0 shows the attend control; any other value hides and disables it.
            // changeAttendImage sets isAttending again from the same column, so both stay equal.
            canAttend = cursor.getInt(14);
            isAttending = cursor.getInt(15);
            changeAttendImage(cursor.getInt(15));
            if (cursor.getInt(14) == 0) {
                imgAttending.setEnabled(true);
                imgAttending.setVisibility(View.VISIBLE);
                linearLayoutSessionAttending.setVisibility(View.VISIBLE);


            } else {
                imgAttending.setVisibility(View.GONE);
                imgAttending.setEnabled(false);
                linearLayoutSessionAttending.setVisibility(View.GONE);
            }
            // address_id must be set before floorPlanExist runs, since that method compares saved
            // location ids against it.
            address_id = cursor.getString(19);
            if (floorPlanExist() > 0) {

                linearLayoutSessionFloorPlan.setVisibility(View.VISIBLE);

            } else {
                linearLayoutSessionFloorPlan.setVisibility(View.GONE);

            }
            try {
                // An unparsable speaker column is logged and leaves jsonArray unchanged (null on
                // first load), so no speaker rows are added.
                jsonArray = new JSONArray(cursor.getString(9));

            } catch (Exception e) {
                e.printStackTrace();
            }
            if ((jsonArray != null && jsonArray.length() > 0)) {

                try {
                    cardViewSpeaker.setVisibility(View.VISIBLE);
                    addSpeakerLayout(jsonArray);

                } catch (Exception e) {

                }

            }

        }
        // The cursor is closed whether or not it had a row.
        cursor.close();
        try {
            vto = txtDesc.getViewTreeObserver();
            // Until the first measure, txtDesc has no layout and the check is skipped. After each
            // layout pass, if the description's last line is not ellipsized, the full text and the
            // More button are hidden, since the short view already shows everything. The listener
            // stays registered until onDestroy.
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Layout layout = txtDesc.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        if (lines > 0)
                            if (layout.getEllipsisCount(lines - 1) > 0) {

                            } else {
                                txtDescFull.setVisibility(View.GONE);
                                btnDescMore.setVisibility(View.GONE);
                            }
                    }
                }
            };

            vto.addOnGlobalLayoutListener(layoutListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the description listener added in setDetail so the view tree no longer calls
        // back into this activity after it is destroyed.
        txtDesc.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    /*On click Event of the view*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayoutSessionAttending:
                sessionTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("Attend")
                        .setLabel("submit")
                        .build());
                EventsDbAdapter eventsDbAdapter = new EventsDbAdapter(this);
                // Toggling only happens when canAttend is 0. willAttend is the new state sent to
                // the server: true when the user is not attending now. attendVal is the new local
                // column value in the 0-means-attending encoding, so currently attending (0) gives
                // 1 and otherwise 0.
                if (canAttend == 0) {
                    boolean willAttend;
                    if (isAttending == 0) {
                        willAttend = false;
                    } else {
                        willAttend = true;
                    }
                    try {
                        eventsDbAdapter.open();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        int attendVal=0;
                        if(isAttending==0){
                            attendVal=1;
                        }
                        // When opened from My Agenda, the update is followed by a reload of the
                        // agenda list and of every day fragment, so all lists show the new state.
                        if (isMyAgenda) {

                            updateDbForAttending(attendVal, willAttend);
                            MyAgenda.activityMyAgenda.setData();
                            try {
                                for (int i = 0; i < AppConstant.mFragmentList.size(); i++) {
                                    EventDayFragment frag = AppConstant.mFragmentList.get(i);
                                    frag.setData();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (AppConstant.mFragmentList.size() > 0) {
                            if (fragPosition != -1) {
                                updateDbForAttending(attendVal, willAttend);
                                EventDayFragment frag = AppConstant.mFragmentList.get(fragPosition);
                                frag.setData();
                            }
                        } else {
                            // With no day fragments registered, only the database and server are
                            // updated.
                            updateDbForAttending(attendVal, willAttend);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    eventsDbAdapter.close();

                }
                break;
            case R.id.linearLayoutSessionFloorPlan:

                sessionTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("Floor Plan")
                        .setLabel("submit")
                        .build());

                // The floor plan screen gets the session's address id; without a matching layout,
                // a short toast is shown instead.
                if (floorPlanExist() > 0) {
                    Intent floorPlan = new Intent(SessionActivity.this, FloorPlan.class);
                    floorPlan.putExtra("address_id", address_id);
                    startActivity(floorPlan);
                } else {
                    AppConstant.showToastShort(SessionActivity.this, "Floor plan not available");
                }

                break;

            case R.id.linearLayoutSessionComment:
                sessionTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("Comment View")
                        .setLabel("submit")
                        .build());
                // Comments require an authenticated user; otherwise showAlert offers to open the
                // profile screen.
                if (UserDataPreferences.getIsAuth(this))
                    showReviewPopup();
                else {
                    showAlert("You are not Authenticated. Please Authenticate now to use this feature.");
                }
                break;
            case R.id.btnDescMore:
                sessionTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("Description")
                        .setLabel("submit")
                        .build());
                // The button's selected state records which view is showing: selected means the
                // full description is open and the button reads Hide.
                if(btnDescMore.isSelected()) {
                    btnDescMore.setSelected(false);
                    btnDescMore.setText("More");
                    txtDescFull.setVisibility(View.GONE);
                    txtDesc.setVisibility(View.VISIBLE);
                }else {
                    btnDescMore.setSelected(true);
                    btnDescMore.setText("Hide");
                    txtDescFull.setVisibility(View.VISIBLE);
                    txtDesc.setVisibility(View.GONE);
                }
                break;
            case R.id.txtLink:
                sessionTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("Open Url of event to see details from Website")
                        .setLabel("submit")
                        .build());
                // This case is reachable only when setDetail found a non-empty link and registered
                // the listener, so strLink is set by then.
                AppConstant.openUrl(SessionActivity.this, strLink);
                break;

            case R.id.txtSessionViewAll:
                sessionTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("View All Attending Friends")
                        .setLabel("submit")
                        .build());
                Intent intent = new Intent(SessionActivity.this, SessionDisplayAttendingPeople.class);
                // View All is made visible only after addAttendingPeopleLayout ran on this array,
                // so it is filled when this runs.
                intent.putExtra("data", jArrayExistingContact.toString());
                startActivity(intent);
                break;
            case R.id.fab_main_btn:
                sessionTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Session Activity")
                        .setAction("Comment And Rating")
                        .setLabel("submit")
                        .build());
                if (UserDataPreferences.getIsAuth(this))
                    showAskQuestionPopup();
                else {
                    showAlert("You are not Authenticated. Please Authenticate now to use this feature.");
                }
                break;

        }
    }

    /**
     * Total comment count reported by the server with page 1. The scroll listener keeps loading
     * while it exceeds the rows already requested.
     */
    int totalRows;


    /*This method is used to update Attending flag into database*/
    private void updateDbForAttending(int attendVal, boolean isAttendingFlag) {
        // Looks up event ids for this event's date and time window. A null result refuses the
        // toggle with a toast and changes nothing.
        EventsDbAdapter eventsDbAdapter = new EventsDbAdapter(this);
        try {
            eventsDbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ArrayList<String> eventIds = eventsDbAdapter.getUserCannotAttendEvents(startTime, endTime, date, eventId);
        if (eventIds != null) {
            changeAttendImage(attendVal);
            boolean isSynced = true;
            if (AppConstant.isNetworkAvailable(this)) {
                // With a network, the server request starts and the row is saved with sync flag 0;
                // offline, the flag is 1. The local column and the icon change either way, so the
                // screen does not wait for the server.
                new WillAttendTask(this, isAttendingFlag, eventId).execute();
                isSynced = false;
            } else {
                isSynced = true;
            }
            eventsDbAdapter.updateIsAttendingWithSync(eventId, attendVal, isSynced ? 1 : 0);

            // Each returned event gets setUserCanAttend(false) when the new value is 0 (attending)
            // and true otherwise, so joining this session marks the listed events one way and
            // leaving marks them back.
            for (int j = 0; j < eventIds.size(); j++) {
                if (attendVal == 0) {
                    eventsDbAdapter.setUserCanAttend(eventIds.get(j), false);
                } else {
                    eventsDbAdapter.setUserCanAttend(eventIds.get(j), true);
                }
            }
        }else{
            AppConstant.showToastShort(this,"Cannot Attend");
        }

    eventsDbAdapter.close();
}

    /*Change Image to Attend and Attending*/
    private void changeAttendImage(int isAttendingFlag) {
        // Switches icon, label colour and text, and sets isAttending. A value of 0 shows Attending
        // and includes the user in the summary; 1 shows Attend and counts only the others. With
        // noOfPeople 3, 0 gives "You and 3  other attending." and 1 gives "3 attending."
        if (isAttendingFlag == 0) {
            isAttending=0;
            imgAttending.setImageResource(R.drawable.icon_agenda_2);
            txtSessionAttending.setTextColor(getResources().getColor(R.color.actionbar));
            txtSessionAttending.setText("Attending");
            if (noOfPeople >= 1) {
                txtSessionNoOfPeopleAttending.setText("You and " + noOfPeople + "  other attending.");
            } else {
                txtSessionNoOfPeopleAttending.setText("Only you are attending.");
            }
        } else {
            isAttending=1;
            imgAttending.setImageResource(R.drawable.icon_agenda_1);
            txtSessionAttending.setTextColor(getResources().getColor(R.color.gray));
            txtSessionAttending.setText("Attend");
             txtSessionNoOfPeopleAttending.setText(noOfPeople + " attending.");
                    }

    }

    /*Summary: Set the Profile Image To The View*/
    private void setProfileDetail(String strPic, ImageView imgViewProfile) {
        // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel instead of four. A placeholder shows while the image loads.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nav_header_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // An empty path leaves the ImageView untouched; otherwise the path is appended to the API
        // base address.
        if (!strPic.equals(""))
            ImageLoader.getInstance()
                    .displayImage("http://api.conference.example:1344/" + strPic, imgViewProfile, options);
    }

    /*This method is used to parse server data and save it in local db*/
    private void parseAndUpdate(String data) {
        String conferenceId, title, address, desc, link, strSpeakers, images, note;
        long date, start_time, end_time, new_start_time, new_end_time;
        boolean is_cancelled, is_attend;
        try {
            // Copies the fields of a single event JSON into the local events table. Missing keys
            // become empty strings or 0, and a JSON null address_id becomes an empty string.
            JSONObject dataObj = new JSONObject(data);
            conferenceId = dataObj.has("conference") ? dataObj.getString("conference") : "";
            // eventId is replaced by the payload's id, so every later query and request uses it
            // instead of the intent extra.
            eventId = dataObj.has("id") ? dataObj.getString("id") : "";
            title = dataObj.has("title") ? dataObj.getString("title") : "";
            date = dataObj.has("date") ? dataObj.getLong("date") : 0;
            start_time = dataObj.has("start_time") ? dataObj.getLong("start_time") : 0;
            end_time = dataObj.has("end_time") ? dataObj.getLong("end_time") : 0;
            new_start_time = dataObj.has("new_start_time") ? dataObj.getLong("new_start_time") : 0;
            new_end_time = dataObj.has("new_end_time") ? dataObj.getLong("new_end_time") : 0;
            address = dataObj.has("address") ? dataObj.getString("address") : "";
            desc = dataObj.has("desc") ? dataObj.getString("desc") : "";
            note = dataObj.has("note") ? dataObj.getString("note") : "";
            link = dataObj.has("link") ? dataObj.getString("link") : "";
            address_id = dataObj.has("address_id") ? dataObj.isNull("address_id") ? "" : dataObj.getString("address_id") : "";

            // Booleans are stored in the class's 0-means-yes form: is_attend true becomes 0, and
            // false or absent becomes 1. is_cancelled is mapped the same way. This local shadows
            // the isAttending field, which keeps its old value until setDetail reads the stored
            // row.
            is_attend = dataObj.has("is_attend") ? dataObj.getBoolean("is_attend") : false;
            int isAttending;
            if (is_attend) {
                isAttending = 0;
            } else {
                isAttending = 1;
            }
            is_cancelled = dataObj.has("is_cancelled") ? dataObj.getBoolean("is_cancelled") : false;
            int isCancelled;
            if (is_cancelled) {
                isCancelled = 0;
            } else {
                isCancelled = 1;
            }
            strSpeakers = "";
            images = "";
            // The speakers and images arrays are stored as JSON text; setDetail later parses the
            // speakers text from column 9.
            if (dataObj.has("speakers")) {
                strSpeakers = dataObj.getJSONArray("speakers").toString();
            }
            if (dataObj.has("images")) {
                images = dataObj.getJSONArray("images").toString();
            }
            EventsDbAdapter eventsDbAdapter = new EventsDbAdapter(this);
            try {
                eventsDbAdapter.open();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the table holds any events, this one is updated and the screen reloads from the
            // database. An empty table instead triggers a full fetch through GetEvents, which is
            // given this activity.
            if (eventsDbAdapter.getCount() > 0) {
                eventsDbAdapter.updateEvent(eventId, title, address, date, start_time, end_time, new_start_time, new_end_time,
                        isAttending, isCancelled, strSpeakers, images, desc, note, link, conferenceId, address_id);
                eventsDbAdapter.close();

                setDataFromDb();
            } else {
                new GetEvents(this, true, this).execute();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*This Method is used to set data from database */
    public void setDataFromDb() {
        // Binds the views synchronously from the database, then starts two background requests:
        // rating details and the attendee list.
        EventsDbAdapter eventsDbAdapter = new EventsDbAdapter(this);
        try {
            eventsDbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Cursor cursor = eventsDbAdapter.getEventDetail(eventId);
        setDetail(cursor);
        eventsDbAdapter.close();
        new GetRatingSpeakerDetail(this, eventId).execute();
        new getAttendingPeople().execute();
    }

    /*This Method is used to show Ask question popup*/
    private void showAskQuestionPopup() {
        // A new dialog is built on every call and rattingBar is reassigned to it, so
        // updateRatingAndSpeaker writes to the most recent one.
        askQuestionDialog = new Dialog(this);
        askQuestionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        askQuestionDialog.setContentView(R.layout.ask_question_pop_up);

        TextView tv = (TextView) askQuestionDialog.findViewById(R.id.txtSharePopupTitle);
        rattingBar = (RatingBar) askQuestionDialog.findViewById(R.id.rattingBar);

        LayerDrawable stars = (LayerDrawable) rattingBar.getProgressDrawable();
        // Layer 2 of a rating bar's progress drawable holds the filled stars; tinting it colours
        // only the selected stars.
        stars.getDrawable(2).setColorFilter(Color.parseColor("#29467e"), PorterDuff.Mode.SRC_ATOP);
        EventsDbAdapter eventsDbAdapter = new EventsDbAdapter(this);
        try {
            eventsDbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The stored rating pre-fills the bar, so the user edits an earlier rating instead of
        // starting from zero.
        int rating = eventsDbAdapter.getRatting(eventId);
        eventsDbAdapter.close();
        rattingBar.setRating(Float.valueOf(rating));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.unit_18dp));
        final EditText etMessage = (EditText) askQuestionDialog.findViewById(R.id.etSharePopupmessage);
        Button cancel = (Button) askQuestionDialog.findViewById(R.id.btnSharePopupCancel);
        Button ok = (Button) askQuestionDialog.findViewById(R.id.btnSharePopupOk);
        final CheckBox checkboxPrivateComment = (CheckBox) askQuestionDialog.findViewById(R.id.checkboxPrivateComment);
        checkboxPrivateComment.setText(AppConstant.spanFont("Private comment", this));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askQuestionDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no text and no stars, a toast is shown and the dialog stays open. A rating
                // alone is sent with an empty key and no comment. A comment is sent as private or
                // public depending on the checkbox. The rating is cast to int, so 3.5 stars become
                // 3.
                if (etMessage.getText().toString().isEmpty() && (int) rattingBar.getRating() <= 0) {
                    AppConstant.showToastShort(SessionActivity.this, " Either comment or raiting can not be empty");

                } else if (etMessage.getText().toString().isEmpty()) {
                    updateDbForRatting(etMessage.getText().toString(), "", false, (int) rattingBar.getRating());
                    askQuestionDialog.dismiss();
                } else {
                    if (checkboxPrivateComment.isChecked()) {

                        updateDbForRatting(etMessage.getText().toString(), "is_private", true, (int) rattingBar.getRating());
                    } else {
                        updateDbForRatting(etMessage.getText().toString(), "is_public", true, (int) rattingBar.getRating());
                    }
                    askQuestionDialog.dismiss();
                }


                // When a comment was written and the review dialog has been built, its list is
                // cleared and page 1 is fetched again so the new comment can appear. Offline, the
                // list is left as it is.
                if (!etMessage.getText().toString().isEmpty() && reviewDialog != null) {
                    if (AppConstant.isNetworkAvailable(SessionActivity.this)) {
                        commentReviewList.clear();
                        page = 1;
                        new GetCommentListTask().execute();
                    }

                }
            }
        });
        askQuestionDialog.show();
    }


    /*This method is used to update comment and rating in db*/
    private void updateDbForRatting(String comment, String key, boolean isCommentAvailable, int rating) {
        // Online, the comment and rating go straight to the server; offline, they are saved in the
        // events table instead.
        if (AppConstant.isNetworkAvailable(this)) {
            new SendCommentAndRatingTask(comment, key, isCommentAvailable, rating).execute();
        } else {

            EventsDbAdapter eventsDbAdapter = new EventsDbAdapter(this);
            try {
                eventsDbAdapter.open();
                eventsDbAdapter.updateRattingAndComment(eventId, rating, comment, key, isCommentAvailable);
                eventsDbAdapter.close();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /*Thi method is used to update rating in database */
    public void updateRatingAndSpeaker(String userRating) {

        // Stores the user's rating for this event, then refreshes whichever dialogs exist. The
        // comment dialog's bar is updated only when preferences hold a rating; the review dialog
        // gets the average rating and user count. userRating must be an integer string.
        String rating = UserDataPreferences.getRating(this);
        EventsDbAdapter eventsDbAdapter = new EventsDbAdapter(this);
        try {
            eventsDbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            eventsDbAdapter.updateRatting(eventId, Integer.valueOf(userRating));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        eventsDbAdapter.close();
        if (askQuestionDialog != null && rating != null) {
            rattingBar.setRating(Float.valueOf(userRating));
        }
        if (reviewDialog != null) {
            if (UserDataPreferences.getTotalRating(this) != null)
                rattingBarTotal.setRating(Float.valueOf(UserDataPreferences.getTotalRating(this)));

            if (UserDataPreferences.getTotalUsers(SessionActivity.this) != null)
                txtTotalRatingComment.setText("Avg rating by user : " + UserDataPreferences.getTotalUsers(SessionActivity.this) + " ");
        }
    }

    /*This method is used to show comment popup*/
    private void showReviewPopup() {
        // page is reset first, so both the opening fetch and the scroll listener start from page
        // 1.
        page = 1;
        // The dialog, with its list, adapter and scroll listener, is built once and reused; later
        // calls only show it again and refetch.
        if (reviewDialog == null) {
            reviewDialog = new Dialog(this);
            reviewDialog.getWindow().setBackgroundDrawableResource(R.color.white);
            reviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            reviewDialog.setContentView(R.layout.review_popup);

            txtTotalRatingComment = (TextView) reviewDialog.findViewById(R.id.txtTotalRatingComment);
            rattingBarTotal = (RatingBar) reviewDialog.findViewById(R.id.rattingBarTotal);
            LayerDrawable stars = (LayerDrawable) rattingBarTotal.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#29467e"), PorterDuff.Mode.SRC_ATOP);
            if (UserDataPreferences.getTotalRating(this) != null)
                rattingBarTotal.setRating(Float.valueOf(UserDataPreferences.getTotalRating(this)));

            if (UserDataPreferences.getTotalUsers(SessionActivity.this) != null)
                txtTotalRatingComment.setText("Avg rating by user : " + UserDataPreferences.getTotalUsers(SessionActivity.this) + " ");

            TextView txtWriteComments = (TextView) reviewDialog.findViewById(R.id.txtWriteComments);
            txtWriteComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAskQuestionPopup();
                }
            });
            RelativeLayout layoutReviewPopup = (RelativeLayout) reviewDialog.findViewById(R.id.layoutReviewPopup);
            // The root layout width is set to the full screen width so the dialog fills the
            // display horizontally.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppConstant.getScreenWidth(SessionActivity.this), FrameLayout.LayoutParams.MATCH_PARENT);
            layoutReviewPopup.setLayoutParams(params);
            txtNodataFoundComment = (TextView) reviewDialog.findViewById(R.id.txtNoResult);
            progressBarShowComment = (ProgressBar) reviewDialog.findViewById(R.id.progressBar);
            recylerCommentReview = (RecyclerView) reviewDialog.findViewById(R.id.recylerCommentReview);
            recylerCommentReview.setHasFixedSize(true);
            myLayoutManager = new LinearLayoutManager(this);
            recylerCommentReview.setLayoutManager(myLayoutManager);
            recylerCommentReview.addItemDecoration(
                    new HorizontalDividerItemDecoration.Builder(this).build());
            commentReviewList = new ArrayList<>();

            adapter = new CommentReviewAdapter(this, commentReviewList);
            recylerCommentReview.setAdapter(adapter);
            imageViewBack = (ImageView) reviewDialog.findViewById(R.id.imageViewBack);
            frameLayoutData = (FrameLayout) reviewDialog.findViewById(R.id.frameLayoutData);

            recylerCommentReview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    visibleItemCount = myLayoutManager.getChildCount();
                    totalItemCount = myLayoutManager.getItemCount();
                    pastVisiblesItems = ((LinearLayoutManager) myLayoutManager).
                            findFirstVisibleItemPosition();
                    // Loads the next page when the last item is visible, more rows remain and no
                    // load is running. With totalRows 25 and limit 10, page 2 loads (25 > 10),
                    // then page 3 (25 > 20); at page 4 the check 25 > 30 fails and loading stops.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (totalRows > (page - 1) * limit && !running) {
                            if (AppConstant.isNetworkAvailable(SessionActivity.this)) {
                                running = true;
                                new GetCommentListTask().execute();
                            } else {
                                AppConstant.showNetworkError(SessionActivity.this);
                            }
                        }
                    }
                }
            });

        } else if (reviewDialog.isShowing()) {
            // A dialog that is already showing is hidden first, then shown again below.
            reviewDialog.hide();
        }

        reviewDialog.show();
        // Every opening clears the list and loads the first page again; offline, the list keeps
        // what it had.
        if (AppConstant.isNetworkAvailable(this)) {
            commentReviewList.clear();
            new GetCommentListTask().execute();
        }
        // The back icon hides rather than dismisses, so the built dialog can be shown again by the
        // next call.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewDialog.hide();
            }
        });

    }

    /*This method is used to show authentication message*/
    private void showAlert(String strMessage) {
        // AUTHENTICATE opens the profile screen in member-area mode; CANCEL or a tap outside
        // closes the alert.
        new AlertDialog.Builder(this)
                .setTitle("Authentication")
                .setMessage(strMessage)
                .setPositiveButton("AUTHENTICATE",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent i = new Intent(SessionActivity.this, UpdateProfileActivity.class);
                                i.putExtra("isMemberArea", true);
                                startActivity(i);
                            }
                        })
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();
                            }
                        })
                .setCancelable(true)
                .show();
    }

    /**
     * Next comment page to request and its size. GetCommentListTask increments page after each
     * successful response.
     */
    int page = 1, limit = 10;
    private boolean isMyAgenda = false;

    /**
     * Scroll bookkeeping written by the comment list's scroll listener on each scroll state
     * change.
     */
    private int totalItemCount;
    private int pastVisiblesItems;
    private int visibleItemCount;
    private RecyclerView.LayoutManager myLayoutManager;


    /*This Method is Responsible For Displaying Popup When User tap on Image of Profile for Existing Contact*/
    protected void showPopup(View anchorView, String strName, String strCallOfce, String strPhoneNo, String strMailId) {
        // Shows a drop-down under anchorView with one button that saves the given person as a new
        // device contact.
        final PopupWindow popup = new PopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.addto_contact_popup, null);
        popup.setContentView(layout);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        // The popup is focusable and touchable outside, so a tap elsewhere closes it.
        popup.setFocusable(true);
        popup.showAsDropDown(anchorView);
        popup.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.setElevation(10);
        }
        Button btnAddToContact = (Button) layout.findViewById(R.id.btnAddToContact);
        // Perform action on click
        btnAddToContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                popup.dismiss();
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                // The raw contact insert is the first operation, at index 0. Each data row refers
                // back to that index, so the provider links the rows to the contact created in the
                // same batch.
                int rawContactInsertIndex = ops.size();

                // A null account type and name create a contact that is not tied to any sync
                // account.
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());

                //Display Name and Type
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strName).build());

                //Phone
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strCallOfce)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());

                //Home Number
                if (strPhoneNo.length() > 0) {
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strPhoneNo)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                            .build());
                }

                //Email
                if (strMailId.length() > 0) {
                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA, strMailId)
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                            .build());
                }
                // Ask the Contact provider to create a new contact
                try {
                    // All operations are applied as one batch. A failed operation shows an error
                    // toast, while a remote failure is only logged.
                    getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                    Toast.makeText(SessionActivity.this, "Contact Saved", Toast.LENGTH_SHORT).show();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    Toast.makeText(SessionActivity.this, "An error occured.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }


    /*This method is used to check whether floor plan exist or not*/
    private int floorPlanExist() {
        // Reads the saved locations JSON and, for each location whose id equals address_id, adds
        // the length of its "layouts" array. A matching location with 3 layouts gives 3; no match
        // or no layouts gives 0. Any exception returns the count reached so far.
        JSONArray jArr;
        JSONObject jsonObject;
        int count=0;
        try {
            jArr = new JSONArray(UserDataPreferences.getLocation(this));
            if (jArr != null) {
                for (int i = 0; i < jArr.length(); i++) {
                    jsonObject=jArr.getJSONObject(i);
                    Log.d("json",""+jsonObject.has("layouts"));
                    if(jsonObject.has("layouts")){
                        JSONArray jArray=  jsonObject.getJSONArray("layouts");
                        for (int j = 0; j < jArray.length(); j++) {
                        Log.d("Layout ID",jsonObject.getString("id"));
                            if(address_id.equals(jsonObject.getString("id")))
                        count++;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /*This Method Get The Phone No from the device*/
    public ArrayList<String> getContactno() {
        // Collects every phone number of every device contact that reports one, as stored and with
        // duplicates. It runs one extra query per contact with a phone, and any exception returns
        // what was collected until then.
        ArrayList<String> contactList = new ArrayList<>();
        try {

            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));

                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        // get the phone number
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (pCur.moveToNext()) {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            contactList.add(phoneNo);
                        }
                        pCur.close();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactList;
    }

    /*Summary: This Method is Used to Get Already Existing Contact Detail From The Arrayied Contaon Number*/
    private class getAttendingPeople extends AsyncTask<Void, Void, Void> {
        /**
         * Loads the attendee list for this event, then keeps only attendees whose phone number
         * matches a device contact before drawing them.
         */
        private int responseCode;
        private boolean flag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // All attendee views are hidden and the spinner shown while the list loads.
            txtSessionNoOfPeopleAttending.setVisibility(View.GONE);
            txtSessionNoOfPeople.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            txtNoResult.setVisibility(View.GONE);
            txtSessionViewAll.setVisibility(View.GONE);
            viewSessionSpeakerRow.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jParser = new JSONParser(SessionActivity.this);
            try {
                // The result is a two-element array: the status code as text, then the body. The
                // data array is stored only for status 200 with flag true.
                String[] data = jParser.sendGetReq("http://api.conference.example:1344/" + "attend-event-user-list/" + eventId);
                responseCode = Integer.valueOf(data[0]);
                if (responseCode == 200) {
                    jObj = new JSONObject(data[1]);
                    flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
                    if (flag) {
                        jArrayExistingContact = jObj.getJSONArray("data");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();


            }
            if (responseCode == 200 && flag) {
                JSONArray newJsonArray = new JSONArray();

                if (jArrayExistingContact != null && jArrayExistingContact.length() > 0) {
                    ArrayList<String> contactList = getContactno();
                    if (contactList != null) {
                        if (contactList.size() > 0) {
                            // An attendee matches when their cell equals the last 10 characters of
                            // a device number, or the whole number when it is shorter. A stored
                            // number of 13 characters is cut to its final 10 before comparing. The
                            // first match adds the attendee once and ends the inner loop.
                            for (int i = 0; i < jArrayExistingContact.length(); i++) {
                                try {
                                    JSONObject dataObj = jArrayExistingContact.getJSONObject(i);
                                    String contactno = dataObj.has("cell") ? dataObj.getString("cell") : "";

                                    for (int j = 0; j < contactList.size(); j++) {
                                        String contactLast10;
                                        if (contactno != null) {
                                            if (contactList.get(j).length() >= 10) {
                                                contactLast10 = contactList.get(j).substring(contactList.get(j).length() - 10);
                                            } else {
                                                contactLast10 = contactList.get(j);
                                            }
                                        } else {
                                            contactLast10 = contactList.get(j);
                                        }
                                        if (contactLast10.equals(contactno)) {
                                            try {
                                                newJsonArray.put(dataObj);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;

                                        }
                                    }
                                } catch (Exception e) {


                                }
                            }
                        }
                    }
                }
                // The filtered array always replaces the server list here. With no device
                // contacts, or none matching, the list becomes empty and the card stays hidden.
                if (newJsonArray != null) {
                    jArrayExistingContact = newJsonArray;
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);

            // Runs on the UI thread; the card appears only when the filtered list is non-empty.
            if (responseCode == 200 && flag) {

                if (jArrayExistingContact.length() > 0 && jArrayExistingContact != null) {

                    cardViewSessionAttendingPeople.setVisibility(View.VISIBLE);
                    addAttendingPeopleLayout(jArrayExistingContact);
                } else {
                    cardViewSessionAttendingPeople.setVisibility(View.GONE);
                }
            } else {
                cardViewSessionAttendingPeople.setVisibility(View.GONE);
            }
        }
    }

    /*This AsyncTask is used to sent comment and rating to server*/
    public class SendCommentAndRatingTask extends AsyncTask<Void, Void, Void> {

        private int responseCode, rating;
        String comment;
        private boolean flag;
        private String key;
        private boolean isCommentAvailable;

        public SendCommentAndRatingTask(String comment, String key, boolean isCommentAvailable, int rating) {
            this.comment = comment;
            this.key = key;
            this.isCommentAvailable = isCommentAvailable;
            this.rating = rating;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jParser = new JSONParser(SessionActivity.this);
            try {
                JSONStringer jStringer;
                // The payload depends on what was entered. A comment with a positive rating sends
                // both plus the privacy key; a comment alone omits the rating; otherwise only the
                // rating is sent and key is not used.
                if (isCommentAvailable && rating > 0) {
                    jStringer = new JSONStringer().object()
                            .key("conference").value(UserDataPreferences.getConferenceId(SessionActivity.this))
                            .key("event").value(eventId)
                            .key("rating").value(rating)
                            .key("user").value(UserDataPreferences.getUserId(SessionActivity.this))
                            .key("comment").value(comment)
                            .key(key).value(true)
                            .endObject();
                } else if (isCommentAvailable) {
                    jStringer = new JSONStringer().object()
                            .key("conference").value(UserDataPreferences.getConferenceId(SessionActivity.this))
                            .key("event").value(eventId)
                            .key("user").value(UserDataPreferences.getUserId(SessionActivity.this))
                            .key("comment").value(comment)
                            .key(key).value(true)
                            .endObject();

                } else {
                    jStringer = new JSONStringer().object()
                            .key("conference").value(UserDataPreferences.getConferenceId(SessionActivity.this))
                            .key("event").value(eventId)
                            .key("rating").value(rating)
                            .key("user").value(UserDataPreferences.getUserId(SessionActivity.this))

                            .endObject();
                }

                // Success is a 200 status with flag true in the body. Anything else, including an
                // exception, leaves flag false, and nothing is shown.
                String[] data = jParser.sendPostReq("http://api.conference.example:1344/" + "event/rating-comment/add", jStringer.toString());
                responseCode = Integer.valueOf(data[0]);
                if (responseCode == 200) {
                    JSONObject jObj = new JSONObject(data[1]);
                    flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success, the rating details are fetched again so the stored and displayed values
            // follow the server.
            if (flag) {
                AppConstant.showToastShort(SessionActivity.this, "Successfully submitted");
                new GetRatingSpeakerDetail(SessionActivity.this, eventId).execute();
                updateSpeaker = false;
            }
        }
    }

    private boolean updateSpeaker = true;

    /*This AsyncTask is used to Get Comment List From Server*/
    public class GetCommentListTask extends AsyncTask<Void, Void, Void> {

        private int responseCode;
        private boolean flag;
        // Filled in the background, handed to the list on the UI thread.
        private ArrayList<String> comments = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first page shows the full loader and hides the list; later pages load with
            // the list still visible.
            if (page == 1) {
                frameLayoutData.setVisibility(View.VISIBLE);
                progressBarShowComment.setVisibility(View.VISIBLE);
                txtNodataFoundComment.setVisibility(View.GONE);
                recylerCommentReview.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jParser = new JSONParser(SessionActivity.this);
            try {

                // The request asks only for public comments, so private ones are not listed here.
                JSONStringer jStringer = new JSONStringer()
                        .object()
                        .key("event").value(eventId)
                        .key("page").value(page)
                        .key("limit").value(limit)
                        .key("is_public").value(true)
                        .endObject();

                String[] data = jParser.sendPostReq("http://api.conference.example:1344/" + "event/comment/list", jStringer.toString());
                responseCode = Integer.valueOf(data[0]);
                if (responseCode == 200) {
                    JSONObject jObj = new JSONObject(data[1]);
                    flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
                    if (flag) {
                        JSONObject jsonObject = jObj.getJSONObject("data");
                        // The total count is read only from page 1 and kept in totalRows for the
                        // scroll listener.
                        if (page == 1)
                            totalRows = Integer.parseInt(jsonObject.getString("count"));
                        JSONArray jArray = jsonObject.getJSONArray("comments");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject dataObj = jArray.getJSONObject(i);
                            comments.add(dataObj.toString());
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // running is cleared even on failure so scrolling can retry. page advances only on a
            // successful response, so a failed page is requested again next time.
            running = false;
            if (responseCode == 200) {
                if (flag) {
                    page++;
                }
            }

            progressBarShowComment.setVisibility(View.GONE);
            commentReviewList.addAll(comments);
            // When the list is still empty after this page, the no-data text is shown in place of
            // the list.
            if (commentReviewList.size() > 0) {
                frameLayoutData.setVisibility(View.GONE);
                recylerCommentReview.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                frameLayoutData.setVisibility(View.VISIBLE);
                txtNodataFoundComment.setVisibility(View.VISIBLE);
            }
        }
    }

}
