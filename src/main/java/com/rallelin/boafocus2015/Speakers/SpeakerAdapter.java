/*
 * Binds speaker rows for a RecyclerView, where each list entry is a JSON object kept as a string
 * and parsed again whenever a row is bound or clicked. The adapter holds the visible list by
 * reference and keeps its own copy as the master list. filter rebuilds the visible list in place
 * from that copy and toggles the fragment's static no-result text. A tap opens the profile screen
 * with the row's JSON as an extra, animating the icon as a shared element on Lollipop and later.
 */
package com.rallelin.boafocus2015.Speakers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.RecyclerViewHolder> {
    /**
     * Holds the last parsed row and is overwritten on every bind and every click, so it is only
     * meaningful right after getItem assigns it.
     */
    private JSONObject item;
    MainActivity context;
    private ArrayList<String> speakerList;
    ArrayList<String> speakerMainList=new ArrayList<String>();
    /**
     * Full-width, wrap-height template that onBindViewHolder copies for each row before setting
     * margins.
     */
    FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    int layoutId,px;
    /**
     * speakerList is kept by reference, so the fragment fills this same list and only has to
     * notify. layoutId is the row layout inflated for each row, and px is 8dp converted once here rather
     * than on every bind.
     */
    public SpeakerAdapter(ArrayList<String> speakerList, MainActivity context,int layoutId) {
        this.speakerList=speakerList;
        this.context=context;
        this.layoutId=layoutId;
        px= AppConstant.dpToPx(8,context);
    }
    /**
     * Copies the entries instead of keeping the reference, because the caller passes the same list
     * that filter clears; keeping the reference would empty the master list on the first search.
     */
    public void setSpeakerMainList(ArrayList<String> speakerMainList){
        this.speakerMainList.clear();
        this.speakerMainList.addAll(speakerMainList);
    }
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(layoutId, viewGroup, false);
        return new RecyclerViewHolder(view);
    }
    @Override
    public void onBindViewHolder( RecyclerViewHolder vh, int position) {

        // each row gets its own params so the margins of one row do not leak into the others
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(layoutParams);
        // With three rows and px equal to 8dp, rows 0 and 1 get no bottom margin and row 2 gets
        // 8dp, so neighbouring cards are separated by one top margin and the last card keeps a gap
        // below it.
        if(position==getItemCount()-1)
            rowParams.setMargins(px,px,px,px);
        else
            rowParams.setMargins(px,px,px,0);
        vh.cardSpeakerListRow.setLayoutParams(rowParams);
        // getItem returns null for an entry that is not valid JSON, and the row's views then keep
        // whatever they showed before.
        item = getItem(position);
        if (item != null) {
            try {
                // A missing key gives empty text; if getString throws, the catch skips the
                // remaining fields of that row.
                vh.txtSpeakerName.setText(item.has("name")?item.getString("name"):"");
                vh.txtSpeakerAddress.setText(item.has("location")?item.getString("location"):"");
                vh.txtSpeakerSpecialization.setText(item.has("designation")?item.getString("designation"):"");
                setProfileDetail(item.has("image")?item.getString("image"):"",vh.imageViewIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public int getItemCount() {
        return (speakerList.size());
    }
    /**
     * Parses the string at the position on every call. Invalid JSON is logged and yields null, but
     * a position outside the list is not caught here.
     */
    public JSONObject getItem(int position) {
        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject(speakerList.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    private void setProfileDetail(String imageUrl,ImageView imageViewIcon) {
        // Shows the header drawable while loading and caches in memory and on disk, so
        // scrolled-back rows need no new download. RGB_565 uses two bytes per pixel instead of
        // four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nav_header_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The literal value "false" selects the default user icon; any other value is appended to
        // a fixed server base path and loaded.
        if(!(imageUrl.equals("false")))
            ImageLoader.getInstance().displayImage("http://api.conference.example:1344/" + imageUrl, imageViewIcon, options);
        else {
            // A reused row may still show, or be loading, another speaker's photo.
            ImageLoader.getInstance().cancelDisplayTask(imageViewIcon);
            imageViewIcon.setImageResource(R.drawable.icon_user);
        }
    }
    /**
     * A null or empty query restores every master entry. Otherwise an entry is kept when its name,
     * lowercased with the default locale, contains the lowercased query, so "An" matches a name
     * "Dean".
     */
    public void filter(String strName) {
        speakerList.clear();
        String name ="";
        if (strName == null || strName.length() == 0) {
            speakerList.addAll(speakerMainList);
        }
        else
        {
            strName = strName.toLowerCase(Locale.getDefault());
            for (int i=0;i<speakerMainList.size();i++)
            {
                try {
                    JSONObject jsonObject =new JSONObject(speakerMainList.get(i));

                    // An absent name and a JSON null name both become an empty string, which no
                    // non-empty query can match.
                    name = jsonObject.has("name") ?(jsonObject.isNull("name")?"":jsonObject.getString("name")):"";
                    if (name.toLowerCase(Locale.getDefault()).contains(strName)) {
                        speakerList.add(speakerMainList.get(i));
                    }
                } catch (Exception e) {
                    // An entry that fails to parse is logged and left out of the filtered list.
                    e.printStackTrace();
                }
            }
        }

        // txtNoResult is static and assigned by the fragment's view setup, so filter must not run
        // before that view exists.
        if(speakerList.size()==0)
        {
            SpeakerFragment.txtNoResult.setVisibility(View.VISIBLE);
        }
        else
        {
            SpeakerFragment.txtNoResult.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }
    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private String speakerName;
        private String speakerAddress;
        private String speakerSpecialization;
        private LinearLayout layoutSpeakerDetail;
        private FrameLayout.LayoutParams params;
        public ImageView imageViewIcon;

        private CardView cardSpeakerListRow;
        TextView txtSpeakerName,txtSpeakerAddress,txtSpeakerSpecialization;
        public RecyclerViewHolder(View v) {
            super(v);
            cardSpeakerListRow=(CardView)v.findViewById(R.id.cardSpeakerListRow);
            txtSpeakerName=(TextView)v.findViewById(R.id.txtName);
            txtSpeakerAddress=(TextView)v.findViewById(R.id.txtAddress);
            txtSpeakerSpecialization=(TextView)v.findViewById(R.id.txtSpecialization);
            imageViewIcon = (ImageView) v.findViewById(R.id.imageViewSpeakerIcon);
            v.setOnClickListener(this);
        }
        @Override
        public void onClick(final View view) {
            // getLayoutPosition reads the position at tap time, so the extra matches the row on
            // screen even after filtering has changed the list.
            Intent intent = new Intent(context, SpeakerProfile.class);
            final ImageView image =(ImageView) view.findViewById(R.id.imageViewSpeakerIcon);
            item = getItem(getLayoutPosition());
            if (item != null)
                intent.putExtra("profile", item.toString());
            // The tapped row's image is the shared element, tagged "speakerImg". The options
            // bundle is only passed on Lollipop and later; older versions start the activity
            // plainly.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, image, "speakerImg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                context.startActivity(intent,options.toBundle());
            else
                context.startActivity(intent);
        }
    }
}
