/*
 * Contact form where the user types a query and sends it with their user and conference ids in a
 * background task. When the network is available and the field is not empty, tapping the button
 * starts the task, clears the field and shows a thank-you toast straight away. If the server does
 * not confirm, the task puts the query back into the field and shows a connection error. Tapping
 * the image opens the app's store listing.
 */
package com.rallelin.boafocus2015.ContactUs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.missicon2015.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ContactUsFragment extends Fragment {
    public static final String TAG = "Try SmartConsultant";
    MainActivity mainActivity;
    private Menu menu;
    Button btnContactUsAskForAssistence;
    EditText edtxtContactUsQuery;
    Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    /**
     * Tries the market: URI first; when no installed app handles it, startActivity throws
     * ActivityNotFoundException and the https store page is opened instead.
     */
    private void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;

        menu.findItem(R.id.itemNotification).setVisible(true);
        menu.findItem(R.id.itemSearch).setVisible(false);
        menu.findItem(R.id.itemAttachment).setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated through a clone of the inflater with PollsTheme applied, so only
        // this fragment's views get that theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.PollsTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View view = localInflater.inflate(R.layout.contact_us_fragment, container, false);
        setHasOptionsMenu(true);
        initializeViews(view);
        btnContactUsAskForAssistence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the tap does nothing and shows no message.
                if (AppConstant.isNetworkAvailable(getActivity())) {
                    // contact task will post the query to server
                    if (edtxtContactUsQuery.getText().toString().length() == 0) {
                        AppConstant.showToastLong(getActivity(), "Please fill details");
                    } else {
                        // execute() runs onPreExecute synchronously on this thread, so the query
                        // is read before the next line clears the field; swapping these two lines
                        // would send an empty query.
                        new ContactUsTask().execute();
                        edtxtContactUsQuery.setText("");
                        AppConstant.showToastLong(getActivity(), "Thank you for Contacting Us!");

                    }
                }

            }
        });
        ImageView imgAboutUs = (ImageView) view.findViewById(R.id.imgAboutUs);
        imgAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });
        return view;
    }

    private void initializeViews(View view) {
        edtxtContactUsQuery = (EditText) view.findViewById(R.id.edtxtContactUsQuery);
        btnContactUsAskForAssistence = (Button) view.findViewById(R.id.btnContactUsAskForAssistence);
        edtxtContactUsQuery.requestFocus();
    }

    private class ContactUsTask extends AsyncTask<Void, Void, Void> {

        String query;
        /**
         * Starts false, so any exception, a status other than "200", or a missing flag all count
         * as not sent.
         */
        boolean sent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // read the query on the UI thread before the field gets cleared
            query = edtxtContactUsQuery.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jParser = new JSONParser(getActivity());
            try {
                 String[] data = jParser
                        .sendPostReq(
                                "http://api.conference-backend.example:1344/contact-us",
                                new JSONStringer()
                                        .object()
                                        .key("user_id")
                                        .value(UserDataPreferences
                                                .getUserId(getActivity()))
                                        .key("conference_id")
                                        .value(UserDataPreferences
                                                .getConferenceId(getActivity()))
                                        .key("query")
                                        .value(query).endObject()
                                        .toString());
                 // For example, ("200", {"flag":true}) gives true, while a "500" status gives
                 // false without parsing the body; && stops early, so the body is parsed only
                 // after a 200.
                 sent = data[0].equals("200") && new JSONObject(data[1]).optBoolean("flag");


            } catch (JSONException | Resources.NotFoundException | IOException | NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The field was cleared when the query was sent; a query that didn't reach the
            // server is given back.
            if (!sent) {
                // Anything the user typed after the field was cleared is replaced by the returned
                // query.
                edtxtContactUsQuery.setText(query);
                AppConstant.unableConnectServer(getActivity());
            }
        }
    }
}
