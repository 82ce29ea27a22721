/*
 * Shows MyAgenda's flat agenda list and tells entries apart by isHeader(): 0 inflates the day
 * header layout, any other value the row layout. It holds the activity's list object rather than a
 * copy, so filtering there shows up here once the adapter is notified. A bound day header picks a
 * color by its list position, and rows bound after it paint their left strip with that color. A
 * row click opens SessionActivity with the event id and the clicked position.
 */
package com.rallelin.boafocus2015.MyAgenda;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.ColorGenerator;
import com.rallelin.boafocus2015.model.EventDataItems;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;

public class MyAgendaDayAdapter extends RecyclerView.Adapter<MyAgendaDayAdapter.RecyclerViewHolder> {
    /**
     * The same object as MyAgenda.eventListItems, and adapter positions index it directly.
     */
    ArrayList<EventDataItems> eventList;

    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    // color of the last bound day header, applied to the rows below it
    int colorId = 0;
    private MyAgenda myAgendaActivity;
    /**
     * Passed unchanged to SessionActivity on each row click. It is -1 when MyAgenda was opened
     * without one.
     */
    int fragPosition;

    public MyAgendaDayAdapter(ArrayList<EventDataItems> eventList, MyAgenda myAgendaActivity, int fragPosition) {
        this.eventList = eventList;
        this.myAgendaActivity = myAgendaActivity;
        this.fragPosition = fragPosition;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // view type 0 is a day header, anything else an agenda row
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.event_list_header, viewGroup, false);
            holder = new RecyclerViewHolder(itemView);
        } else {
            holder = new RecyclerViewHolder(inflater.inflate(R.layout.event_list_row, viewGroup, false));
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The isHeader value serves directly as the view type: day entries give 0, and setData's
        // rows give 1.
        return eventList.get(position).isHeader();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder vh, int position) {
        // A day whose item count is zero hides its date text. Otherwise the date is shown and
        // colorId is taken from this header's list position.
        if (eventList.get(position).isHeader() == 0) {
            if (eventList.get(position).getItemCount() == 0) {
                vh.txtEventHeader.setVisibility(View.GONE);
            } else {
                vh.txtEventHeader.setVisibility(View.VISIBLE);
                vh.txtEventHeader.setText(AppConstant.getDate(eventList.get(position).getHeaderTitle()));
                colorId = mColorGenerator.getColor(position);
            }
        } else {
            if (eventList.get(position).getIsAttending() == 1) {
                vh.eventRowLayout.setVisibility(View.GONE);
            } else {
                vh.eventRowLayout.setVisibility(View.VISIBLE);
                vh.txtTaskName.setText(eventList.get(position).getTitle());
                vh.txtPlace.setText(eventList.get(position).getAddress());
                // Both start and end go through AppConstant.getTime, and this one view shows the
                // whole range.
                vh.txtEndTime.setText("Time : " + AppConstant.getTime(eventList.get(position).getStartTime()) + " - " + AppConstant.getTime(eventList.get(position).getEndTime()));
                if (eventList.get(position).getIsCancelled() == 0) {
                    vh.txtTaskStatus.setText("Canceled");
                } else if (AppConstant.getCurrentTimeStamps() < eventList.get(position).getStartTime()) {
                    vh.txtTaskStatus.setText("Not Started");
                } else if (AppConstant.getCurrentTimeStamps() > eventList.get(position).getStartTime() && AppConstant.getCurrentTimeStamps() < eventList.get(position).getEndTime()) {
                    vh.txtTaskStatus.setText("Started");
                } else if (AppConstant.getCurrentTimeStamps() > eventList.get(position).getEndTime()) {
                    vh.txtTaskStatus.setText("Completed");
                }
                if (eventList.get(position).getIsAttending() == 0) {
                    vh.imageViewAgenda.setImageResource(R.drawable.icon_agenda_2);
                } else {
                    vh.imageViewAgenda.setImageResource(R.drawable.icon_agenda_1);
                }
                vh.imageViewAgenda.setTag(position);
                // Uses colorId as the most recently bound header left it.
                vh.viewLeftAgengaListRow.setBackgroundColor(colorId);
            }
        }
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtEventHeader;
        LinearLayout eventRowLayout;
        TextView txtTaskName;
        TextView txtTaskTime;
        TextView txtPlace;
        TextView txtEndTime;
        TextView txtTaskStatus;
        ImageView imageViewAgenda;
        ImageView imageViewMap;
        View viewLeftAgengaListRow;

        public RecyclerViewHolder(View v) {
            super(v);
            // One holder class serves both layouts. findViewById returns null for any id missing
            // from the inflated layout, so such fields stay null.
            try {
                txtEventHeader = (TextView) v.findViewById(R.id.txtEventHeader);
            } catch (Exception e) {

            }
            try {
                eventRowLayout = (LinearLayout) v.findViewById(R.id.eventRowLayout);
                txtTaskName = (TextView) v.findViewById(R.id.txtTaskName);
                txtTaskTime = (TextView) v.findViewById(R.id.txtTaskTime);
                txtPlace = (TextView) v.findViewById(R.id.txtPlace);
                txtEndTime = (TextView) v.findViewById(R.id.txtEndTime);
                txtTaskStatus = (TextView) v.findViewById(R.id.txtTaskStatus);
                imageViewAgenda = (ImageView) v.findViewById(R.id.imageViewAgenda);
                imageViewMap = (ImageView) v.findViewById(R.id.imageViewMap);
                viewLeftAgengaListRow = v.findViewById(R.id.viewLeftAgengaListRow);
                // If eventRowLayout was not found, this call throws. The catch then ends setup,
                // and fields assigned before it keep their values.
                eventRowLayout.setOnClickListener(this);
            } catch (Exception e) {

            }
        }

        @Override
        public void onClick(View v) {
            // Only the row layout registers this listener, so header views never reach this code.
            if (v.getId() == R.id.eventRowLayout) {
                if (AppConstant.isAndroid5()) {
                    // Get the location of the view on screen
                    int[] startingLocation = new int[2];
                    v.getLocationOnScreen(startingLocation);
                    // When AppConstant.isAndroid5() is true, the launch point is the row's
                    // horizontal centre at its top edge. overridePendingTransition(0, 0) then
                    // turns off the default window animation.
                    startingLocation[0] += v.getWidth() / 2;
                    // getLayoutPosition indexes the current list, which may be filtered. The
                    // position passed on refers to that list, not to the full one.
                    SessionActivity.startUserProfileFromLocation(startingLocation, myAgendaActivity, eventList.get(getLayoutPosition()).getEventId(), getLayoutPosition(), fragPosition, true);
                    myAgendaActivity.overridePendingTransition(0, 0);
                } else {
                    // Otherwise the same values go into intent extras: the event id, the position,
                    // fragPosition and true for isMyAgenda.
                    Intent intent = new Intent(myAgendaActivity, SessionActivity.class);

                    intent.putExtra("eventId", eventList.get(getLayoutPosition()).getEventId());
                    intent.putExtra("position", getLayoutPosition());
                    intent.putExtra("fragPosition", fragPosition);
                    intent.putExtra("isMyAgenda", true);
                    myAgendaActivity.startActivity(intent);
                }
            }
        }

    }


}
