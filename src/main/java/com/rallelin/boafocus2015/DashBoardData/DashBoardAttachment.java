/*
 * Lists conference attachments, reading them first from the local CommonTables cache and fetching
 * them from the server only when the cache is empty or the user taps refresh. onCreate opens the
 * database and turns the cached cursor rows into AttachmentData objects. When the cache is empty
 * and the network is up, GetAttachment posts the conference id, clears and refills the attachment
 * table from the JSON reply, and onPostExecute picks between the list and the no-data view. Each
 * item's downloaded flag depends on whether a file of the same name already exists in the
 * Conference folder on external storage, which initializeView creates. Text typed in the search
 * view filters the adapter, and onDestroy closes the database opened in onCreate.
 */
package com.rallelin.boafocus2015.DashBoardData;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.boafocus2015.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.rallelin.missicon2015.R;

import java.io.File;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DashBoardAttachment extends AppCompatActivity {


    /**
     * Being public and static, these views can be reached without an instance, and they hold the
     * views of the most recently created screen.
     */
    public static RecyclerView recylerDashBoardAttachment;
    public static TextView txtNoResult;
    private RecyclerView.LayoutManager myLayoutManager;
    DashBoardAttachmentAdapter adapter;
    ProgressBar progressBar;
    CommonTables db;
    public ArrayList<AttachmentData> attachmentList;
    private Toolbar mToolbar;
    SearchView searchView;
    public MenuItem itemNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board_attachment);
        setUpToolbar();
        initializeView();
        // The database has to be open before getAttachment runs; a SQLException is only printed
        // and execution continues.
        db = new CommonTables(this);
        try {
            db.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Cursor c = db.getAttachment();
        // Columns are read by position, six strings followed by two ints for progress and
        // downloaded state, so the column order of getAttachment must match the argument order of
        // AttachmentData and of addAttachment.
        if (c.moveToFirst()) {
            progressBar.setVisibility(View.GONE);
            do {
                attachmentList.add(new AttachmentData
                        (c.getString(0),
                                c.getString(1),
                                c.getString(2),
                                c.getString(3),
                                c.getString(4),
                                c.getString(5),
                                c.getInt(6),
                                c.getInt(7)));

            } while (c.moveToNext());
            c.close();

            setAdapter();
        } else {
            c.close();
            // With an empty cache, the server is asked only when a network is available; otherwise
            // an error is shown and nothing is listed.
            if (AppConstant.isNetworkAvailable(DashBoardAttachment.this)) {
                new GetAttachment().execute();
            } else {
                AppConstant.showNetworkError(DashBoardAttachment.this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // On this screen search is shown, while the notification and attachment items are hidden.
        menu.findItem(R.id.itemNotification).setVisible(false);
        menu.findItem(R.id.itemSearch).setVisible(true);
        menu.findItem(R.id.itemAttachment).setVisible(false);

        MenuItem item = menu.findItem(R.id.itemSearch);
        itemNotification = menu.findItem(R.id.itemNotification);
        searchView = (SearchView) MenuItemCompat.getActionView(item);

        MenuItem itemRefresh = menu.findItem(R.id.itemRefresh);
        itemRefresh.setVisible(true);
        itemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (AppConstant.isNetworkAvailable(DashBoardAttachment.this)) {
                    // Refresh runs the same fetch again, which clears the table and rebuilds the
                    // list from the reply.
                    new GetAttachment().execute();
                } else {
                    AppConstant.unableConnectServer(DashBoardAttachment.this);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Returning false leaves the click unconsumed, so normal menu handling still goes
                // on.
                return false;
            }
        });


        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Closing the search view shows the notification item again; opening it hides the
                // item below.
                itemNotification.setVisible(true);
                return false;
            }
        });


        searchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemNotification.setVisible(false);
                searchView.requestFocus();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, because filtering already happens on each text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the first data load there is no adapter yet, so typing is ignored.
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up/home finishes the activity and reverses any shared-element transition.
                supportFinishAfterTransition();
                break;
            // These items are consumed here and do nothing further.
            case R.id.itemNotification:
                break;
            case R.id.itemSearch:
                break;
            default:
                return super.onOptionsItemSelected(menuItem);

        }
        return true;
    }

    private void initializeView() {
        attachmentList = new ArrayList<>();
        recylerDashBoardAttachment = (RecyclerView) findViewById(R.id.recylerDashBoardAttachment);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtNoResult = (TextView) findViewById(R.id.txtNoResult);
        progressBar.setVisibility(View.GONE);
        txtNoResult.setVisibility(View.GONE);
        recylerDashBoardAttachment.setHasFixedSize(true);
        myLayoutManager = new LinearLayoutManager(this);
        recylerDashBoardAttachment.setLayoutManager(myLayoutManager);
        recylerDashBoardAttachment.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .build());

        // The folder is created up front, and GetAttachment uses the same Conference path when it
        // sets each item's downloaded flag.
        String folder_main = "Conference";
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folder_main);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    private void setUpToolbar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {

            setSupportActionBar(mToolbar);
            // The title text is passed through AppConstant.spanFont before it is set.
            getSupportActionBar().setTitle(AppConstant.spanFont("Attachment", this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate.
        db.close();
        super.onDestroy();
    }

    private void noDataFound() {
        recylerDashBoardAttachment.setVisibility(View.GONE);
        txtNoResult.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void setAdapter() {
        progressBar.setVisibility(View.GONE);
        recylerDashBoardAttachment.setVisibility(View.VISIBLE);
        adapter = new DashBoardAttachmentAdapter(attachmentList, this);
        recylerDashBoardAttachment.setAdapter(adapter);
        adapter.setAttachmentMainList(attachmentList);
    }

    private class GetAttachment extends AsyncTask<Void, Void, Void> {

        /**
         * Fields set in doInBackground and read in onPostExecute; exception becomes true if any
         * step in the request or parsing throws.
         */
        private boolean exception;
        private boolean flag;
        private int responseCode;
        String attachmentId;
        String name;
        String desc;
        String path;
        String fileName;
        String type;
        URL url;
        int progress;
        int isDownloaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            recylerDashBoardAttachment.setVisibility(View.GONE);
            txtNoResult.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONParser jParser = new JSONParser(DashBoardAttachment.this);
            try {
                String urlparam = "http://api.conference-app.example:1344/dashboard/list";
                // The request body is a JSON object with a single conference_id key.
                String param = new JSONStringer().object().key("conference_id").value(UserDataPreferences.getConferenceId(DashBoardAttachment.this)).endObject().toString();
                // result[0] holds the status code as text and result[1] the body; a non-numeric
                // code throws and is caught below.
                String result[] = jParser.sendPostReq(urlparam, param);
                responseCode = Integer.valueOf(result[0]);

                if (responseCode == 200) {
                    JSONObject jobj = new JSONObject(result[1]);
                    // A reply without flag is treated as false, and then the table and list are
                    // left unchanged.
                    if (jobj.has("flag")) {
                        flag = jobj.getBoolean("flag");
                    } else {
                        flag = false;
                    }

                    if (flag) {
                        JSONObject jResult = jobj.getJSONObject("data");
                        JSONArray attachment = jResult.optJSONArray("attachments");
                        // The table is cleared before reinserting, so the cache mirrors this
                        // reply, with each id being the item's position in the array ("0", "1",
                        // ...).
                        db.resetTable("attachment");
                        attachmentList = new ArrayList<>(attachment.length());

                        for (int i = 0; i < attachment.length(); i++) {
                            JSONObject attachmentObj = attachment.getJSONObject(i);
                            attachmentId = i + "";
                            if (attachmentObj.has("name")) {
                                name = (attachmentObj.isNull("name")) ? "" : attachmentObj.getString("name");
                            } else {
                                name = "";
                            }

                            if (attachmentObj.has("desc")) {
                                desc = (attachmentObj.isNull("desc")) ? "" : attachmentObj.getString("desc");
                            } else {
                                desc = "";
                            }

                            if (attachmentObj.has("file")) {
                                path = (attachmentObj.isNull("file")) ? "" : attachmentObj.getString("file");
                            } else {
                                path = "";
                            }

                            // Example: a file value of "/docs/agenda.pdf" gives the fileName
                            // "agenda.pdf" and the type "pdf". When the name has no dot,
                            // lastIndexOf returns -1, so the type is the whole name, for example
                            // "readme".
                            url = new URL("http://api.conference-app.example:1344" + path);
                            fileName = url.getFile().substring(url.getFile().lastIndexOf('/') + 1);
                            type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

                            progress = 0;
                            // Marks the item as downloaded (1) when a file of the same name
                            // already exists in the Conference folder.
                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Conference/", fileName);
                            if (file.exists()) {
                                isDownloaded = 1;
                            } else {
                                isDownloaded = 0;
                            }
                            attachmentList.add(new AttachmentData(attachmentId, name, desc, path, fileName, type, progress, isDownloaded));

                            // Each item is also written to the table, so the next launch can read
                            // it from the cache.
                            db.addAttachment(attachmentId, name, desc, path, fileName, type, progress, isDownloaded);

                        }
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
                exception = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                progressBar.setVisibility(View.GONE);

                // On a failure or a non-200 code, the error is shown, and the no-data view appears
                // only if the list is empty.
                if (exception || responseCode != 200) {
                    AppConstant.unableConnectServer(DashBoardAttachment.this);
                    if (attachmentList.size() == 0) {
                        noDataFound();
                    }
                } else {
                    // flag is true, so the list was rebuilt; an empty list shows the no-data view,
                    // otherwise the adapter is bound to the new list.
                    if (flag) {
                        if (attachmentList.size() == 0) {
                            noDataFound();
                        } else {
                            recylerDashBoardAttachment.setVisibility(View.VISIBLE);
                            setAdapter();

                        }
                    } else if (attachmentList.size() == 0) {
                        noDataFound();
                    } else {
                        recylerDashBoardAttachment.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                // Any exception while updating the views is printed and otherwise ignored.
                e.printStackTrace();
            }

        }
    }
}
