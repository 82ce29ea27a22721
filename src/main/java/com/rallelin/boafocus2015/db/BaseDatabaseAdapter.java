/*
 * Defines the SQLite schema for the app's local conference data and gives subclasses a shared way
 * to open, close, clear and delete it. The nested helper builds every table in onCreate the first
 * time a writable database is requested. open() then keeps that connection in ourDatabase for
 * subclass queries. Callers construct an adapter, call open() before any query and call close()
 * afterwards. The Context passed to the constructor is stored statically and reused by deleteDB.
 */
package com.rallelin.boafocus2015.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class BaseDatabaseAdapter {

	/**
	 * File name given to the helper and to deleteDB; both must use the same value so that deleteDB
	 * removes the file the helper created.
	 */
	public static final String DATABASE_NAME = "Respicon";
	public static final String TABLE_CONFERENCE = "Conference";
	public static final String TABLE_COMMUNITY = "community";
	public static final String TABLE_SPEAKER = "speaker";
	public static final String TABLE_DELEGATES = "delegates";
	public static final String TABLE_MEALS = "meals";
	public static final String TABLE_EVENTS = "events";
	public static final String TABLE_CATEGORY = "category";
	public static final String TABLE_CATEGORY_ANSWER = "answer";
	public static final String TABLE_ATTACHMENT = "attachment";

	public static final String TABLE_EXHIBITORS = "exhibitors";
	public static final String TABLE_COMMITTEE = "committee";

	/**
	 * Passed to the helper. onCreate runs only when no database file exists, so editing a create
	 * method changes new installs alone while this value stays the same.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Null until open() runs; every subclass query goes through this field.
	 */
	public SQLiteDatabase ourDatabase;
	public DbHelper ourHelper;
	/**
	 * Static, so every adapter shares the Context of whichever adapter was constructed last.
	 * deleteDB needs at least one adapter to have been built first.
	 */
	public static Context ourContext;

	/**
	 * Builds the schema. Each create method assembles one CREATE TABLE statement and runs it with
	 * execSQL. No statement uses IF NOT EXISTS, so each must run only on a database that lacks
	 * that table.
	 */
	public static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		/**
		 * Called by the framework while opening a database whose file is new. No table references
		 * another, so the order of these calls carries no dependency. A statement that throws
		 * aborts the whole open.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			createConferenceTable(db);

			createCommunityTable(db);

			createSpeakerTable(db);

			createDelegateTable(db);

			createMealsTable(db);

			createEventTable(db);

			createCategoryTable(db);

			createCategoryAnswerTable(db);

			createAttachmentTable(db);

			createExhibitorsTable(db);

			// for Committee
			createCommiteeTable(db);

		}

		/**
		 * One of the two tables with an AUTOINCREMENT key, which makes SQLite keep its counter in
		 * SQLITE_SEQUENCE; resetTable relies on that counter row to restart ids.
		 */
		private void createExhibitorsTable(SQLiteDatabase db) {
			// For Exhibitors
			StringBuilder strExhibitorbuilder = new StringBuilder();
			strExhibitorbuilder.append("CREATE TABLE ");
			strExhibitorbuilder.append(TABLE_EXHIBITORS);
			strExhibitorbuilder.append('(');
			strExhibitorbuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
			strExhibitorbuilder.append("exhibitorName TEXT,");
			strExhibitorbuilder.append("exhibitorDesc TEXT,");
			strExhibitorbuilder.append("exhibitorImages TEXT,");
			strExhibitorbuilder.append("exhibitorContact TEXT,");
			strExhibitorbuilder.append("exhibitorUrl TEXT");
			strExhibitorbuilder.append(')');
			db.execSQL(strExhibitorbuilder.toString());
		}

		/**
		 * No key column, so duplicate rows are accepted; callers that reload data must clear the
		 * table first.
		 */
		private void createDelegateTable(SQLiteDatabase db) {
			// / for delegate
			StringBuilder strMemberbuilder = new StringBuilder();
			strMemberbuilder.append("CREATE TABLE ");
			strMemberbuilder.append(TABLE_DELEGATES);
			strMemberbuilder.append('(');
			strMemberbuilder.append("name TEXT,");
			strMemberbuilder.append("contact TEXT,");
			strMemberbuilder.append("email TEXT,");
			strMemberbuilder.append("image TEXT,");
			strMemberbuilder.append("education TEXT,");
			strMemberbuilder.append("contact1 TEXT");
			strMemberbuilder.append(')');
			db.execSQL(strMemberbuilder.toString());
		}

		// / for Commitee
		private void createCommiteeTable(SQLiteDatabase db) {
			// Column order here fixes the positions that CommitteeDbAdapter fills with its
			// seven-placeholder INSERT. CommitteeId has no uniqueness constraint.
			StringBuilder strMemberbuilder = new StringBuilder();
			strMemberbuilder.append("CREATE TABLE ");
			strMemberbuilder.append(TABLE_COMMITTEE);
			strMemberbuilder.append('(');
			strMemberbuilder.append("Committeename TEXT,");
			strMemberbuilder.append("Committeecontact TEXT,");
			strMemberbuilder.append("Committeeemail TEXT,");
			strMemberbuilder.append("Committeeimage TEXT,");
			strMemberbuilder.append("Committeeeducation TEXT,");
			strMemberbuilder.append("Committeecontact1 TEXT,");
			strMemberbuilder.append("CommitteeId TEXT");
			strMemberbuilder.append(')');
			db.execSQL(strMemberbuilder.toString());
		}

		/**
		 * The only table besides exhibitors with an autoincrement id, so clearing it through
		 * resetTable also restarts its numbering.
		 */
		private void createConferenceTable(SQLiteDatabase db) {
			// / for conference
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("CREATE TABLE ");
			strBuilder.append(TABLE_CONFERENCE);
			strBuilder.append('(');
			strBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
			strBuilder.append("conferenceData TEXT,");
			strBuilder.append("identifier TEXT ,");
			strBuilder.append("startDate INTEGER ,");
			strBuilder.append("endDate INTEGER ");
			strBuilder.append(')');
			db.execSQL(strBuilder.toString());
		}

		private void createCommunityTable(SQLiteDatabase db) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("CREATE TABLE ");
			strBuilder.append(TABLE_COMMUNITY);
			strBuilder.append('(');
			strBuilder.append("communityId TEXT,");
			strBuilder.append("conference TEXT,");
			strBuilder.append("communityData TEXT ");

			strBuilder.append(')');
			db.execSQL(strBuilder.toString());
		}

		private void createSpeakerTable(SQLiteDatabase db) {
			// / for speaker
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("CREATE TABLE ");
			strBuilder.append(TABLE_SPEAKER);
			strBuilder.append('(');
			strBuilder.append("conference TEXT,");
			strBuilder.append("speaker_id TEXT,");
			strBuilder.append("speakerData TEXT ");

			strBuilder.append(')');
			db.execSQL(strBuilder.toString());
		}

		private void createMealsTable(SQLiteDatabase db) {
			// / for Meals
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("CREATE TABLE ");
			strBuilder.append(TABLE_MEALS);
			strBuilder.append('(');
			strBuilder.append("conference TEXT,");
			strBuilder.append("mealId TEXT, ");
			strBuilder.append("mealItem TEXT,");
			strBuilder.append("mealPrice TEXT,");
			strBuilder.append("mealType TEXT,");
			strBuilder.append("startDate INTEGER,");
			strBuilder.append("endDate INTEGER,");
			strBuilder.append("mealDate INTEGER ");

			strBuilder.append(')');
			db.execSQL(strBuilder.toString());
		}

		/**
		 * Each fragment ends with a comma except the last one. That comma pattern must be kept
		 * when columns are added or moved, or the statement fails to parse.
		 */
		private void createEventTable(SQLiteDatabase db) {
			// / for Events
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("CREATE TABLE ");
			strBuilder.append(TABLE_EVENTS);
			strBuilder.append('(');
			strBuilder.append("conferenceId TEXT,");
			strBuilder.append("eventId TEXT, ");
			strBuilder.append("title TEXT, ");
			strBuilder.append("date INTEGER, ");
			strBuilder.append("startTime INTEGER, ");
			strBuilder.append("endTime INTEGER, ");
			strBuilder.append("desc TEXT, ");
			strBuilder.append("image TEXT, ");
			strBuilder.append("address TEXT, ");
			strBuilder.append("speakers TEXT, ");
			strBuilder.append("newStartTime INTEGER, ");
			strBuilder.append("newEndTime INTEGER, ");
			strBuilder.append("note TEXT, ");
			strBuilder.append("isCancelled INTEGER, ");
			strBuilder.append("canAttend INTEGER, ");
			strBuilder.append("isAttending INTEGER, ");
			strBuilder.append("isSynced INTEGER, ");
			strBuilder.append("calendarId INTEGER, ");
			strBuilder.append("link TEXT, ");
			strBuilder.append("address_id TEXT, ");
			strBuilder.append("ratting INTEGER, ");
			strBuilder.append("comment_event TEXT, ");
			strBuilder.append("isRattingSynced INTEGER ");

			strBuilder.append(')');
			db.execSQL(strBuilder.toString());
		}

		/**
		 * Public like the answer and attachment builders, so code holding a database can run it
		 * directly; it still throws if the table already exists.
		 */
		public void createCategoryTable(SQLiteDatabase db) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("CREATE TABLE ");
			strBuilder.append(TABLE_CATEGORY);
			strBuilder.append('(');
			strBuilder.append("category_id TEXT,");
			strBuilder.append("conference TEXT,");
			strBuilder.append("category_data TEXT,");
			strBuilder.append("tatal_quetion INTEGER,");
			strBuilder.append("attended_quiz INTEGER,");
			strBuilder.append("right_answer INTEGER,");
			strBuilder.append("total_time INTEGER, ");
			strBuilder.append("answer_submit INTEGER");
			strBuilder.append(')');
			db.execSQL(strBuilder.toString());

		}

		public void createCategoryAnswerTable(SQLiteDatabase db) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("CREATE TABLE ");
			strBuilder.append(TABLE_CATEGORY_ANSWER);
			strBuilder.append('(');
			strBuilder.append("category_id TEXT,");
			strBuilder.append("quetion_id TEXT,");
			strBuilder.append("quetion TEXT,");
			strBuilder.append("answer TEXT,");
			strBuilder.append("answer_data TEXT,");
			strBuilder.append("user_answer TEXT, ");
			strBuilder.append("is_right TEXT");
			strBuilder.append(')');
			db.execSQL(strBuilder.toString());

		}

		public void createAttachmentTable(SQLiteDatabase db) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("CREATE TABLE ");
			strBuilder.append(TABLE_ATTACHMENT);
			strBuilder.append('(');
			strBuilder.append("attachment_id TEXT,");
			strBuilder.append("attachment_name TEXT,");
			strBuilder.append("attachment_desc TEXT,");
			strBuilder.append("attachment_path TEXT,");
			strBuilder.append("attachment_file TEXT,");
			strBuilder.append("attachment_type TEXT,");
			strBuilder.append("attachment_progress INTEGER, ");
			strBuilder.append("is_downloaded INTEGER");
			strBuilder.append(')');
			db.execSQL(strBuilder.toString());

		}

		/**
		 * Not invoked while the version stays at 1.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	/**
	 * Removes the database file through the shared static Context; this throws a
	 * NullPointerException if no adapter has been constructed yet.
	 */
	public final static void deleteDB() {
		ourContext.deleteDatabase(DATABASE_NAME);
	}

	public BaseDatabaseAdapter(Context c) {
		ourContext = c;
	}

	/**
	 * Creates a new helper on each call and asks it for a writable database, which triggers
	 * onCreate on first use. It returns this so that construction and opening can be chained.
	 */
	public BaseDatabaseAdapter open() throws SQLException {
		ourHelper = new DbHelper(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper also closes ourDatabase, so open() is needed again before any further
	 * query.
	 */
	public void close() {
		ourHelper.close();
	}

	/**
	 * Empties the table and then drops its autoincrement counter row. Example: after exhibitors
	 * holds ids 1 to 5, resetTable("exhibitors") empties it, and the next insert gets id 1 instead
	 * of 6. For tables without AUTOINCREMENT, the second statement matches no row.
	 */
	public void resetTable(String strTableName) {
		ourDatabase.execSQL("DELETE FROM " + strTableName);
		ourDatabase.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = ?",
				new Object[] { strTableName });

	}

}
