/*
 * Binds notification entries, each stored as a JSON string, to rows, and opens a screen when a row
 * is tapped. getItem parses the string again on every bind and every click, and returns null for
 * invalid JSON, in which case the row is left as it was. The integer updated_module picks the
 * layout: 0 with a non-empty message shows the message alone, 2 an updated event, 3 a meal price
 * and 4 a questions update. onClick uses the same value to open MealActivity, SessionActivity or
 * NotificationMessageView. The fields item, jobj and changeTime are shared by all rows and view
 * holders.
 */
package com.rallelin.boafocus2015.Notification;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelin.boafocus2015.AccommodationAndMeal.MealActivity;
import com.rallelin.boafocus2015.MyAgenda.SessionActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.RecyclerViewHolder> {
    ArrayList<String> notificationList;
    private JSONObject item;
    private JSONObject jobj;
    Context context;
    String changeTime;
    public NotificationAdapter(ArrayList<String> notificationList, Context context){
        this.notificationList = notificationList;
        this.context = context;
    }


    @Override
    public NotificationAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.notification_list_row, viewGroup, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder vh, int position) {
        item = getItem(position);
        if (item != null) {
            try {
                // A missing key counts as an empty message or as module 0. A plain message row
                // therefore needs a non-empty message together with module 0 or no module key.
                if ((item.has("message") ? item.getString("message").length() : 0) > 0 && (item.has("updated_module") ? item.getInt("updated_module") : 0) == 0){
                    vh.txtTitle.setText(item.has("message") ? item.getString("message") : "" );
                    vh.txtInfo.setVisibility(View.GONE);
                    vh.txtName.setVisibility(View.GONE);
                }
                else {

                    try {
                        // When data is missing or is not an object, the exception is caught below
                        // and the row uses the jobj and changeTime values already held.
                        jobj = new JSONObject(item.optJSONObject("data").toString());
                        int module = item.has("updated_module") ? item.getInt("updated_module") : 0;

                        // Module 1 entries get no relative time.
                        if(module != 1){
                            Log.d("date",jobj.has("updatedAt") ? jobj.getString("updatedAt") : "");

                            // elapsed time in minutes
                            long compDate = AppConstant.compareDates(jobj.has("updatedAt") ? jobj.getString("updatedAt") : "");

                            // compDate is sorted into minute ranges. Under 60 it shows minutes,
                            // with negative values shown as 0. A value of 150 falls into the hours
                            // range: 150/60 = 2 Hours ago.
                            if(compDate < 60){

                               if(compDate >= 0)
                                   changeTime = compDate + " Minutes ago";
                                else
                                   changeTime = "0 Minutes ago";
                            }
                            else if(compDate < 1440){
                                changeTime = compDate/60 + " Hours ago";

                            }
                            else if(compDate < 43200){
                                // Days use 1440 minutes each, so 3000 minutes gives 3000/1440 = 2
                                // Days ago.
                                changeTime = compDate/1440+ " Days ago";

                            }
                            else if(compDate < 518400){
                                // A month counts as 30 days, 43200 minutes. 100000 minutes gives 2
                                // Months ago, and twelve such months make a year.
                                changeTime = compDate/43200 + " Months ago";

                            }
                            else {
                                // From 518400 minutes the count is in years, so 600000 gives
                                // 600000/518400 = 1 Years ago.
                                changeTime = compDate/518400 + " Years ago";
                            }


                        }

                    }
                    catch (Exception e) {

                    }

                    // Module 2 shows the event title and address from data, together with the
                    // relative time.
                    if((item.has("updated_module") ? item.getInt("updated_module") : 0) == 2)
                    {
                        vh.txtTitle.setText(jobj.has("title") ? jobj.getString("title") : "" );
                        vh.txtName.setText(jobj.has("address") ? jobj.getString("address") : "" );
                        vh.txtName.setVisibility(View.VISIBLE);
                        vh.txtInfo.setVisibility(View.GONE);
                        vh.txtInfo.setText("");
                        vh.txtUpdateTime.setText(""+changeTime);
                        vh.txtUpdateTime.setVisibility(View.VISIBLE);

                    }else if((item.has("updated_module") ? item.getInt("updated_module") : 0) == 3)
                    {
                        // Module 3 reads price from data and prefixes it with the rupee symbol
                        // string. The name line is made visible but left empty.
                        jobj = new JSONObject(item.optJSONObject("data").toString());
                        vh.txtInfo.setVisibility(View.VISIBLE);
                        vh.txtName.setVisibility(View.VISIBLE);
                        vh.txtTitle.setText(item.has("message") ? item.getString("message") : "" );
                        vh.txtName.setText("");
                        vh.txtInfo.setText(context.getString(R.string.rupee_symbol) + (jobj.has("price") ? jobj.getString("price") : "" ));
                        vh.txtUpdateTime.setText(""+changeTime);
                        vh.txtUpdateTime.setVisibility(View.VISIBLE);
                    }
                    else
                    if((item.has("updated_module") ? item.getInt("updated_module") : 0) == 4){
                        // Module 4 shows the message and a fixed info text, and hides the time
                        // line.
                        vh.txtInfo.setVisibility(View.VISIBLE);
                        vh.txtName.setVisibility(View.VISIBLE);
                        vh.txtTitle.setText(item.has("message") ? item.getString("message") : "" );
                        vh.txtName.setText("");
                        vh.txtInfo.setText("Quetions and answer updated please check it out");
                        vh.txtUpdateTime.setText(""+changeTime);
                        vh.txtUpdateTime.setVisibility(View.GONE);

                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }



    /**
     * Each call returns a new JSONObject parsed from the stored string, so changes made to it are
     * not kept. Invalid JSON prints the error and yields null.
     */
    public JSONObject getItem(int i) {
        try {
            return new JSONObject(notificationList.get(i));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * The class is non-static so onClick can use the adapter's list and context and the shared
     * item and jobj fields.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtTitle;
        TextView txtName;
        TextView txtInfo;
        TextView txtUpdateTime;


        public RecyclerViewHolder(View v) {
            super(v);
            txtTitle = (TextView)v.findViewById(R.id.first_bold);
            txtName = (TextView) v.findViewById(R.id.first_normal);
            txtInfo = (TextView)v.findViewById(R.id.scound_txt);
            txtUpdateTime = (TextView)v.findViewById(R.id.third_txt);

            v.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the row's current place in the layout. It is used both to
            // look up the entry and as the position extra.
            item = getItem(getLayoutPosition());
            if (item != null) {
                try {
                    int module = item.has("updated_module") ? item.getInt("updated_module") : 0;

                    // Module 3 opens MealActivity flagged fromNotification. Module 2 opens
                    // SessionActivity for the event whose id is in data, with fragPosition -1 and
                    // isMyAgenda false. Module 0 opens NotificationMessageView with the message
                    // text. Any other module does nothing on tap.
                    if (module == 3) {
                            Intent intent = new Intent(context, MealActivity.class);
                            intent.putExtra("fromNotification", true);
                            context.startActivity(intent);

                    }
                    else if (module == 2) {
                        jobj = new JSONObject(item.optJSONObject("data").toString());
                        String eventId = jobj.getString("id");
                            Intent intent = new Intent(context, SessionActivity.class);
                            intent.putExtra("eventId",eventId);
                            intent.putExtra("position", getLayoutPosition());
                            intent.putExtra("fragPosition",-1);
                            intent.putExtra("isMyAgenda",false);
                            context.startActivity(intent);
                    } else if(module == 0){
                        String msg = item.has("message") ? item.getString("message") : "";
                        Intent intent = new Intent(context,NotificationMessageView.class);
                        intent.putExtra("message",msg);
                        context.startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
