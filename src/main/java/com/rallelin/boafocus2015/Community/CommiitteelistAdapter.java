package com.rallelin.boafocus2015.Community;

import android.content.Context;

import com.rallelin.boafocus2015.MembersArea.MemberslistAdapter;
import com.rallelin.boafocus2015.model.MemberListItem;

import java.util.ArrayList;

/**
 * The committee's list: the e-directory's member list under the committee's name.
 */
public class CommiitteelistAdapter extends MemberslistAdapter {

	public CommiitteelistAdapter(Context context, ArrayList<MemberListItem> memberList) {
		super(context, memberList, null);
	}

	public CommiitteelistAdapter(Context context, ArrayList<MemberListItem> memberList,
			MembersAreaFragment fragment) {
		super(context, memberList, null);
	}
}
