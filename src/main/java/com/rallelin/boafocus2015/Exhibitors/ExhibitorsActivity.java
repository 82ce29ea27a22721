/*
 * Shows exhibitors one per page in a horizontal pager and opens on the exhibitor whose contact
 * value matches the "position" extra. onCreate opens the local database, loads every exhibitor,
 * builds an ExhibitorViewPagerAdapter and jumps to the matched page. Each page can hold its own
 * image pager, filled by getImageUrl and ImageAdapter. The contact button goes through
 * showAlertDialog and, if the network is up, runs SendMailTask, which posts the user id with the
 * exhibitor's contact value and reports the result in a toast. The database opened in onCreate is
 * closed in onDestroy.
 */
package com.rallelin.boafocus2015.Exhibitors;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cepheuen.progresspageindicator.ProgressPageIndicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.customcontroll.TouchImageView;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.boafocus2015.model.ExhibitorsData;
import com.rallelin.missicon2015.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ExhibitorsActivity extends AppCompatActivity {

    Toolbar toolbar;
    CommonTables db;
    ViewPager exhibitionPager;

    String selectedContact = "";

    DisplayImageOptions options;

    //********For transperant status bar in lollipop*********//
    boolean isStatusBarTransparent = false;
    /**
     * Set from AppConstant.getStatusBarHeight only on Lollipop and later; on older versions it
     * stays at 0.
     */
    int statusBarHeight;
    /**
     * Placeholder view that sits under the status bar; it is hidden when the status bar is not
     * made transparent.
     */
    View statusBarHolderView;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //******For transperant status bar in lollipop************//
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These layout flags let the content extend behind the status bar, and the status bar
            // is then tinted black_trans80; the holder view found below keeps the content clear of
            // it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_trans80));
            statusBarHeight = AppConstant.getStatusBarHeight(this);
            isStatusBarTransparent = true;
        }

        setContentView(R.layout.activity_exhibitor);
        toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        setSupportActionBar(toolbar);

        // Show up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is left empty so only the up arrow shows on the transparent toolbar.
        getSupportActionBar().setTitle("");

        //******For transperant status bar in lollipop************//
        statusBarHolderView = findViewById(R.id.test_statusbar_holder);
        if (!isStatusBarTransparent) {
            statusBarHolderView.setVisibility(View.GONE);
        }

        // Used by every ImageAdapter page: images are cached on disk but not in memory, decoded as
        // RGB_565, and show nav_header_bg while loading.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.nav_header_bg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Despite its key, this extra carries the exhibitor's contact value, which
        // ExhibitorsAdapter sets when a row is clicked; the loop below matches it against each
        // exhibitor.
        selectedContact = getIntent().getStringExtra("position");
        Log.d("put", selectedContact);

        db = new CommonTables(this);
        // If opening fails, the stack trace is printed and the query below still runs.
        try {
            db.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        ArrayList<ExhibitorsData> exhibitorsList = new ArrayList<>();
        exhibitorsList.addAll(db.getExhibitors());

        exhibitionPager = (ViewPager) findViewById(R.id.exhibitionPager);

        ExhibitorViewPagerAdapter adapter = new ExhibitorViewPagerAdapter(exhibitorsList);
        exhibitionPager.setAdapter(adapter);
        // Every page stays alive once it is created, so the exhibitor pages and their nested image
        // pagers are not rebuilt while the user swipes.
        exhibitionPager.setOffscreenPageLimit(exhibitorsList.size());

        // The first page is used when no exhibitor's contact value matches.
        int currPos = 0;

        for (int i = 0; i < exhibitorsList.size(); i++) {
            // An exception on one entry is logged and the search moves on to the next entry. The
            // first match wins, so when two exhibitors share a contact value the earlier one
            // opens.
            try {
                if (selectedContact.equals(exhibitorsList.get(i).getContact())) {
                    currPos = i;
                    break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        exhibitionPager.setCurrentItem(currPos);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        db.close();
        if (exhibitionPager != null) {
            exhibitionPager.clearOnPageChangeListeners();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back button functionality
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. Every other key returns false without calling the
        // superclass, so it is not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    /*******************
     * ExhibitorViewPagerAdapter Adapter  Start  *
     ************************/
    public class ExhibitorViewPagerAdapter extends PagerAdapter {

        LayoutInflater dataInflater;
        ArrayList<ExhibitorsData> exhibitorsList;
        LinearLayout dotLayout;
        private List<ImageView> dots;
        ArrayList<String> url;
        /**
         * Full-width params with weight 1, given to a button when it is the only one shown so that
         * it fills the row the two buttons would otherwise share.
         */
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ExhibitorViewPagerAdapter(ArrayList<ExhibitorsData> exhibitorsList) {

            this.exhibitorsList = exhibitorsList;

            dataInflater = (LayoutInflater) ExhibitorsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            p.weight = 1;
        }

        @Override
        public float getPageWidth(int position) {
            return (1f);
        }

        @Override
        public int getCount() {
            return exhibitorsList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is the RelativeLayout returned by instantiateItem.
            return view == (RelativeLayout) object;
        }

        /**
         * Builds the detail page for the exhibitor at the given position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent; the view is attached to the container at the end of this
            // method.
            final RelativeLayout view = (RelativeLayout) dataInflater.inflate(R.layout.exhibitor_activity_data, null);


            final TextView txtName = (TextView) view.findViewById(R.id.txtExhibitorDetailItemName);
            final TextView txtDesc = (TextView) view.findViewById(R.id.txtExhibitorDetailItemDesc);

            final Button btnContact = (Button) view.findViewById(R.id.btnExhibitorDetailItemContact);
            final Button btnUrl = (Button) view.findViewById(R.id.btnExhibitorDetailItemUrl);

            // getImageUrl returns null for an empty images string and an empty list for text that
            // is not a JSON array; in both cases the image pager is not set up.
            url = getImageUrl(exhibitorsList.get(position).getImages());

            if (url != null) {
                if (url.size() > 0) {

                    ViewPager exhibitionImgPager = (ViewPager) view.findViewById(R.id.exhibitionImgPager);
                    ImageAdapter imageAdapter = new ImageAdapter(url);
                    exhibitionImgPager.setAdapter(imageAdapter);

                    ProgressPageIndicator mIndicator = (ProgressPageIndicator) view.findViewById(R.id.indicator);
                    mIndicator.setViewPager(exhibitionImgPager);
                    mIndicator.setRadius(18);
                    mIndicator.setDotGap(6);
                    mIndicator.setFillColor(getResources().getColor(android.R.color.black));

                    // Stops the outer exhibitor pager from taking swipes that start on the image
                    // pager. Returning false still lets the image pager handle the event itself.
                    exhibitionImgPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                }
            }
            txtName.setText(exhibitorsList.get(position).getName());

            // When the description is empty, the text view keeps the visibility set in the layout.
            if(!exhibitorsList.get(position).getDesc().equals(""))

            {
                txtDesc.setVisibility(View.VISIBLE);
                txtDesc.setText(exhibitorsList.get(position).getDesc());
            }
            final String strUrl = exhibitorsList.get(position).getMoreinfo();
            final String strContact = exhibitorsList.get(position).getContact();

            // When both values are present, both buttons show. When only one is present, that
            // button gets the weighted params p; for example, moreinfo "x" with an empty contact
            // shows only a full-width URL button. When neither is present, both buttons keep their
            // layout defaults.
            if (!strUrl.equals("") && !strContact.equals("")) {
                btnUrl.setVisibility(View.VISIBLE);
                btnContact.setVisibility(View.VISIBLE);
            } else if (!strUrl.equals("")) {
                btnUrl.setVisibility(View.VISIBLE);
                btnUrl.setLayoutParams(p);
            } else if (!strContact.equals("")) {
                btnContact.setVisibility(View.VISIBLE);
                btnContact.setLayoutParams(p);
            }

            // The listeners are attached whether or not the buttons are visible.
            btnUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConstant.openUrl(ExhibitorsActivity.this, strUrl);
                }
            });

            btnContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertDialog(strContact);

                }
            });


            // The page goes in at index position only if the container already has more children
            // than that; otherwise it is appended. For example, with 2 children, page 5 is added
            // at index 2.
            container.addView(view, container.getChildCount() <= position ? container.getChildCount() : position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }
    /*******************
     * Exhibitor ViewPagerAdapter Adapter  End
     ************************/

    private ArrayList<String> getImageUrl(String strImage) {
        // Returns each element of the JSON array as a string, in order; for example,
        // ["/a.jpg","/b.jpg"] gives two entries. If parsing fails, the elements read so far are
        // kept.
        ArrayList<String> url = null;
        if (!strImage.equals("")) {
            url = new ArrayList<>();
            try {
                JSONArray imageArray = new JSONArray(strImage);
                for (int i = 0; i < imageArray.length(); i++) {
                    url.add(imageArray.getString(i));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return url;
    }


    /**
     * Pages through one exhibitor's image paths, one TouchImageView per path.
     */
    public class ImageAdapter extends PagerAdapter {


        private ArrayList<String> url;

        ImageAdapter(ArrayList<String> url) {

            this.url = url;

        }

        @Override
        public float getPageWidth(int position) {
            return (1f);
        }

        @Override
        public int getCount() {
            return url.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (ImageView) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new TouchImageView(ExhibitorsActivity.this);
            // The placeholder is set at once, so the view is not blank before ImageLoader starts.
            imageView.setImageResource(R.drawable.nav_header_bg);
            // The stored path is appended to the base address exactly as it is, with no separator
            // added.
            ImageLoader.getInstance().displayImage("http://api.exhibitors.example:1344" + url.get(position), imageView, options);
            container.addView(imageView, container.getChildCount() <= position ? container.getChildCount() : position);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }


    /**************************************************
     * FadePageTransformer (Animation) Start
     ********************************************************/
    private static class FadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Fades a page as it moves off centre: for example, width 1000 at position -0.25 gives
            // alpha 0.75 and scrollX -250. Both branches work out to scrollX = width × position.
            view.setAlpha(1 - Math.abs(position));
            if (position < 0) {
                view.setScrollX((int) ((float) (view.getWidth()) * position));
            } else if (position > 0) {
                view.setScrollX(-(int) ((float) (view.getWidth()) * -position));
            } else {
                view.setScrollX(0);
            }
        }
    }
    /**************************************************
     * FadePageTransformer (Animation) End
     ********************************************************/


    private class SendMailTask extends AsyncTask<Void, Void, Void> {

        String product_id;
        private String message;
        private int responseCode;
        private boolean flag;

        JSONParser jParser;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The exhibitor's contact value is sent as product_id in the request body.
         */
        public SendMailTask(String product_id) {
            this.product_id = product_id;
        }

        @Override
        protected Void doInBackground(Void... args) {

            jParser = new JSONParser(ExhibitorsActivity.this);

            try {
                // The body is {"user_id": …, "product_id": …}; data[0] is read as the status code
                // text and data[1] as the response body.
                String[] data = jParser.sendPostReq("http://api.exhibitors.example:1344/exhibitor-contact/send-mail", new JSONStringer()
                        .object()
                        .key("user_id").value(UserDataPreferences.getUserId(ExhibitorsActivity.this))
                        .key("product_id").value(product_id)
                        .endObject().toString());

                // Any failure in this block, including a code that is not numeric, leaves
                // responseCode at 0 or flag false, so onPostExecute shows the error toast.
                responseCode = Integer.valueOf(data[0]);

                if (responseCode == 200) {
                    final JSONObject jObj = new JSONObject(data[1]);
                    // A response without "flag" counts as a failure.
                    flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
                    if (flag) {

                        message = jObj.has("message") ? jObj.getString("message") : "";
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
            try {
                // Success needs both HTTP 200 and flag true; for example, a 200 response with flag
                // false still shows the error toast.
                if (responseCode == 200 && flag) {
                    AppConstant.showToastLong(ExhibitorsActivity.this, "Your contact details are successfully sent.");
                } else {
                    AppConstant.showToastLong(ExhibitorsActivity.this, "An error occured .Please try again");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks before sharing the user's details. Yes starts SendMailTask only when the network is
     * available and otherwise shows the network error; either button closes the dialog.
     */
    private void showAlertDialog(final String strContact) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ExhibitorsActivity.this);

        // set title
        alertDialogBuilder.setTitle("Send Mail");

        // set dialog message
        alertDialogBuilder
                .setMessage("Exhibitor will contact you, sure to share your contact detail with exhibitor?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (AppConstant.isNetworkAvailable(ExhibitorsActivity.this)) {
                            new SendMailTask(strContact).execute();
                        } else {
                            AppConstant.showNetworkError(ExhibitorsActivity.this);
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // This overrides the builder's setCancelable(false), so the back key can still dismiss the
        // dialog.
        alertDialog.setCancelable(true);
        // show it
        alertDialog.show();

    }

}
