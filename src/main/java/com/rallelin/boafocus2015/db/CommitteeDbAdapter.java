/*
 * Reads and writes committee members in the committee table of the base schema, mapping each row
 * to a MemberListItem. insertMemberList replaces the whole table with a given list and manages its
 * own connection. The other methods use ourDatabase directly and so need open() first. Columns are
 * read and written by position, so the column array here and the column order of the create
 * statement must stay in step.
 */
package com.rallelin.boafocus2015.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.rallelin.boafocus2015.model.MemberListItem;

import java.util.ArrayList;

public class CommitteeDbAdapter extends BaseDatabaseAdapter {

	static final String KEY_COMMITTEE_NAME = "Committeename";
	static final String KEY_COMMITTEE_CONTACT = "Committeecontact";
	static final String KEY_COMMITTEE_EMAIL = "Committeeemail";
	static final String KEY_COMMITTEE_IMAGE = "Committeeimage";
	static final String KEY_COMMITTEE_EDUCATION = "Committeeeducation";
	static final String KEY_COMMITTEE_CONTACT_1 = "Committeecontact1";
	static final String KEY_COMMITTEE_ID = "CommitteeId";
	/**
	 * Projection order matters: getMemberList reads indexes 0 to 6 in this order, so for example
	 * index 6 is CommitteeId.
	 */
	static final String[] CommitteeMembersColumn = new String[] {
			KEY_COMMITTEE_NAME, KEY_COMMITTEE_CONTACT, KEY_COMMITTEE_EMAIL,
			KEY_COMMITTEE_IMAGE, KEY_COMMITTEE_EDUCATION,
			KEY_COMMITTEE_CONTACT_1, KEY_COMMITTEE_ID };

	public CommitteeDbAdapter(Context c) {
		super(c);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getMemberData() {
		Cursor c = ourDatabase.query(TABLE_COMMITTEE, CommitteeMembersColumn,
				null, null, null, null, null);
		return c;

	}

	/**
	 * Counts by fetching every row and reading the cursor size, then closes the cursor before
	 * returning.
	 */
	public int getCount() {
		Cursor c = ourDatabase.query(TABLE_COMMITTEE, CommitteeMembersColumn,
				null, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Replaces the whole table. It opens its own connection, clears old rows and inserts every
	 * item in one transaction, so a failed insert keeps the old rows, then closes, so later calls
	 * need open() again. An empty list leaves the table empty.
	 */
	public void insertMemberList(ArrayList<MemberListItem> item) {

		try {
			open();
		} catch (Exception e) {
			e.printStackTrace();
		}

		ourDatabase.beginTransaction();
		resetTable();
		// The statement has no column list, so the seven values fill columns in table order: name,
		// contact, email, image, education, contact1, CommitteeId.
		String sql = "INSERT INTO " + TABLE_COMMITTEE
				+ " VALUES (?,?,?,?,?,?,?)";
		SQLiteStatement statement = ourDatabase.compileStatement(sql);
		try {

			for (int i = 0; i < item.size(); i++) {

				statement.clearBindings();
				// bindString rejects null, so every getter must return a non-null string or the
				// loop throws.
				statement.bindString(1, item.get(i).getName());
				statement.bindString(2, item.get(i).getContact());
				statement.bindString(3, item.get(i).getEmail());
				statement.bindString(4, item.get(i).getImage());
				statement.bindString(5, item.get(i).getEducation());
				statement.bindString(6, item.get(i).getContact1());
				statement.bindString(7, item.get(i).getId());

				statement.execute();
			}
			ourDatabase.setTransactionSuccessful();
		} finally {
			ourDatabase.endTransaction();
			statement.close();
			close();
		}
	}

	public ArrayList<MemberListItem> getMemberList() {
		ArrayList<MemberListItem> memberListItems = new ArrayList<MemberListItem>();
		Cursor cursor = ourDatabase.query(TABLE_COMMITTEE, CommitteeMembersColumn,
				null, null, null, null, null);
		// On an empty table moveToFirst leaves the cursor past the end, so the loop is skipped and
		// an empty list is returned.
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			MemberListItem member = new MemberListItem();
			member.setName(cursor.getString(0));
			member.setContact(cursor.getString(1));
			member.setEmail(cursor.getString(2));
			member.setImage(cursor.getString(3));
			member.setEducation(cursor.getString(4));
			member.setContact1(cursor.getString(5));
			member.setId(cursor.getString(6));
			memberListItems.add(member);
			cursor.moveToNext();
		}
		cursor.close();

		return memberListItems;
	}

	// --------------------- Update Committee
		public void updateCommittee(String name, String contact, String contact1,
				String email, String education, String image, String id) {
			// contact1 is the third parameter but is stored in Committeecontact1, so the argument
			// order differs from the column order.
			ContentValues cv = new ContentValues();

			cv.put(KEY_COMMITTEE_NAME, name);
			cv.put(KEY_COMMITTEE_CONTACT, contact);
			cv.put(KEY_COMMITTEE_EMAIL, email);
			cv.put(KEY_COMMITTEE_IMAGE, image);
			cv.put(KEY_COMMITTEE_EDUCATION, education);
			cv.put(KEY_COMMITTEE_CONTACT_1, contact1);
			cv.put(KEY_COMMITTEE_ID, id);

			// Upsert keyed by CommitteeId. Example: for id "12" with no matching row, one row is
			// inserted; a second call with "12" instead updates every row carrying that id with
			// all seven values.
			Cursor cursor = getCommittee(id);
			if (cursor.moveToFirst()) {
				ourDatabase.update(TABLE_COMMITTEE, cv, "CommitteeId = ?",
						new String[] { String.valueOf(id) });
			} else {
				ourDatabase.insert(TABLE_COMMITTEE, null, cv);
			}

		}

		/**
		 * Selects only the id column, so the cursor serves as an existence check; the caller is
		 * responsible for closing it.
		 */
		public Cursor getCommittee(String CommitteeId) {

			Cursor cursor = ourDatabase.rawQuery("SELECT CommitteeId FROM "
					+ TABLE_COMMITTEE + " WHERE CommitteeId=?",
					new String[] { String.valueOf(CommitteeId) });
			return cursor;

		}

		// ------------------ Delete Committee
		public void deleteCommitee(String committeeId) {
			Cursor cursor = getCommittee(committeeId);
			if (cursor.moveToFirst()) {
				// Removes every row carrying this id, since CommitteeId is not unique.
				ourDatabase.delete(TABLE_COMMITTEE, KEY_COMMITTEE_ID + "=?",
						new String[] { committeeId });
			}
		}

	/**
	 * Unlike the base resetTable, this leaves SQLITE_SEQUENCE alone. The committee table has no
	 * autoincrement column, so it has no counter row there.
	 */
	public void resetTable() {
		ourDatabase.execSQL("DELETE FROM " + TABLE_COMMITTEE);

	}
}
