/*
 * Binds member records to member_list_row views and handles taps on them: the two phone fields
 * start a call, the email field starts an email, and the popup icon opens a menu with an
 * add-to-contacts button. The list is the one owned by MembersAreaFragment, which changes it in
 * place and calls notifyDataSetChanged; the adapter only reads it by position. Saving a contact
 * builds a batch of ContactsContract inserts tied to one new raw contact by back-reference and
 * applies them in a single call.
 */
package com.rallelin.boafocus2015.MembersArea;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.ColorGenerator;
import com.rallelin.boafocus2015.customcontroll.RoundedLetterView;
import com.rallelin.boafocus2015.model.MemberListItem;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MemberslistAdapter extends RecyclerView.Adapter<MemberslistAdapter.RecyclerViewHolder>{

	Context context;
	/**
	 * Same list object as the fragment's displayed list, so filtering there changes what positions
	 * map to here.
	 */
	ArrayList<MemberListItem> memberList;
	private MembersAreaFragment membersFrag;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	public MemberslistAdapter(Context context, ArrayList<MemberListItem> memberList,
			 MembersAreaFragment membersFrag) {
		super();
		this.context = context;
		this.memberList = memberList;
		this.membersFrag = membersFrag;
	}


     /**
      * A single listener serves all four clickable views and dispatches on the view id.
      */
     class RecyclerViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener{
		TextView txtName;
		LinearLayout row;
		ImageView imgShowPopup;
		TextView txtEducation,txtMobile,txtEmail,txtMobile1;
		RoundedLetterView mRoundedLetterView;
		
		public RecyclerViewHolder(View v) {
			super(v);
			this.txtName = (TextView) v.findViewById(R.id.txtNameExmember);
			this.txtEducation = (TextView) v.findViewById(R.id.txtEducationExmember);
			this.txtMobile = (TextView) v.findViewById(R.id.txtContactExmember);
			this.txtEmail = (TextView) v.findViewById(R.id.txtEmailExmember);
			this.txtMobile1 = (TextView) v.findViewById(R.id.txtContactExmember1);
			this.mRoundedLetterView = (RoundedLetterView) v.findViewById(R.id.rlv_name_view);
			this.imgShowPopup = (ImageView) v.findViewById(R.id.imgShowPopup);
			imgShowPopup.setOnClickListener(this);
			txtMobile.setOnClickListener(this);
			txtMobile1.setOnClickListener(this);
			txtEmail.setOnClickListener(this);


		}
		@Override
		public void onClick(View view) {
			// getLayoutPosition is read at click time, so the member looked up is the one at the
			// row's current position, not the position it was bound with.
			switch (view.getId()){
				case R.id.txtContactExmember:
					AppConstant.makeCall(context, memberList.get(getLayoutPosition()).getContact());
					break;
				case R.id.txtContactExmember1:
					AppConstant.makeCall(context, memberList.get(getLayoutPosition()).getContact1());
					break;
				case R.id.txtEmailExmember:
					AppConstant.sendEmail(context, memberList.get(getLayoutPosition()).getEmail());
                    break;
				case R.id.imgShowPopup:
					// The tapped icon is passed as the anchor the popup drops down from.
					showPopup(getLayoutPosition(), view);
					break;
      }

		}
	}

	
	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View itemView = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.member_list_row, viewGroup, false);
		
		return new RecyclerViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder vh, int position) {

		try{
			vh.txtName.setText(memberList.get(position).getName());

			if(memberList.get(position).getEducation().equals("")){
				vh.txtEducation.setVisibility(View.GONE);
			}else{
				vh.txtEducation.setText(memberList.get(position).getEducation());
			}

			// Visible branches set VISIBLE again because a recycled holder may still have GONE
			// from the member it showed before.
			if(memberList.get(position).getContact().equals("")){
				vh.txtMobile.setVisibility(View.GONE);
			}else {
				vh.txtMobile.setVisibility(View.VISIBLE);
				vh.txtMobile.setText(memberList.get(position).getContact());
			}

			if(memberList.get(position).getContact1().equals("")){
				vh.txtMobile1.setVisibility(View.GONE);
			}else {
				vh.txtMobile1.setVisibility(View.VISIBLE);
				vh.txtMobile1.setText(memberList.get(position).getContact1());
			}

			if(memberList.get(position).getEmail().equals("")){
				vh.txtEmail.setVisibility(View.GONE);
			}else{
				vh.txtEmail.setVisibility(View.VISIBLE);
				vh.txtEmail.setText(memberList.get(position).getEmail());
			}

			if(memberList.get(position).getEducation().equals("")){
				vh.txtEducation.setVisibility(View.GONE);
			}else{
				vh.txtEducation.setVisibility(View.VISIBLE);
				vh.txtEducation.setText(memberList.get(position).getEducation());
			}

			// Stores the bound position on the icon view.
			vh.imgShowPopup.setTag(position);
			// The badge shows the upper-cased first letter of the name, so "anita" gives "A"; an
			// empty name throws, and the catch below skips the colour line for that row.
			vh.mRoundedLetterView.setTitleText(memberList.get(position).getName().substring(0, 1).toUpperCase());
			// The colour depends only on the position, so the same position always gets the same
			// colour.
			vh.mRoundedLetterView.setBackgroundColor(this.mColorGenerator.getColor(position));
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
						
	}

	@Override
	public int getItemCount() {
		return memberList.size();
	}

	@SuppressLint("NewApi")
	protected void showPopup(final int position, View anchorView) {

		final PopupWindow popup = new PopupWindow(context);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.addto_contact_popup,null);
		popup.setContentView(layout);


		// Set content width and height
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		// Elevation is 5 when AppConstant.isAndroid5 is true; the later check raises it to 10 on
		// Lollipop and newer.
		if (AppConstant.isAndroid5()) {
			popup.setElevation(5.0f);

		}
		popup.showAsDropDown(anchorView);
		popup.setBackgroundDrawable(new BitmapDrawable());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			popup.setElevation(10.0f);
		}

		Button btnAddToContact = (Button) layout.findViewById(R.id.btnAddToContact);
		btnAddToContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the contact write, so it closes even if the write
				// fails.
				popup.dismiss();
				// Add Contact
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				// Index 0 is the raw contact insert; each later operation back-references it, so
				// its RAW_CONTACT_ID becomes the id that insert creates.
				int rawContactInsertIndex = ops.size();
				// Null account type and name store the contact on the device without linking it to
				// any account.
				ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
						.withValue(RawContacts.ACCOUNT_TYPE, null)
						.withValue(RawContacts.ACCOUNT_NAME, null).build());

				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(StructuredName.RAW_CONTACT_ID,
								rawContactInsertIndex)
								.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
								.withValue(StructuredName.DISPLAY_NAME,
										memberList.get(position).getName())
										.build());

				// The primary number is always added as a mobile number, without the emptiness
				// check that the second number and email get.
				ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(
								android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
								.withValue(
										android.provider.ContactsContract.Data.MIMETYPE,
										android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
										.withValue(
												android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
												memberList.get(position)
												.getContact())
												.withValue(
														android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
														android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
														.build());

				// The second number is added as a home number only when it is not empty.
				String contact1 = memberList.get(position).getContact1();
				if (contact1.length() > 0) {
					ops.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(
									android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
									rawContactInsertIndex)
									.withValue(
											android.provider.ContactsContract.Data.MIMETYPE,
											android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
											.withValue(
													android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
													memberList.get(position)
													.getContact1())
													.withValue(
															android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
															android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
															.build());
				}
				// The email is added as a work address only when it is not empty.
				String email = memberList.get(position).getEmail();
				if (email.length() > 0) {
					ops.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(
									android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
									rawContactInsertIndex)
									.withValue(
											android.provider.ContactsContract.Data.MIMETYPE,
											android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
											.withValue(Email.DATA,
													memberList.get(position)
													.getEmail())
													.withValue(Email.TYPE,
															Email.TYPE_WORK).build());
				}

				// All operations go in one batch; a member with two numbers and an email gives
				// five operations (raw contact, name, two phones, email).
				try {
					context.getContentResolver().applyBatch(
							ContactsContract.AUTHORITY, ops);
					Toast.makeText(context, "Contact Saved",
							Toast.LENGTH_SHORT).show();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					Toast.makeText(context, "An error occured.",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
		});
	}

}
