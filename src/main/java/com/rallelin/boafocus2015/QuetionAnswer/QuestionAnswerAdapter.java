/*
 * Shows quiz categories in a RecyclerView, each row parsed from the JSON text held in its
 * QuetionAnswerData item, with a question count read from the local database. The displayed list
 * is the same object the fragment passes in, while a second list, quetionAnswerMainList, holds a
 * copy that filter() searches by category name and copies matches back into the displayed list.
 * Tapping a row opens QuestionAnswerActivity with the category id, its end time and the row
 * position. filter() also toggles the fragment's static recycler and empty-message views, so it
 * only works once the fragment has created them.
 */
package com.rallelin.boafocus2015.QuetionAnswer;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.boafocus2015.model.QuetionAnswerData;
import com.rallelin.missicon2015.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAnswerAdapter extends RecyclerView.Adapter<QuestionAnswerAdapter.RecyclerViewHolder> {

	/**
	 * Shared by reference with the fragment, so clearing and refilling it in filter() changes the
	 * fragment's list too.
	 */
	ArrayList<QuetionAnswerData> quetionAnswerList;
	Context context;
	/**
	 * Scratch value overwritten on every bind and every click; it carries nothing between calls.
	 */
	private JSONObject item;
	JSONObject jsonObject;
	private int attended;
	/**
	 * Search source for filter(); it stays empty until setQuetionAnswerMainList is called, so
	 * filtering before then empties the display.
	 */
	ArrayList<QuetionAnswerData> quetionAnswerMainList = new ArrayList<QuetionAnswerData>();
	CommonTables db;

	public QuestionAnswerAdapter(ArrayList<QuetionAnswerData> quetionAnswerList, Context context) {
		this.quetionAnswerList = quetionAnswerList;
		this.context = context;
		// The database is opened once here and kept open for the question-count lookups made while
		// binding; an open failure is only printed.
		db = new CommonTables(context);
		try {
			db.open();
		} catch (SQLException w) {
			w.printStackTrace();
		}
	}

	/**
	 * Copies the elements instead of keeping the reference, so filter() clearing the displayed
	 * list leaves this copy intact.
	 */
	public void setQuetionAnswerMainList(ArrayList<QuetionAnswerData> quetionAnswerList) {
		this.quetionAnswerMainList.clear();
		this.quetionAnswerMainList.addAll(quetionAnswerList);
	}

	@Override
	public QuestionAnswerAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View newView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.quetion_and_answer_list_row,
		            viewGroup, false);
		return new RecyclerViewHolder(newView);
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder vh, int position) {
		
		if(quetionAnswerList.size()>0){
			// getItem returns null for text that is not valid JSON, and the row then keeps
			// whatever the reused holder showed before.
			item = getItem(position);
			if(item!=null) {
				long startDate = 0, endDate = 0;
				try {
					if (item.has("start_time")) {
						// Times are stored as numeric strings; a non-numeric value throws, and the
						// catch below skips the rest of this row's binding.
						startDate = Long.valueOf(item.getString("start_time"));
					}
					if (item.has("end_time")) {
						endDate = Long.valueOf(item.getString("end_time"));
					}
					vh.txtCategory.setText((item.has("name")) ? (item.isNull("name")) ? "" : item.getString("name") : "");
					vh.txtTotalQuetion.setText("Questions :  " +
							db.getTotalQuetion(quetionAnswerList.get(position).getCategoryId()));
					// A missing or null "date" gives an empty string, which Long.parseLong
					// rejects, so the exception lands in the catch and the time and attended
					// marker below are not set for this row.
					vh.txtCategoryDate.setText
							("Date : " + (AppConstant.getDate(Long.parseLong((item.has("date")) ? (item.isNull("date")) ?
									"" : item.getString("date") : ""))));


					// Hidden first so a recycled holder does not keep another row's time; it is
					// shown only when both start and end are non-zero.
					vh.txtTotalTime.setVisibility(View.GONE);
					if (startDate != 0 && endDate != 0) {
						vh.txtTotalTime.setVisibility(View.VISIBLE);
						vh.txtTotalTime.
								setText("Starts From : " + (AppConstant.getTimeInHours(Long.parseLong((item.has
										("start_time")) ?
										(item.isNull("start_time")) ? "" : item.getString("start_time") : ""))) + "-" +
										(AppConstant.getTimeInHours(Long.parseLong((item.has("end_time")) ?
												(item.isNull("end_time")) ? "" : item.getString("end_time") : ""))));
					}
					Log.d("Is Attented", ""+quetionAnswerList.get(position).getIsAttended());
					// Already attended categories show a marker and are not clickable; the others
					// get both back, since holders are reused
					if (quetionAnswerList.get(position).getIsAttended() == 1) {
						vh.imageViewAttended.setVisibility(View.VISIBLE);
						vh.rview.setClickable(false);
					} else {
						vh.imageViewAttended.setVisibility(View.GONE);
						vh.rview.setClickable(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public int getItemCount() {
		return quetionAnswerList.size();
	}

	/**
	 * Parses the stored JSON text anew on every call; on a parse error it prints the error and
	 * returns null.
	 */
	public JSONObject getItem(int position) {
		try {
			return new JSONObject(quetionAnswerList.get(position).getData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	class RecyclerViewHolder extends RecyclerView.ViewHolder {
		TextView txtCategoryDate, txtCategory, txtTotalQuetion, txtTotalTime;
		RelativeLayout rview;
		ImageView imageViewAttended;


		public RecyclerViewHolder(final View v) {
			super(v);
			txtCategoryDate = (TextView) v.findViewById(R.id.txtCategoryDate);
			txtCategory = (TextView) v.findViewById(R.id.txtCategory);
			txtTotalQuetion = (TextView) v.findViewById(R.id.txtTotalQuetion);
			txtTotalTime = (TextView) v.findViewById(R.id.txtTotalTime);
			rview = (RelativeLayout) v.findViewById(R.id.rview);
			imageViewAttended = (ImageView) v.findViewById(R.id.imageViewAttended);
			// The position is read with getLayoutPosition at click time, so the listener follows
			// the holder as rows are recycled or filtered. "TimeEnd" is 0 when the category has no
			// "end_time".
			rview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						item = getItem(getLayoutPosition());
						if (item != null) {
							long endDate = 0;
							if (item.has("end_time")) {
								endDate = Long.valueOf(item.getString("end_time"));
							}
							Intent intent = new Intent(context, QuestionAnswerActivity.class);
							intent.putExtra("categoryId", quetionAnswerList.get(getLayoutPosition()).getCategoryId());
							intent.putExtra("TimeEnd",endDate);
							intent.putExtra("position",getLayoutPosition());
							context.startActivity(intent);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Case-insensitive substring match on each category's "name" in the default locale, while null
	 * text restores the full copy. For example, "qu" keeps "Quiz A" because "quiz a" contains
	 * "qu", and an empty string keeps every entry. Entries whose JSON fails to parse are left out
	 * of the results.
	 */
	public void filter(String charText) {
		quetionAnswerList.clear();
		if (charText == null) {
			quetionAnswerList.addAll(quetionAnswerMainList);
		}
		else {
			String lowerCaseText = charText.toLowerCase(Locale.getDefault());
			for (int i=0;i<quetionAnswerMainList.size();i++) {
				String name = "";
				try {
					JSONObject jsonObject = new JSONObject(quetionAnswerMainList.get(i).getData());
					name = (jsonObject.has("name")) ? (jsonObject.isNull("name")) ? "" : jsonObject.getString("name") : "";
					if(name.toLowerCase(Locale.getDefault()).contains(lowerCaseText) )
					{
						quetionAnswerList.add(quetionAnswerMainList.get(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// An empty result swaps the list for the fragment's no-result text.
		if(quetionAnswerList.size()==0){
			QuestionAnswerFragment.recyclerQuetionAnswer.setVisibility(View.GONE);
			QuestionAnswerFragment.txtNoResult.setVisibility(View.VISIBLE);
		}
		else {
			QuestionAnswerFragment.recyclerQuetionAnswer.setVisibility(View.VISIBLE);
			QuestionAnswerFragment.txtNoResult.setVisibility(View.GONE);
		}
		notifyDataSetChanged();
	}
}
