/*
 * Shows one day's schedule as a flat RecyclerView list, where header items (isHeader() 0) are
 * followed by the events they group. Event rows show the title, place, end time and a status
 * computed from the current timestamp, plus an agenda icon and a colour strip taken from their
 * header's position. Tapping the agenda icon toggles attending through EventsDbAdapter, starts
 * WillAttendTask when online, and adjusts canAttend on the events the database returns. Tapping a
 * row opens SessionActivity for that event.
 */
package com.rallelin.boafocus2015.Events;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.MyAgenda.SessionActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.ColorGenerator;
import com.rallelin.boafocus2015.db.EventsDbAdapter;
import com.rallelin.boafocus2015.model.EventDataItems;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;

public class EventDayAdapter extends RecyclerView.Adapter<EventDayAdapter.RecyclerViewHolder>{
	/**
	 * The caller's list reference; onClick changes flags on its items in place.
	 */
	ArrayList<EventDataItems> eventList;
	MainActivity context;
	EventsDbAdapter eventsDbAdapter;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * Passed unchanged to SessionActivity along with the tapped row's position.
     */
    int fragPosition;
    public EventDayAdapter(ArrayList<EventDataItems> eventList,MainActivity context, EventDayFragment frag, int fragPosition)
	{
		this.eventList=eventList;
		this.context=context;
		this.fragPosition=fragPosition;
		// Created closed. onClick opens it for each agenda toggle and closes it afterwards.
		this.eventsDbAdapter = new EventsDbAdapter(context);
		
	}

	@Override
	public EventDayAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerViewHolder holder = null;
	    View itemView = null;
	    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
	    
	    // viewType is the item's isHeader() value, 0 for a header
	    if(viewType == 0){
	    	itemView = inflater.inflate(R.layout.event_list_header, viewGroup, false);
	    	holder = new RecyclerViewHolder(itemView); 
	    }
	    else{
	    	itemView = inflater.inflate(R.layout.event_list_row, viewGroup, false);
	    	holder = new RecyclerViewHolder(itemView);
	    }
	    
	    return holder;
	}
	@Override
	public int getItemViewType(int position) {
		// The view type is the item's isHeader value: 0 inflates the header layout, and any other
		// value inflates the event row.
		return eventList.get(position).isHeader();
	}

	@Override
	public void onBindViewHolder(EventDayAdapter.RecyclerViewHolder vh, int i) {
		
		if(eventList.get(i).isHeader() == 0){
			vh.txtEventHeader.setText(AppConstant.getTime(eventList.get(i).getHeaderTitle()));
		}
		else{
			vh.txtTaskName.setText(eventList.get(i).getTitle());
			vh.txtTaskTime.setVisibility(View.GONE);
			Log.d("EventDayAdapter",eventList.get(i).getAddress());
			vh.txtPlace.setText(eventList.get(i).getAddress());
			vh.txtEndTime.setText("End Time "+AppConstant.getTime(eventList.get(i).getEndTime()));
			if(eventList.get(i).getIsCancelled()==0)
				vh.txtTaskStatus.setText("Canceled");
			else{
				// Before the start time the status is "Not yet Started", strictly between start
				// and end it is "Started", and after the end it is "Completed". If the current
				// time equals start or end exactly, no branch sets the text, and a recycled view
				// keeps its earlier status.
				if(AppConstant.getCurrentTimeStamps()<eventList.get(i).getStartTime())
					vh.txtTaskStatus.setText("Not yet Started");
				else if(AppConstant.getCurrentTimeStamps()>eventList.get(i).getStartTime()&&
						AppConstant.getCurrentTimeStamps()<eventList.get(i).getEndTime())
					vh.txtTaskStatus.setText("Started");
				else if(AppConstant.getCurrentTimeStamps()>eventList.get(i).getEndTime())
					vh.txtTaskStatus.setText("Completed");
			}
			if(eventList.get(i).getIsAttending()==0)
				vh.imageViewAgenda.setImageResource(R.drawable.icon_agenda_2);
			else
				vh.imageViewAgenda.setImageResource(R.drawable.icon_agenda_1);
			vh.eventRowLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			// The agenda icon shows the attending state and is visible only when canAttend is 0.
			if(eventList.get(i).getCanAttend()==0)
				vh.imageViewAgenda.setVisibility(View.VISIBLE);
			else
				vh.imageViewAgenda.setVisibility(View.GONE);
			vh.imageViewAgenda.setTag(i);
			// The colour of the row's own header, which may not be the last one bound.
			int header = i;
			// Example: for [H0, E1, E2, H3, E4], row 4 stops at 3 and row 2 stops at 0. The loop
			// also stops at index 0 whether or not item 0 is a header.
			while (header > 0 && eventList.get(header).isHeader() != 0) {
				header--;
			}
			vh.viewLeftAgengaListRow.setBackgroundColor(mColorGenerator.getColor(header));
		}
	}

	@Override
	public int getItemCount() {
		return eventList.size();
	}
	
	class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		TextView txtEventHeader,txtTaskName,txtTaskTime,txtPlace,txtEndTime,txtTaskStatus;
		ImageView imageViewAgenda,imageViewMap;
		View viewLeftAgengaListRow;
		LinearLayout eventRowLayout;
	
	    public RecyclerViewHolder(View v) {
	        super(v);
	        // One holder class serves both layouts. An id missing from the inflated layout leaves
	        // its field null, and an exception while wiring listeners is swallowed, so those views
	        // get no click handling.
	        try {
	        	txtEventHeader =  (TextView) v.findViewById(R.id.txtEventHeader);
	        }catch (Exception e) {
			}
	        try {
	        	eventRowLayout = (LinearLayout) v.findViewById(R.id.eventRowLayout);
	        	txtTaskName =  (TextView) v.findViewById(R.id.txtTaskName);
	        	txtTaskTime =  (TextView) v.findViewById(R.id.txtTaskTime);
	        	txtPlace =  (TextView) v.findViewById(R.id.txtPlace);
	        	txtEndTime =  (TextView) v.findViewById(R.id.txtEndTime);
	        	txtTaskStatus =  (TextView) v.findViewById(R.id.txtTaskStatus);
	        	imageViewAgenda = (ImageView) v.findViewById(R.id.imageViewAgenda);
	        	imageViewMap = (ImageView) v.findViewById(R.id.imageViewMap);
	        	viewLeftAgengaListRow = v.findViewById(R.id.viewLeftAgengaListRow);
	        	
	        	eventRowLayout.setOnClickListener(this);	        	
	        	imageViewAgenda.setOnClickListener(this);
	        } catch (Exception e) {
	        }
	    }

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.imageViewAgenda){
				int isAttend;
				int pos = getAdapterPosition();
				long eventStartTime = eventList.get(pos).getStartTime();
				long eventEndTime = eventList.get(pos).getEndTime();
				// isAttend is the toggled value that gets stored. willAttend, below, mirrors the
				// current attending flag and is what WillAttendTask receives.
				if(eventList.get(pos).getIsAttending()==0)
					isAttend = 1;
				else
					isAttend=0;
				final boolean willAttend;
				// Only rows with canAttend 0 toggle; any agenda tap still refreshes the agenda bar
				// afterwards.
				if(eventList.get(pos).getCanAttend()==0){
					if(eventList.get(pos).getIsAttending()==0)
						willAttend=false;
					else
						willAttend=true;
					try {
						eventsDbAdapter.open();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					ArrayList<String> cannotAttendEventIds = eventsDbAdapter.getUserCannotAttendEvents(eventStartTime, eventEndTime, eventList.get(pos).getDate(),eventList.get(pos).getEventId());
					// A null result refuses the toggle with a toast. A list, even an empty one,
					// lets the toggle go ahead and names the events whose canAttend is adjusted
					// below.
					if(cannotAttendEventIds!=null){
						// 0 is stored when the network task was started and 1 when the device was
						// offline, alongside the new attending value.
						int isSynced=1;
						if(AppConstant.isNetworkAvailable(context)){
							new WillAttendTask(context, willAttend, eventList.get(pos).getEventId()).execute();
							isSynced=0;
						}
						else{
							isSynced=1;
						}
						eventsDbAdapter.updateIsAttendingWithSync(eventList.get(pos).getEventId(),isAttend,isSynced);
						eventList.get(pos).setIsAttending(isAttend);
						// Matches event items (isHeader 1) against each returned id. When leaving
						// (isAttend 0), a non-zero result from setUserCanAttend(id, false) sets
						// canAttend 1 on that row. When joining, a zero result from
						// setUserCanAttend(id, true) sets canAttend 0.
						for(int i=0;i<eventList.size();i++){
							for(int j=0;j<cannotAttendEventIds.size();j++){
								if(eventList.get(i).isHeader()==1&&eventList.get(i).getEventId().equals(cannotAttendEventIds.get(j))){
									if(isAttend==0)
									{
										if(eventsDbAdapter.setUserCanAttend(cannotAttendEventIds.get(j), false)!=0)
											eventList.get(i).setCanAttend(1);
									}
									else
									{
										if(eventsDbAdapter.setUserCanAttend(cannotAttendEventIds.get(j), true)==0)
											eventList.get(i).setCanAttend(0);
									}
								}
							}
						}
					}
					else
					{
						AppConstant.showToastShort(context, "Cannot attend");
					}
					// Closed on both the allowed and refused paths, before the list is redrawn
					// with the changed flags.
					eventsDbAdapter.close();
					notifyDataSetChanged();
				}
				context.eventFrag.updateMyAgendaBar();
			}
			else if(v.getId()==R.id.eventRowLayout){
				int[] startingLocation = new int[2];
				v.getLocationOnScreen(startingLocation);
	            // The x coordinate is moved to the tapped row's horizontal centre, and y stays at
	            // its top edge, for SessionActivity's starting location. The 0, 0 transition then
	            // suppresses the default window animation.
	            startingLocation[0] += v.getWidth() / 2;
				SessionActivity.startUserProfileFromLocation(startingLocation,context,eventList.get(getLayoutPosition()).getEventId(),getLayoutPosition(),fragPosition,false);
				context.overridePendingTransition(0, 0);
			}
		}


	}
}
