/*
 * Binds exhibitors to RecyclerView rows showing the name, the description and the first listed
 * image. Tapping a row opens ExhibitorsActivity with that exhibitor's contact value under the
 * "position" extra. Binding reads only exhibitorsList; exhibitorsListMain is filled separately
 * through setExhibitorsMainList.
 */
package com.rallelin.boafocus2015.Exhibitors;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2015.model.ExhibitorsData;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ExhibitorsAdapter extends RecyclerView.Adapter<ExhibitorsAdapter.RecyclerViewHolder> {

    /**
     * exhibitorsList is the caller's list, assigned as is; exhibitorsListMain is this adapter's
     * own list, and setExhibitorsMainList replaces its whole contents.
     */
    ArrayList<ExhibitorsData> exhibitorsList, exhibitorsListMain = new ArrayList<>();
    Context context;
    DisplayImageOptions options;


    public ExhibitorsAdapter(ArrayList<ExhibitorsData> exhibitorsList, Context context, ExhibitorsFragment frag) {
        this.exhibitorsList = exhibitorsList;
        this.context = context;

        // Unlike the detail pages, row images are cached in memory as well as on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nav_header_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.frag = frag;
    }

    public void setExhibitorsMainList(ArrayList<ExhibitorsData> exhibitorsMainList) {
        exhibitorsListMain.clear();
        exhibitorsListMain.addAll(exhibitorsMainList);
    }

    ExhibitorsFragment frag;

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.exhibitors_list_row, viewGroup, false);

        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder vh, int i) {
        // An error in a row's data, such as a null images value, is logged and leaves that row
        // only partly bound.
        try {
            vh.txtExhibitorItemName.setText(exhibitorsList.get(i).getName());
            vh.txtExhibitorItemDesc.setText(exhibitorsList.get(i).getDesc());

            String imageUrl = exhibitorsList.get(i).getImages();

            if (!imageUrl.equals("")) {
                // Only the first path in the images JSON array is shown; if parsing fails,
                // getImageUrl gives an empty string and only the base address is requested.
                ImageLoader.getInstance().displayImage("http://api.exhibitors.example:1344" + getImageUrl(imageUrl), vh.imageExhibitor, options);
            } else {
                // A reused row may still show, or be loading, another exhibitor's picture.
                ImageLoader.getInstance().cancelDisplayTask(vh.imageExhibitor);
                vh.imageExhibitor.setImageResource(R.drawable.nav_header_bg);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns element 0 of the JSON array, or an empty string when the text is not an array or the
     * array has no elements.
     */
    private String getImageUrl(String imageArray) {
        String url = "";
        try {
            JSONArray jArray = new JSONArray(imageArray);
            url = jArray.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public int getItemCount() {
        return exhibitorsList.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtExhibitorItemName, txtExhibitorItemDesc;
        ImageView imageExhibitor;

        public RecyclerViewHolder(View v) {
            super(v);

            txtExhibitorItemName = (TextView) v.findViewById(R.id.txtExhibitorItemName);
            txtExhibitorItemDesc = (TextView) v.findViewById(R.id.txtExhibitorItemDesc);

            imageExhibitor = (ImageView) v.findViewById(R.id.imageExhibitor);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the row's position at the moment of the click.
            Intent intent = new Intent(context, ExhibitorsActivity.class);
            Log.d("put", exhibitorsList.get(getLayoutPosition()).getContact());
            intent.putExtra("position", exhibitorsList.get(getLayoutPosition()).getContact());
            context.startActivity(intent);

        }

    }


}
