/*
 * Caches the delegate (member) directory in the "delegates" table. insertMemberList replaces all
 * rows in one transaction, and getMemberList and getMemberData read them back in MembersColumn
 * order. Only insertMemberList opens and closes the database; the read methods expect it to be
 * open already.
 */
package com.rallelin.boafocus2015.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.rallelin.boafocus2015.model.MemberListItem;

import java.util.ArrayList;

public class MembersDbAdapter extends BaseDatabaseAdapter {

	static final String KEY_DELEGATE_NAME = "name";
	static final String KEY_DELEGATE_CONTACT = "contact";
	static final String KEY_DELEGATE_EMAIL = "email";
	static final String KEY_DELEGATE_IMAGE = "image";
	static final String KEY_DELEGATE_CONTACT_1 = "contact1";
	static final String KEY_DELEGATE_EDUCATION = "education";
	
	
	public MembersDbAdapter(Context c) {
		super(c);
		
	}

	/**
	 * Read order for every query here; getMemberList's getString indices depend on it.
	 */
	static final String[] MembersColumn = new String[] {
			KEY_DELEGATE_NAME, KEY_DELEGATE_CONTACT, KEY_DELEGATE_EMAIL,
			KEY_DELEGATE_IMAGE, KEY_DELEGATE_EDUCATION,KEY_DELEGATE_CONTACT_1 };
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getMemberData() {
        Cursor c = ourDatabase.query("delegates", MembersColumn, null, null,null, null, null);
        return c;
    }
	
	
	public int getCount(){
		Cursor c =ourDatabase.query("delegates", MembersColumn, null, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}
	

	public void insertMemberList(ArrayList<MemberListItem> item) {
		try {
			open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The delete runs inside the transaction, so a failed insert keeps the old rows.
		ourDatabase.beginTransaction();
		resetTable();
		// Positional insert: the bindings follow the table's column order, not MembersColumn
		// order.
		String sql = "INSERT INTO delegates"
				+ " VALUES (?,?,?,?,?,?)";
		
		SQLiteStatement statement = ourDatabase.compileStatement(sql);
		try {
		
			for (int i = 0; i < item.size(); i++) {
				statement.clearBindings();
				statement.bindString(1, item.get(i).getName());
				statement.bindString(2, item.get(i).getContact());
				statement.bindString(3, item.get(i).getEmail());
				statement.bindString(4, item.get(i).getImage());
				statement.bindString(5, item.get(i).getEducation());
				statement.bindString(6, item.get(i).getContact1());
				statement.execute();
			}
		
			ourDatabase.setTransactionSuccessful();
		} finally {
			// The finally block ends the transaction, releases the statement and closes the
			// database on both the success path and the exception path.
			ourDatabase.endTransaction();
			statement.close();
			close();
		}
	}
	
	/**
	 * Reads all delegates. It does not call open(), so the database must already be open.
	 */
	public ArrayList<MemberListItem> getMemberList() {
		
		
		ArrayList<MemberListItem> memberListItems = new ArrayList<MemberListItem>();
				           
        Cursor c = ourDatabase.query("delegates", MembersColumn, null, null,null, null, null);
        c.moveToFirst();
        while(!c.isAfterLast()){
        	MemberListItem member = new MemberListItem();
			
        	 member.setName(c.getString(0));
	         member.setContact(c.getString(1));
	         member.setEmail(c.getString(2));
	         member.setImage(c.getString(3));
	         member.setEducation(c.getString(4));
	         member.setContact1(c.getString(5));
			memberListItems.add(member);
			c.moveToNext();
        }
        c.close();
        return memberListItems;
    }


	public void resetTable() {
		ourDatabase.execSQL("DELETE FROM delegates");
	}

}
