/*
 * Shows community entries, each held as a JSON string, as cards with a name and an image, and lets
 * an authenticated user save an entry as a phone contact. onBindViewHolder parses the entry at a
 * position through getItem, sets margins that treat the items as rows of three, and loads the
 * image through the shared ImageLoader. filter rebuilds the shown list from the copy given to
 * setCommunityMainList, so that method has to be called first, and filter also toggles the static
 * CommunityFragment.txtNoResult. A tap on a card's name opens a popup that writes the entry to the
 * contacts provider, or, when the user is not authenticated, an alert that leads to
 * UpdateProfileActivity.
 */
package com.rallelin.boafocus2015.Community;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.loginandupdate.UpdateProfileActivity;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.RecyclerViewHolder>{
	/**
	 * communityList is the caller's own list, stored by reference, and is what the adapter shows;
	 * filter clears and refills it, so the caller's list changes too. communityMainList is a
	 * separate list that holds the full set that search reads from.
	 */
	private ArrayList<String> communityList,communityMainList=new ArrayList<>();
	/**
	 * communityName, communityImageUrl and item are fields rather than locals, so each bind
	 * overwrites them and they hold only the values of the most recently bound position.
	 */
	private String communityName,communityImageUrl;
	private JSONObject item;
	Context context;
	/**
	 * When true, names are drawn in the actionbar colour; the two-argument constructor leaves it
	 * false.
	 */
	private Boolean people=false;
	/**
	 * Result of AppConstant.dpToPx(8, context), set once in each constructor and used as the
	 * margin on every card side that gets one.
	 */
	int px;
	/**
	 * Replaced with a new instance on every bind, so no two cards share one params object.
	 */
	FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	public CommunityAdapter(ArrayList<String> communityList, Context context) {
		this.communityList = communityList;
		this.context=context;
		px=AppConstant.dpToPx(8,context);
	}
	public CommunityAdapter(ArrayList<String> communityList, Context context,Boolean people) {
		this.communityList = communityList;
		this.context=context;
		this.people=people;
		px=AppConstant.dpToPx(8,context);
	}

	/**
	 * Copies the elements into the adapter's own list, so later changes to the passed list do not
	 * reach search; until this is called the list is empty and filter matches nothing.
	 */
	public void setCommunityMainList(ArrayList<String> communityMainList){
		this.communityMainList.clear();
		this.communityMainList.addAll(communityMainList);
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View itemView = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.community_list_row,viewGroup, false);
		return new RecyclerViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder vh, int position) {
		// The last row starts after the last full group of three: with 7 items, 7 % 3 is 1, so
		// positions above 7 - 1 - 1 = 5 (only 6) are in the last row; with 6 items the remainder 0
		// counts as a full row of 3, so positions above 2 (3, 4 and 5) are. Cards there also get a
		// bottom margin.
		layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		if(position>(getItemCount()-(getItemCount()%3==0?3:getItemCount()%3)-1)) {
			//Last row
			if(position%3==0)
				layoutParams.setMargins(px,px,px,px);
			else
				layoutParams.setMargins(0,px,px,px);
		}
		else {
			// Only the first card of each row (position % 3 == 0) gets a left margin, so
			// neighbouring cards are one px apart rather than two; rows other than the last get no
			// bottom margin, because the next row's top margin separates them.
			if(position%3==0)
				layoutParams.setMargins(px,px,px,0);
			else
				layoutParams.setMargins(0,px,px,0);
		}
		// A string that is not valid JSON gives null here, and the name and image from the
		// previous bind are then shown again.
		item = getItem(position);
		if (item != null) {
			try {
				// A missing key and a JSON null both become an empty string.
				communityName = item.has("name") ? (item.isNull("name") ? "" : item.getString("name")) : "";
				communityImageUrl = item.has("image") ? (item.isNull("image") ? "" : item.getString("image")) : "";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		vh.cardCommunityListRow.setLayoutParams(layoutParams);
		setProfileDetail(communityImageUrl,vh.imageViewIcon);
		vh.txtCommunityName.setText(communityName);
		if (people) {
			vh.txtCommunityName.setTextColor(context.getResources().getColor(R.color.actionbar));
		}

	}

	@Override
	public int getItemCount() {
		return communityList.size();
	}
	/**
	 * Parses the stored string anew on each call; a parse failure is logged and null is returned,
	 * so callers have to handle null.
	 */
	public JSONObject getItem(int position){
		JSONObject object = null;
		try {
			object = new JSONObject(communityList.get(position));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * An image value of the literal text "false" means no image and leaves the view untouched; any
	 * other value, an empty string included, is appended to the server's base address and loaded,
	 * with icon_user shown while loading and the bitmap cached in memory and on disk in RGB_565.
	 */
	private void setProfileDetail(String imageUrl,ImageView imageViewIcon) {
		DisplayImageOptions options=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		if(!imageUrl.equals("false")) {
			ImageLoader.getInstance().displayImage("http://api.backend.example:1344/" + imageUrl, imageViewIcon, options);
		}
	}

	/**
	 * Matching is a case-insensitive substring test on the name only, in the default locale: an
	 * empty query matches every entry, a null query restores the full list, and entries that fail
	 * to parse are logged and left out.
	 */
	public void filter(String strName) {
		// Reset communityList to the original list before performing search
		communityList.clear();
		if (strName != null) {
			String s = strName.toLowerCase(Locale.getDefault());
			for (int i = 0; i < communityMainList.size(); i++) {
				try {
					JSONObject jsonObject = new JSONObject(communityMainList.get(i));
					String name = (jsonObject.has("name") ? (jsonObject.isNull("name") ? "" : jsonObject.getString("name")) : "");
					if (name.toLowerCase(Locale.getDefault()).contains(s)  ) {
						communityList.add(communityMainList.get(i));
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}else {
			communityList.addAll(communityMainList);
		}
		// txtNoResult is static, so this toggles the message in the most recently created
		// CommunityFragment view.
		if (communityList.size() == 0) {
			CommunityFragment.txtNoResult.setVisibility(View.VISIBLE);
		} else {
			CommunityFragment.txtNoResult.setVisibility(View.GONE);
		}
		notifyDataSetChanged();
	}

	/**
	 * Builds a wrap-content popup below anchorView whose single button saves the member as a
	 * contact; it is focusable and touchable outside, and the button closes it before saving.
	 */
	protected void showPopup(View anchorView, final String name, final String contact, final String contact1, final String email) {
		final PopupWindow popup = new PopupWindow(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.addto_contact_popup, null);
		popup.setContentView(layout);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);

		// Show the popup below the anchor view.
		popup.showAsDropDown(anchorView);
		popup.setBackgroundDrawable(new BitmapDrawable());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			popup.setElevation(10.0f);
		}

		Button btnAddToContact = (Button) layout.findViewById(R.id.btnAddToContact);
		btnAddToContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save the member as a new phone contact
				popup.dismiss();
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				// rawContactInsertIndex is 0, the index of the raw-contact insert added next;
				// every data row below uses it as a back reference, so applyBatch fills
				// RAW_CONTACT_ID with the id that first insert creates.
				int rawContactInsertIndex = ops.size();
				// Null account type and name create a contact stored on the device rather than
				// under a synced account.
				ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
						.withValue(RawContacts.ACCOUNT_TYPE, null)
						.withValue(RawContacts.ACCOUNT_NAME, null)
						.build());

				ops.add(ContentProviderOperation.newInsert(
						ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.Data.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(ContactsContract.Data.MIMETYPE,
								StructuredName.CONTENT_ITEM_TYPE)
						.withValue(StructuredName.DISPLAY_NAME, name)
						.build());


				// The mobile number row is always added, even when contact is empty; the second
				// number and the email are added only when non-empty.
				ops.add(ContentProviderOperation.
						newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
						.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact)
						.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
						.build());
				if(contact1.length()>0) {
					ops.add(ContentProviderOperation.
							newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact1)
							.withValue(Phone.TYPE, Phone.TYPE_HOME)
							.build());
				}
				if(email.length()>0) {
					ops.add(ContentProviderOperation.
							newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
							.withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
							.withValue(Email.DATA, email)
							.withValue(Email.TYPE, Email.TYPE_WORK)
							.build());
				}

				try {
					// All rows are applied as one batch; a RemoteException is only logged and
					// shows no toast, while an OperationApplicationException shows the error
					// toast.
					context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,ops);
					Toast.makeText(context,"Contact Saved",Toast.LENGTH_SHORT).show();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					Toast.makeText(context,"An error occured.",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Holds one card's views and handles clicks on the name.
	 */
	class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		TextView txtCommunityName;
		ImageView imageViewIcon;
		private CardView cardCommunityListRow;
		/**
		 * Only the name text gets the click listener, so taps elsewhere on the card do nothing.
		 */
		public RecyclerViewHolder(View v){
			super(v);
			cardCommunityListRow=(CardView)v.findViewById(R.id.cardCommunityListRow);
			txtCommunityName=(TextView)v.findViewById(R.id.txtCommunityName);
			imageViewIcon=(ImageView)v.findViewById(R.id.imageViewCommunityIcon);
			txtCommunityName.setOnClickListener(this);
		}

		@Override
		public void onClick(final View v) {
			if(v.getId()==R.id.txtCommunityName) {
				try {
				// getLayoutPosition gives the row as currently laid out; if the entry fails to
				// parse, getItem returns null and the resulting exception is caught, so the tap
				// does nothing. Missing keys become empty strings.
				JSONObject dataObj = getItem(getLayoutPosition());
					final String name = dataObj.has("name") ? dataObj.getString("name") : "";
					final String contact = dataObj.has("cell") ? dataObj.getString("cell") : "";
					final String contact1 = dataObj.has("cell1") ? dataObj.getString("cell1") : "";
					final String email = dataObj.has("email") ? dataObj.getString("email") : "";
					// Authenticated users get the save-contact popup anchored at the name;
					// everyone else gets the authentication alert.
					if (UserDataPreferences.getIsAuth(context)) {
						showPopup(v, name, contact, contact1, email);
					} else {
						showAlert();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}

		}
}


	/**
	 * AUTHENTICATE opens UpdateProfileActivity with isMemberArea set to true; CANCEL, or a tap
	 * outside the cancelable dialog, just closes it.
	 */
	private void showAlert() {
		new AlertDialog.Builder(context).setTitle("Authentication")
				.setMessage("You have not Authenticated. Please Authenticate now ")
				.setPositiveButton("AUTHENTICATE", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(context, UpdateProfileActivity.class);
						i.putExtra("isMemberArea",true);
						context.startActivity(i);
					}
				}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(true).show();
	}

}
