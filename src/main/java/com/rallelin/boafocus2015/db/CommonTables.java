/*
 * Stores and reads a conference app's local content: meals, speakers, community entries, quiz
 * categories with their per-question answers, downloadable attachments and exhibitors, each in its
 * own table behind the inherited ourDatabase handle. Most read methods hand back raw Cursors for
 * the caller to walk and close. getSpeakerData, getTotalQuetion and getExhibitors instead turn the
 * result into a value. Speakers, categories and answers are written as upserts: the method probes
 * by id, then updates or inserts. On update the quiz-progress fields are kept, and they change
 * afterwards only through updateCategory, updateAnswer, updateTime and updateAttacahment.
 */
package com.rallelin.boafocus2015.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.rallelin.boafocus2015.model.ExhibitorsData;

import java.util.ArrayList;

/**
 * Extends BaseDatabaseAdapter, which supplies the ourDatabase handle used by every method and the
 * resetTable hook overridden at the end.
 */
public class CommonTables extends BaseDatabaseAdapter {

	/**
	 * Column names shared across tables. The string value, not the constant name, is what must
	 * match the table schema, so values are used exactly as stored, odd spellings included.
	 */
	static final String KEY_DESC = "desc";
	static final String KEY_IMAGE = "image";
	static final String KEY_SUB_TITLE = "subTitle";
	static final String KEY_TITLE = "title";
	static final String KEY_ROW_ID = "id";
	static final String KEY_MEAL_ITEM = "mealItem";
	static final String KEY_MEAL_TYPE = "mealType";
	static final String KEY_MEAL_ID = "mealId";
	static final String KEY_MEAL_DATE = "mealDate";
	static final String KEY_SPEAKER_ID = "speaker_id";
	
	static final String KEY_COMMUNITY_ID = "communityId";
	static final String KEY_GOOGLE = "googleId";
	static final String KEY_TWITTER = "twitterId";
	static final String KEY_FACEBOOK = "facebookId";
	static final String KEY_LINKEDIN = "linkedInId";

	static final String KEY_CATEGORY_ID = "category_id";
	static final String KEY_SUBMIT_ANSWER = "answer_submit";
	static final String KEY_TOTALQUETION = "tatal_quetion";
	static final String KEY_ATTENDED_QUIZ = "attended_quiz";
	static final String KEY_TOTAL_RIGHT_ANSWER = "right_answer";
	static final String KEY_QUETION_ID = "quetion_id";
	static final String KEY_QUETION = "quetion";
	static final String KEY_QUETION_ANSWER = "answer";
	static final String KEY_ANSWER_DATA = "answer_data";
	static final String KEY_USER_ANSWER = "user_answer";
	static final String KEY_IS_RIGHT = "is_right";

	static final String KEY_ATTACHMENT_ID = "attachment_id";
	static final String KEY_ATTACHMENT_NAME = "attachment_name";
	static final String KEY_ATTACHMENT_DESC = "attachment_desc";
	static final String KEY_ATTACHMENT_PATH = "attachment_path";
	static final String KEY_ATTACHMENT_FILENAME = "attachment_file";
	static final String KEY_ATTACHMENT_TYPE = "attachment_type";
	static final String KEY_ATTACHMENT_PROGRESS = "attachment_progress";
	static final String KEY_ATTACHMENT_IS_DOWNLOADED = "is_downloaded";

	static final String KEY_CATEGORY_DATA = "category_data";
	static final String KEY_COMMUNITY_DATA = "communityData";
	static final String KEY_SPEAKER_DATA = "speakerData";
	static final String KEY_CONFERENCE = "conference";
	static final String KEY_CONFERENCE_DATA = "conferenceData";
	static final String KEY_LONG_DESC = "long_desc";
	static final String KEY_TOTAL_TIME = "total_time";

	static final String KEY_EMAIL = "email";
	static final String KEY_CELL = "created_on";
	static final String KEY_NAME = "name";
	static final String KEY_DESIGNATION = "designation";
	static final String KEY_IDENTIFIERS = "identifier";
	static final String KEY_ADDRESS = "address";
	static final String KEY_SHORT_DESC = "short_desc";

	static final String KEY_LOCATION = "location";
	static final String KEY_LAT = "lat";
	static final String KEY_LNG = "lng";

	static final String KEY_EXHIBITOR_NAME = "exhibitorName";
	static final String KEY_EXHIBITOR_IMAGES = "exhibitorImages";
	static final String KEY_EXHIBITOR_URL = "exhibitorUrl";
	static final String KEY_EXHIBITOR_CONTACT = "exhibitorContact";
	static final String KEY_EXHIBITOR_DESC = "exhibitorDesc";

	static final String KEY_START_DATE = "startDate";
	static final String KEY_END_DATE = "endDate";
	static final String KEY_MEAL_PRICE = "mealPrice";

	/**
	 * Projections whose order fixes the cursor column index callers read, e.g. categoryColumn puts
	 * category_data at index 0 and total_time at index 5.
	 */
	static final String[] mealColumns = { KEY_MEAL_DATE, KEY_MEAL_ITEM };
	static final String[] speakerColumns = { KEY_SPEAKER_DATA };
	static final String[] communityColumn = { KEY_COMMUNITY_DATA };
	static final String[] categoryColumn = { KEY_CATEGORY_DATA,
			KEY_TOTALQUETION, KEY_ATTENDED_QUIZ, KEY_SUBMIT_ANSWER,
			KEY_CATEGORY_ID, KEY_TOTAL_TIME };

	static final String[] categoryAnswerColumn = { KEY_CATEGORY_ID,
			KEY_QUETION_ID, KEY_QUETION, KEY_QUETION_ANSWER, KEY_ANSWER_DATA,
			KEY_USER_ANSWER, KEY_IS_RIGHT };

	static final String[] attachmentColumn = { KEY_ATTACHMENT_ID,
			KEY_ATTACHMENT_NAME, KEY_ATTACHMENT_DESC, KEY_ATTACHMENT_PATH,
			KEY_ATTACHMENT_FILENAME, KEY_ATTACHMENT_TYPE,
			KEY_ATTACHMENT_PROGRESS, KEY_ATTACHMENT_IS_DOWNLOADED };
	static final String[] categoryIdColumn = { KEY_CATEGORY_ID };

	/**
	 * The order here is the order getExhibitors reads by index 0 to 5. Reordering this array
	 * silently swaps the fields it fills.
	 */
	static final String[] exhibitorsColumn = { KEY_ROW_ID, KEY_EXHIBITOR_NAME,
			KEY_EXHIBITOR_DESC, KEY_EXHIBITOR_IMAGES, KEY_EXHIBITOR_CONTACT,
			KEY_EXHIBITOR_URL };

	public CommonTables(Context c) {
		super(c);
	}

	/**
	 * Shared scratch values, rebuilt by each insert and upsert method. The update-only methods
	 * build their own local instance instead.
	 */
	ContentValues cv;

	/** Add meals to the meals table **/
	public void addMeal(long date, String item, String type, String mealId,
			String conference, long sDate, long eDate) {
		// Delegates with a null price, so the meal's mealPrice column is stored as SQL NULL.
		addMeal(date, item, type, mealId, conference, sDate, eDate, null);
	}

	/** Adds a meal with the price of its item **/
	public void addMeal(long date, String item, String type, String mealId,
			String conference, long sDate, long eDate, String price) {
		cv = new ContentValues();
		Log.d("Meal Added", "Success--------------->" + item);
		cv.put(KEY_MEAL_DATE, date);
		cv.put(KEY_MEAL_ITEM, item);
		cv.put(KEY_MEAL_TYPE, type);
		cv.put(KEY_START_DATE, sDate);
		cv.put(KEY_END_DATE, eDate);
		cv.put(KEY_CONFERENCE, conference);
		cv.put(KEY_MEAL_ID, mealId);
		cv.put(KEY_MEAL_PRICE, price);
		// Inserts without checking mealId, so adding the same meal twice gives two rows until
		// deleteMeal removes them all.
		ourDatabase.insert("meals", null, cv);
	}

	/** Returns the distinct meal dates **/
	public Cursor getMeals() {
		// Grouping by mealDate collapses all meals of one day into a single row. For example,
		// breakfast, lunch and dinner on the same date give one row, and dates come back
		// ascending.
		return ourDatabase.query("meals", new String[] { KEY_MEAL_DATE }, null,
				null, KEY_MEAL_DATE, null, "mealDate ASC ");

	}

	/** Returns List of MealsType Related to Selected Date **/
	public Cursor getMealType(long date) {
		// No grouping here, so a type appears once per meal row on that date. Rows are ordered by
		// the meal's startDate, not by type.
		return ourDatabase.query("meals", new String[] { KEY_MEAL_TYPE },
				"mealDate=?", new String[] { String.valueOf(date) }, null,
				null, "startDate ASC ");

	}

	/** Returns Meals (Items) related to the selected Date and MealType **/
	public Cursor getMealItems(String mealType, long strDate) {

		// Matches on both type and date. No ordering is requested, so item order is whatever the
		// query returns.
		return ourDatabase.query("meals", new String[] { KEY_MEAL_ITEM, KEY_MEAL_PRICE },
				KEY_MEAL_TYPE + "=? AND " + KEY_MEAL_DATE + "=?",
				new String[] { String.valueOf(mealType),
						String.valueOf(strDate) }, null, null, null);
	}

	/**
	 * Used as an existence probe by deleteMeal. The returned cursor only carries matching mealId
	 * values.
	 */
	public Cursor getMealId(String mealId) {
		Cursor cursor = ourDatabase.rawQuery("SELECT " + KEY_MEAL_ID + " FROM "
				+ "meals" + " WHERE " + KEY_MEAL_ID + "=?",
				new String[] { String.valueOf(mealId) });
		return cursor;
	}

	public void deleteMeal(String mealId) {
		Cursor cursor = getMealId(mealId);
		// The delete runs only if at least one row matched, and then removes every row with that
		// mealId.
		if (cursor.moveToFirst()) {
			ourDatabase.delete("meals", KEY_MEAL_ID + "=" + "?",
					new String[] { mealId });
		}
	}

	/** Adds speaker to the speaker table **/
	public void addSpeaker(String conference, String speaker_id, String dataObj) {
		cv = new ContentValues();
		cv.put(KEY_CONFERENCE, conference);
		cv.put(KEY_SPEAKER_ID, speaker_id);
		cv.put(KEY_SPEAKER_DATA, dataObj);
		ourDatabase.insert("speaker", null, cv);
	}

	/**
	 * Upsert keyed on speaker_id. An existing row gets its conference and data replaced, otherwise
	 * a new row is inserted.
	 */
	public void addOrUpdateSpeaker(String conference, String speaker_id,
			String dataObj) {
		cv = new ContentValues();
		cv.put(KEY_CONFERENCE, conference);
		cv.put(KEY_SPEAKER_DATA, dataObj);
		// Only whether a row exists matters. The projected speakerData column is never read.
		Cursor cursor = ourDatabase.query("speaker", speakerColumns,
				KEY_SPEAKER_ID + "=?", new String[] { speaker_id }, null, null,
				null);
		if (cursor.moveToFirst()) {
			Log.d("In Update", "=====================>");
			ourDatabase.update("speaker", cv, KEY_SPEAKER_ID + " = ?",
					new String[] { speaker_id });
		} else {
			Log.d("In Insert", "--------------------->");
			// The id is added only on the insert branch. The update branch already matches rows by
			// it through the where clause.
			cv.put(KEY_SPEAKER_ID, speaker_id);
			ourDatabase.insert("speaker", null, cv);

		}
		cursor.close();
	}

	/** Returns Speaker from the speaker table **/
	public Cursor getSpeaker() {
		return ourDatabase.query("speaker", speakerColumns, null, null, null,
				null, null);
	}

	/** Returns the speaker_id of the selected speaker **/
	public Cursor getSpeakerId(String speakerId) {
		Cursor cursor = ourDatabase.rawQuery("SELECT " + KEY_SPEAKER_ID + " FROM "
				+ "speaker" + " WHERE " + KEY_SPEAKER_ID + "=?",
				new String[] { String.valueOf(speakerId) });
		return cursor;
	}

	public String getSpeakerData(String speakerId) {
		String data = "";
		// Reads column index 2 of SELECT *, so it depends on speakerData being the third column of
		// the speaker table. It returns an empty string when no row matches and the first row's
		// data when several do.
		Cursor cursor = ourDatabase.rawQuery("SELECT * FROM " + "speaker" + " WHERE "
				+ KEY_SPEAKER_ID + "=?",
				new String[] { String.valueOf(speakerId) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			data = cursor.getString(2);
		}
		return data;
	}

	/** Delete Selected Speaker data **/
	public void deleteSpeaker(String speakerId) {
		// Same probe-then-delete pattern as deleteMeal, removing every row with the given
		// speaker_id.
		Cursor cursor = getSpeakerId(speakerId);
		if (cursor.moveToFirst()) {
			ourDatabase.delete("speaker", KEY_SPEAKER_ID + "=" + "?",
					new String[] { speakerId });
		}
	}

	/** Add Communitys to the community Table **/
	public void addCommunity(String conferenceId, String dataObj) {
		cv = new ContentValues();
		cv.put(KEY_CONFERENCE, conferenceId);
		cv.put(KEY_COMMUNITY_DATA, dataObj);
		// Plain insert with no id check, so repeated syncs append duplicate community rows unless
		// the table is reset first.
		ourDatabase.insert("community", null, cv);
	}

	/** Return community From community Table **/
	public Cursor getCommunity() {
		Cursor c = ourDatabase.query("community", communityColumn, null, null,
				null, null, null);
		return c;
	}

	/***
	 * Add category to the category table
	 ****/
	public void addCategory(String conferenceId, String categoryId,
			String dataObj, int totalQuetion, int attended, int submited,
			int rightAnswer, int time) {
		// Upsert keyed on category_id. An existing category only gets its conference, data and
		// total question count overwritten, so attended, submitted, right-answer and time values
		// survive a re-sync. For example, re-adding category 5 with attended=0 keeps a stored
		// attended=1.
		cv = new ContentValues();
		cv.put(KEY_CONFERENCE, conferenceId);
		cv.put(KEY_CATEGORY_ID, categoryId);
		cv.put(KEY_CATEGORY_DATA, dataObj);
		cv.put(KEY_TOTALQUETION, totalQuetion);

		Cursor cursor = ourDatabase.query("category", categoryIdColumn,
				KEY_CATEGORY_ID + " =?", new String[] { categoryId }, null,
				null, null);
		if (cursor.moveToFirst()) {
			ourDatabase.update("category", cv, KEY_CATEGORY_ID + " = ?",
					new String[] { categoryId });
		} else {

			// These progress fields are taken from the arguments only when the category is new.
			cv.put(KEY_TOTAL_RIGHT_ANSWER, rightAnswer);
			cv.put(KEY_ATTENDED_QUIZ, attended);
			cv.put(KEY_SUBMIT_ANSWER, submited);
			cv.put(KEY_TOTAL_TIME, time);
			ourDatabase.insert("category", null, cv);

		}
		cursor.close();

	}

	/**
	 * Columns come back as data, total questions, attended, submitted, id and time. The
	 * right-answer count is not part of this projection.
	 */
	public Cursor getCategoty() {
		Cursor c = ourDatabase.query("category", categoryColumn, null, null,
				null, null, null);
		return c;
	}

	/**
	 * Overwrites the three progress fields for one category. If no row has that id, the update
	 * changes nothing and no row is created.
	 */
	public void updateCategory(String categoryId, int totalRightAnswer,
			int isAttending, int isSubmited) {
		ContentValues cv = new ContentValues();

		cv.put(KEY_TOTAL_RIGHT_ANSWER, totalRightAnswer);
		cv.put(KEY_ATTENDED_QUIZ, isAttending);
		cv.put(KEY_SUBMIT_ANSWER, isSubmited);
		ourDatabase.update("category", cv, KEY_CATEGORY_ID + " = ?",
				new String[] { String.valueOf(categoryId) });

	}

	public Cursor getCategoryId(String categoryId) {
		Cursor cursor = ourDatabase.rawQuery("SELECT " + KEY_CATEGORY_ID + " FROM "
				+ "category" + " WHERE " + KEY_CATEGORY_ID + "=?",
				new String[] { String.valueOf(categoryId) });
		return cursor;
	}

	/** Delete Selected category data **/
	public void deleteCategory(String categoryId) {
		// Removes every category row with the id. It leaves that category's rows in the answer
		// table in place.
		Cursor cursor = getCategoryId(categoryId);
		if (cursor.moveToFirst()) {
			ourDatabase.delete("category", KEY_CATEGORY_ID + "=" + "?",
					new String[] { categoryId });
		}
	}

	public Cursor getQuetionId(String quetionId) {
		Cursor cursor = ourDatabase.rawQuery("SELECT " + KEY_QUETION_ID + " FROM "
				+ "answer" + " WHERE " + KEY_QUETION_ID + "=?",
				new String[] { String.valueOf(quetionId) });
		return cursor;
	}

	/**
	 * Deletes by question id alone, so rows with that id are removed under every category.
	 */
	public void deleteQuetion(String quetionId) {
		Cursor cursor = getQuetionId(quetionId);
		if (cursor.moveToFirst()) {
			ourDatabase.delete("answer", KEY_QUETION_ID + "=" + "?",
					new String[] { quetionId });
		}
	}

	/**
	 * Upsert keyed on the pair of category and question ids. On update the question text, correct
	 * answer and answer data are refreshed, while the user's stored answer and is_right flag are
	 * kept.
	 */
	public void addCategoryAnswer(String categoryId, String quetionId,
			String quetion, String answer, String ansDataObj,
			String userAnswer, String isRight) {
		cv = new ContentValues();
		cv.put(KEY_CATEGORY_ID, categoryId);
		cv.put(KEY_QUETION_ID, quetionId);
		cv.put(KEY_QUETION, quetion);
		cv.put(KEY_QUETION_ANSWER, answer);
		cv.put(KEY_ANSWER_DATA, ansDataObj);

		// Only row existence is checked, so projecting category_id is enough.
		Cursor cursor = ourDatabase.query("answer", categoryIdColumn,
				KEY_CATEGORY_ID + " =? AND " + KEY_QUETION_ID + "=?",
				new String[] { categoryId, quetionId }, null, null, null);
		if (cursor.moveToFirst()) {
			ourDatabase.update("answer", cv, KEY_CATEGORY_ID + "=? AND "
					+ KEY_QUETION_ID + "=?", new String[] { categoryId,
					quetionId });
		} else {

			// userAnswer and isRight are seeded only for a new question. Later changes go through
			// updateAnswer.
			cv.put(KEY_USER_ANSWER, userAnswer);
			cv.put(KEY_IS_RIGHT, isRight);
			ourDatabase.insert("answer", null, cv);

		}
		cursor.close();

	}

	/**
	 * Rewrites category_id with the same value it is matched on, so only total_time actually
	 * changes.
	 */
	public void updateTime(String categoryId, int time) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_CATEGORY_ID, categoryId);
		cv.put(KEY_TOTAL_TIME, time);
		ourDatabase.update("category", cv, KEY_CATEGORY_ID + " = ?",
				new String[] { String.valueOf(categoryId) });

	}

	public Cursor getCategoryAnswer(String categoryId) {
		Cursor cursor = ourDatabase.query("answer", categoryAnswerColumn,
				KEY_CATEGORY_ID + "=?", new String[] { categoryId }, null,
				null, null);
		return cursor;
	}

	public int getTotalQuetion(String categoryId) {
		int count;
		// COUNT always yields exactly one row, so moveToFirst succeeds and the result is 0 for a
		// category with no answer rows. It counts rows in the answer table, not the category's
		// stored total question count.
		Cursor cursor = ourDatabase.rawQuery("SELECT COUNT (*) FROM "+"answer"+" WHERE "+KEY_CATEGORY_ID+"=?",new String[]{String.valueOf(categoryId)});
		cursor.moveToFirst();
		count=cursor.getInt(0);
		return count;
		
	}

	/**
	 * Matches on question id only, so every category's row sharing that question id gets the same
	 * user answer and is_right value.
	 */
	public void updateAnswer(String quetionId, String userAnswer, String isRight) {
		ContentValues cv = new ContentValues();

		cv.put(KEY_USER_ANSWER, userAnswer);
		cv.put(KEY_IS_RIGHT, isRight);
		ourDatabase.update("answer", cv, KEY_QUETION_ID + " = ?",
				new String[] { String.valueOf(quetionId) });

	}

	/**
	 * Plain insert with no duplicate check on attachmentId. Calling it twice for one id leaves two
	 * rows that updateAttacahment would both change.
	 */
	public void addAttachment(String attachmentId, String name, String desc,
			String path, String fileName, String type, int progress,
			int isDownloaded) {
		cv = new ContentValues();
		cv.put(KEY_ATTACHMENT_ID, attachmentId);
		cv.put(KEY_ATTACHMENT_NAME, name);
		cv.put(KEY_ATTACHMENT_DESC, desc);
		cv.put(KEY_ATTACHMENT_PATH, path);
		cv.put(KEY_ATTACHMENT_FILENAME, fileName);
		cv.put(KEY_ATTACHMENT_TYPE, type);
		cv.put(KEY_ATTACHMENT_PROGRESS, progress);
		cv.put(KEY_ATTACHMENT_IS_DOWNLOADED, isDownloaded);
		ourDatabase.insert("attachment", null, cv);

	}

	public Cursor getAttachment() {
		Cursor cursor = ourDatabase.query("attachment", attachmentColumn, null, null,
				null, null, null);
		return cursor;
	}

	/**
	 * Changes only the downloaded flag. The stored progress value stays as it was inserted.
	 */
	public void updateAttacahment(String attachmentId, int isDownload) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_ATTACHMENT_IS_DOWNLOADED, isDownload);
		ourDatabase.update("attachment", cv, KEY_ATTACHMENT_ID + " = ?",
				new String[] { String.valueOf(attachmentId) });

	}

	public ArrayList<ExhibitorsData> getExhibitors() {
		ArrayList<ExhibitorsData> exhibitorsList = new ArrayList<ExhibitorsData>();
		Cursor c = ourDatabase.query("exhibitors", exhibitorsColumn, null,
				null, null, null, null);
		// An empty table skips the loop and returns an empty list, never null.
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ExhibitorsData data = new ExhibitorsData();
				data.setId(c.getString(0));
				data.setName(c.getString(1));
				data.setDesc(c.getString(2));
				data.setImages(c.getString(3));
				data.setContact(c.getString(4));
				// The exhibitorUrl column (index 5) is stored into the moreinfo field.
				data.setMoreinfo(c.getString(5));
				exhibitorsList.add(data);

				c.moveToNext();
			}
		}
		c.close();
		return exhibitorsList;
	}

	public void addExhibitors(String name, String desc, String image,
			String contact, String url) {
		// No id is supplied, so the id value getExhibitors reads is whatever the table assigns on
		// insert.
		cv = new ContentValues();
		cv.put(KEY_EXHIBITOR_NAME, name);
		cv.put(KEY_EXHIBITOR_DESC, desc);
		cv.put(KEY_EXHIBITOR_IMAGES, image);
		cv.put(KEY_EXHIBITOR_CONTACT, contact);
		cv.put(KEY_EXHIBITOR_URL, url);
		ourDatabase.insert("exhibitors", null, cv);
	}

	/*** Delete All records from Table **/
	@Override
	public void resetTable(String strTableName) {
	
		// Deletes every row of the named table but keeps the table and its schema. The name is
		// concatenated directly into the SQL, so it must be an exact table name.
		ourDatabase.execSQL("DELETE FROM " + strTableName);
	}

}
