/*
 * Binds a RecyclerView of comments, each held in the list as JSON text that getItem parses anew on
 * every bind. onBindViewHolder fills the row's name and comment from that object, then its date
 * and time. It passes the user's image name to setProfileDetail, which loads it through the shared
 * ImageLoader with the options built in the constructor. The item and user fields are overwritten
 * on each bind, so they only hold the row bound last.
 */
package com.rallelin.boafocus2015.MyAgenda;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReviewAdapter extends RecyclerView.Adapter<CommentReviewAdapter.RecyclerViewHolder> {
    /**
     * One JSON string per comment. The adapter reads it but never changes it, and getItemCount
     * follows its size.
     */
    private ArrayList<String> commentReviewList;
    private Context context;
    DisplayImageOptions options;
    private JSONObject item;
    JSONObject user;

    public CommentReviewAdapter(Context context, ArrayList<String> commentReviewList) {
        this.context = context;
        this.commentReviewList = commentReviewList;
        // Every avatar load uses these options. The placeholder shows while loading, results are
        // cached in memory and on disk, and EXIF orientation is honoured. Bitmaps are decoded as
        // RGB_565, which uses half the bytes per pixel of ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comments_list_row, viewGroup, false);
        return new RecyclerViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerViewHolder vh, int position) {

        if (commentReviewList.size() > 0) {
            item = getItem(position);
            // entries that are not valid JSON are left unbound
            if (item == null) {
                return;
            }
            try {
                // An entry without "user" shows an empty name, and still its comment and date.
                user = item.has("user") && !item.isNull("user") ? item.getJSONObject("user") : new JSONObject();
                try {

                    // A missing key gives empty text instead of throwing, so a partial entry still
                    // fills the row. This inner catch takes any exception from these three calls,
                    // not just JSON ones, so the date step below still runs.
                    vh.txtName.setText(user.has("name") ? user.getString("name") : "");
                    vh.txtComment.setText(item.has("comment") ? item.getString("comment") : "");
                    setProfileDetail(user.has("image") ? user.getString("image") : "", vh.imageViewUserProfile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A numeric created_on is preferred and goes through the epoch-based getCommentDate
            // and getTime. Otherwise the createdAt text goes through the ISO helpers, and empty
            // text is passed when neither key exists.
            try {
                if (item.has("created_on")) {
                    vh.txtCommentDate.setText(AppConstant.getCommentDate(item.getLong("created_on")));
                    vh.txtCommentsTime.setText(AppConstant.getTime(item.getLong("created_on")));
                } else {
                    vh.txtCommentDate.setText(AppConstant.isoDate(item.has("createdAt") ? item.getString("createdAt") : ""));
                    vh.txtCommentsTime.setText(AppConstant.isoTime(item.has("createdAt") ? item.getString("createdAt") : ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public int getItemCount() {
        return commentReviewList.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtName;
        TextView txtComment;
        TextView txtCommentDate;
        TextView txtCommentsTime;
        public ImageView imageViewUserProfile;
        RatingBar ratingBar;

        public RecyclerViewHolder(View v) {
            super(v);
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtComment = (TextView) v.findViewById(R.id.txtComment);
            txtCommentDate = (TextView) v.findViewById(R.id.txtCommentsDate);
            txtCommentsTime = (TextView) v.findViewById(R.id.txtCommentsTime);
            imageViewUserProfile = (ImageView) v.findViewById(R.id.imageViewUserProfile);
            ratingBar = (RatingBar) v.findViewById(R.id.rattingBarUser);
            // The layout's rating bar is hidden once for each holder, and nothing in this adapter
            // shows it again.
            ratingBar.setVisibility(View.GONE);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }


    /**
     * Builds a new JSONObject from the stored text on every call, so two calls return separate
     * objects. A parse failure is logged and gives null, which callers must check.
     */
    public JSONObject getItem(int position) {
        JSONObject entry = null;
        try {
            entry = new JSONObject(commentReviewList.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entry;

    }

    private void setProfileDetail(String imageName, ImageView imageViewIcon) {

        // Only the exact text "false" means no image. Any other value is appended to the fixed
        // base path and loaded with the shared options.
        if (!imageName.equals("false")) {
            ImageLoader.getInstance().displayImage("http://api.images.example:1344/" + imageName, imageViewIcon, options);
        } else {
            // A reused row may still show, or be loading, another user's avatar.
            ImageLoader.getInstance().cancelDisplayTask(imageViewIcon);
            imageViewIcon.setImageResource(R.drawable.icon_user);
        }
    }


}
