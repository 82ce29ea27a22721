/*
 * Persists app and user state in Android SharedPreferences through static save/get pairs, grouping
 * related values under named preference files. Most save methods clear their file before writing,
 * so that file holds only the latest batch, and most reads return a fixed default when a key is
 * absent. The user profile is kept as one JSON string, and each profile getter re-parses it into
 * the shared static item field before reading one key. The notification and place lists round-trip
 * through Gson as JSON arrays.
 */
package com.rallelin.boafocus2015.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.rallelin.boafocus2015.Location.Place;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class UserDataPreferences {

    /**
     * Scratch holder for the parsed profile; every profile getter assigns a fresh parse of
     * userData to it before reading a key, and none reads it before assigning.
     */
    private static JSONObject item;
    /**
     * Preference file for the profile; saveCellNoANdID clears the whole file before writing, so a
     * new profile replaces the old one entirely.
     */
    private static String USER_AUTH_PREFERENCES = "UserAuthPreference";
    /**
     * Key for the full profile JSON; the profile getters below read only this key, not the
     * per-field keys.
     */
    public static String userData = "userData";


    /**
     * Per-field profile keys written by saveCellNoANdID next to userData; no getter in this class
     * reads them back.
     */
    public static String cellNo = "cellNo";
    public static String userImage = "userImage";
    public static String userName = "userName";
    public static String userCell2 = "userCell2";
    public static String userEducation = "userEducation";
    public static String userRegId = "userRegId";
    public static String userEmail = "userEmail";
    public static String userId = "userId";

    /**
     * The three flags below share the AuthPref file, and their savers do not clear it, so setting
     * one flag leaves the other two as they were.
     */
    private static String AUTHENTICATION_PREF = "AuthPref";
    private static String is_member = "member";
    private static String is_authenticated = "auth";
    private static String is_requested = "requestedMember";

    public static String END_ARN_PREF = "EndArnPref";
    public static String endArn = "endarn";
    public static String is_Update_Meal;

    public static String MEAL_NOTIFICATION_PREF = "MealNotification";
    public static String DASHBOARD_ATTACHMENT_PREF = "DashboardAttachment";
    public static String is_Notification;

    public static String ACCOMMODATION_PREF = "Accommodation";
    public static String accommodation_list = "accommodationList";

    public static String UPDATE_NOTIFICATION_PREF = "UpdateNotification";
    private static String UPDATE_NOTIFICATION_LIST = "UpdateNotificationList";

    /**
     * Places file; saveNearByPlacesList clears it, so only the latest list is kept under
     * ADD_PLACE_LIST.
     */
    public static String Add_PLACE_PREF = "places";
    private static String ADD_PLACE_LIST = "placeList";

    /**
     * Rating values are stored as strings and are written and cleared together as one set.
     */
    public static String SAVE_COMMENT_RATING_PREF = "commentRating";
    private static String SAVE_RATING = "rating";
    private static String SAVE_COMMENTS = "comment";
    private static String SAVE_USERS_RATING_TOTAL = "totalUsersFroRating";
    private static String SAVE_Total_Rating = "total_rating";

    public static String UPDATE_NOTIFICATION_COUNT_PREF = "NotificationCount";
    public static String is_count = "count";

    /**
     * The file name and the key are the same string, which is allowed because keys are scoped to
     * their file.
     */
    public static String LAST_SYNC_PREF = "lastSync";
    public static String is_last_sync = "lastSync";


    /**
     * Kept in its own file, so the clear in saveConferenceDetail does not remove the saved
     * location.
     */
    public static String SAVE_CONFERENCE_LOCATION_PREF = "conferenceLocation";
    public static String is_location = "location";

    /**
     * Conference details file; saveConferenceDetail replaces the whole set at once.
     */
    public static String ADD_CONFERENCE_DETAIL_PREF = "ConferenceDetail";
    public static String CONFERENCE_TITLE = "title";
    public static String CONFERENCE_ID = "confId";
    public static String CONFERENCE_SUB_TITLE = "sub_title";
    public static String CONFERENCE_START_DATE = "start_date";
    public static String CONFERENCE_END_DATE = "end_date";
    public static String CONFERENCE_ADDRESS = "address";
    public static String CONFERENCE_LAT = "lat";
    public static String CONFERENCE_LON = "lng";
    public static String CONFERENCE_CELL = "cell";
    public static String CONFERENCE_MOB = "mob";
    public static String CONFERENCE_EMAIL = "email";
    public static String CONFERENCE_LINK = "link";

    public static String LAST_FRAG_PREF = "lastFragPref";
    public static String LAST_FRAG_NAME = "lastFragName";

    //app open shared preference
    public static void saveAppOpenTime(Context context, int intTime) {
        // apptime and nopopup share apptimePref and neither saver clears it, so writing one keeps
        // the other.
        context.getSharedPreferences("apptimePref", Context.MODE_PRIVATE).edit().putInt("apptime", intTime).commit();
    }
    //geting time

    public static int getAppOpentime(Context context) {
        // Returns 0 if nothing was saved, so an unsaved time and a saved 0 look the same to
        // callers.
        return context.getSharedPreferences("apptimePref", Context.MODE_PRIVATE).getInt("apptime", 0);
    }

    //no-popup value
    public static void saveAppNoPopup(Context context, int intTime) {

        context.getSharedPreferences("apptimePref", Context.MODE_PRIVATE).edit().putInt("nopopup", intTime).commit();

    }

    public static int getAppNoPopup(Context context) {

        // Also defaults to 0 when never saved.
        return context.getSharedPreferences("apptimePref", Context.MODE_PRIVATE).getInt("nopopup", 0);
    }

    public static void saveLastFrag(Context context, String strName)
    {
        // No clear here; this key is the only one the class writes to LAST_FRAG_PREF.
        context.getSharedPreferences(LAST_FRAG_PREF, Context.MODE_PRIVATE).edit().putString(LAST_FRAG_NAME, strName).commit();
    }

    public static String getLastFragname(Context context)
    {
        // Returns an empty string before the first save.
        return context.getSharedPreferences(LAST_FRAG_PREF, Context.MODE_PRIVATE).getString(LAST_FRAG_NAME, "");
    }

    /**
     * Stores the raw profile JSON plus a copy of each field; a missing field is written as "",
     * except image, which falls back to "false".
     */
    public static void saveCellNoANdID(Context context, JSONObject dataObj) {
        SharedPreferences getPref = context.getSharedPreferences(USER_AUTH_PREFERENCES, Context.MODE_PRIVATE);
        // An Editor applies clear() before its puts when committed, so keys from a previous
        // profile are gone even if the new JSON lacks them.
        SharedPreferences.Editor editPrefs = getPref.edit().clear();


        try {

            // The raw JSON is put first, so it is still written if a later getString throws.
            editPrefs.putString(userData, dataObj.toString());
            editPrefs.putString(cellNo, dataObj.has("cell") ? dataObj.getString("cell") : "");
            editPrefs.putString(userImage, dataObj.has("image") ? dataObj.getString("image") : "false");
            editPrefs.putString(userName, dataObj.has("name") ? dataObj.getString("name") : "");
            editPrefs.putString(userCell2, dataObj.has("cell2") ? dataObj.getString("cell2") : "");
            editPrefs.putString(userEducation, dataObj.has("education") ? dataObj.getString("education") : "");
            editPrefs.putString(userRegId, dataObj.has("reg_id") ? dataObj.getString("reg_id") : "");
            editPrefs.putString(userEmail, dataObj.has("email") ? dataObj.getString("email") : "");
            editPrefs.putString(userId, dataObj.has("id") ? dataObj.getString("id") : "");
        } catch (Exception e) {
            // If a getString throws, the puts after it are skipped, but commit below still runs,
            // saving the clear plus whatever was put before the failure.
            e.printStackTrace();
        }

        editPrefs.commit();

    }

    /**
     * Reads userData with "" as default; when no profile was saved, new JSONObject("") throws, the
     * catch swallows it, and the method returns "". With {"reg_id":"77"} stored it returns "77".
     */
    public static String getRegId(Context context) {
        String value = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    USER_AUTH_PREFERENCES, Context.MODE_PRIVATE);
            item = new JSONObject(pref.getString(userData, ""));
            value = item.has("reg_id") ? item.getString("reg_id") : "";

        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Same parse-and-read pattern as getRegId, for the "id" key.
     */
    public static String getUserId(Context context) {
        String value = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    USER_AUTH_PREFERENCES, Context.MODE_PRIVATE);
            item = new JSONObject(pref.getString(userData, ""));
            value = item.has("id") ? item.getString("id") : "";

        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Two fallbacks differ here: no saved or unparseable profile gives "", while a parsed profile
     * without "image" gives "false". Stored {"name":"A"} yields "false"; nothing stored yields "".
     */
    public static String getImageUrl(Context context) {
        String value = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    USER_AUTH_PREFERENCES, Context.MODE_PRIVATE);
            item = new JSONObject(pref.getString(userData, ""));
            value = item.has("image") ? item.getString("image") : "false";

        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Same pattern for "name"; returns "" if the key or the profile is missing.
     */
    public static String getUserName(Context context) {
        String value = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    USER_AUTH_PREFERENCES, Context.MODE_PRIVATE);
            item = new JSONObject(pref.getString(userData, ""));
            value = item.has("name") ? item.getString("name") : "";

        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Reads "cell" from the JSON profile rather than from the cellNo key.
     */
    public static String getCellNo(Context context) {
        String value = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    USER_AUTH_PREFERENCES, Context.MODE_PRIVATE);
            item = new JSONObject(pref.getString(userData, ""));
            value = item.has("cell") ? item.getString("cell") : "";

        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Same pattern for the "cell2" key.
     */
    public static String getCell2No(Context context) {
        String value = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    USER_AUTH_PREFERENCES, Context.MODE_PRIVATE);
            item = new JSONObject(pref.getString(userData, ""));
            value = item.has("cell2") ? item.getString("cell2") : "";

        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Same pattern for the "email" key.
     */
    public static String getEmail(Context context) {
        String value = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    USER_AUTH_PREFERENCES, Context.MODE_PRIVATE);
            item = new JSONObject(pref.getString(userData, ""));
            value = item.has("email") ? item.getString("email") : "";

        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Same pattern for the "education" key.
     */
    public static String getEducation(Context context) {
        String value = "";
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    USER_AUTH_PREFERENCES, Context.MODE_PRIVATE);
            item = new JSONObject(pref.getString(userData, ""));
            value = item.has("education") ? item.getString("education") : "";

        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Sets only the requested flag; the member and auth flags in the same file are untouched.
     */
    public static void saveIsRequestedMember(Context context, boolean is) {
        context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit().putBoolean(is_requested, is).commit();
    }

    /**
     * false until saveIsRequestedMember has stored a value.
     */
    public static boolean getIsRequestedMember(Context context) {
        return context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).getBoolean(is_requested, false);
    }

    /**
     * Writes only the member flag in AuthPref.
     */
    public static void saveIsMember(Context context, boolean is) {
        context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit().putBoolean(is_member, is).commit();
    }

    public static boolean getIsMember(Context context) {
        return context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).getBoolean(is_member, false);
    }

    /**
     * Writes only the auth flag in AuthPref.
     */
    public static void saveIsAuth(Context context, boolean is) {
        context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit().putBoolean(is_authenticated, is).commit();
    }

    /**
     * false when the flag was never saved.
     */
    public static boolean getIsAuth(Context context) {
        return context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).getBoolean(is_authenticated, false);
    }


    public static void saveEndpointArn(Context context, String strEndArn) {
        SharedPreferences getPref = context.getSharedPreferences(END_ARN_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = getPref.edit();
        // Clearing first leaves the endpoint string as the only key in this file.
        editPrefs.clear();
        editPrefs.putString(endArn, strEndArn);
        editPrefs.commit();
    }

    public static String getEndpointArn(Context context) {
        // Returns "" when no endpoint has been saved.
        return context.getSharedPreferences(END_ARN_PREF, Context.MODE_PRIVATE).getString(endArn, "");
    }

    public static void saveMealNotification(Context context, boolean status) {
        SharedPreferences getPref = context.getSharedPreferences(MEAL_NOTIFICATION_PREF, Context.MODE_PRIVATE);
        // clear() removes any earlier value, so the file holds just this one flag.
        SharedPreferences.Editor editPrefs = getPref.edit().clear();
        editPrefs.putBoolean(is_Update_Meal, status);
        editPrefs.commit();
    }


    /**
     * false when nothing was saved.
     */
    public static boolean getMealNotificationUpdate(Context context) {
        return context.getSharedPreferences(MEAL_NOTIFICATION_PREF, Context.MODE_PRIVATE).getBoolean(is_Update_Meal, false);
    }

    public static void saveAttachmentData(Context context, String data) {
        SharedPreferences getPref = context.getSharedPreferences(DASHBOARD_ATTACHMENT_PREF, Context.MODE_PRIVATE);
        // Clears the file, so only the newest attachment string remains.
        SharedPreferences.Editor editPrefs = getPref.edit().clear();
        editPrefs.putString(is_Notification, data);
        editPrefs.commit();
    }


    public static String getAttachmentData(Context context) {
        // Defaults to null rather than "", so callers must check for null before using the result.
        return context.getSharedPreferences(DASHBOARD_ATTACHMENT_PREF, Context.MODE_PRIVATE).getString(is_Notification, null);
    }


    public static void saveAccommodationData(Context context, String data) {
        SharedPreferences getPref = context.getSharedPreferences(ACCOMMODATION_PREF, Context.MODE_PRIVATE);
        // Replaces the whole accommodation file with this one string.
        SharedPreferences.Editor editPrefs = getPref.edit().clear();
        editPrefs.putString(accommodation_list, data);
        editPrefs.commit();
    }


    public static String getAccommodationData(Context context) {
        // Returns null when nothing was saved, as getAttachmentData does.
        return context.getSharedPreferences(ACCOMMODATION_PREF, Context.MODE_PRIVATE).getString(accommodation_list, null);
    }



    //save notification list
    public static void saveNotificationList(Context context, List<String> notificationListItems)
    {
        // Serializes the list to a JSON array, e.g. ["a","b"] becomes the string ["a","b"]; the
        // file is not cleared, but this is the only key written to it.
        Gson gson = new Gson();
        String jsonNotification = gson.toJson(notificationListItems);
        SharedPreferences pref = context.getSharedPreferences(UPDATE_NOTIFICATION_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor;
        editor = pref.edit();
        editor.putString(UPDATE_NOTIFICATION_LIST, jsonNotification);
        editor.commit();
    }

    /**
     * Returns null, not an empty list, when no list was saved; otherwise the ArrayList built
     * below, which is why the cast on return holds.
     */
    public static ArrayList<String> getNotificationList(Context context)
    {
        List<String> notification = null;
        SharedPreferences pref = context.getSharedPreferences(UPDATE_NOTIFICATION_PREF, Context.MODE_PRIVATE);
        if(pref.contains(UPDATE_NOTIFICATION_LIST))
        {
            String jsonData = pref.getString(UPDATE_NOTIFICATION_LIST, null);
            Gson gson = new Gson();
            // Gson parses the stored JSON array back into a String array.
            String[] notificationItems = gson.fromJson(jsonData, String[].class);
            // Arrays.asList is fixed-size, so it is copied into a new ArrayList that callers can
            // add to or remove from.
            notification = new ArrayList<>(Arrays.asList(notificationItems));
        }
        return (ArrayList<String>) notification;
    }


    //save places list

    public static void saveNearByPlacesList(Context context, List<Place> findPlacesList) {

        // Gson writes each Place as a JSON object built from its fields.
        Gson gson = new Gson();
        String jsonFindList = gson.toJson(findPlacesList);
        SharedPreferences pref = context.getSharedPreferences(Add_PLACE_PREF, Context.MODE_PRIVATE);
        // Clearing first means a shorter new list fully replaces a longer old one.
        SharedPreferences.Editor editor = pref.edit().clear();
        editor.putString(ADD_PLACE_LIST, jsonFindList);
        editor.commit();

    }

    /**
     * Returns null when no place list was saved, otherwise a new ArrayList of the parsed Place
     * objects.
     */
    public static ArrayList<Place> getPlaceList(Context context) {
        List<Place> places = null;
        SharedPreferences pref = context.getSharedPreferences(Add_PLACE_PREF, Context.MODE_PRIVATE);
        if (pref.contains(ADD_PLACE_LIST)) {
            String jsonPlaces = pref.getString(ADD_PLACE_LIST, null);
            Gson gson = new Gson();
            // Parses into a Place array; an empty saved list comes back as an empty ArrayList, not
            // null.
            Place[] placeItems = gson.fromJson(jsonPlaces, Place[].class);

            places = new ArrayList<Place>(Arrays.asList(placeItems));
        }

        return (ArrayList<Place>) places;
    }




    //save ratings
    public static void saveRatingComment(Context context, String rating, String totalUsers, String totalRatings)
    {
        // The three values are kept as strings; clear() drops the previous set before they are
        // written.
        SharedPreferences pref = context.getSharedPreferences(SAVE_COMMENT_RATING_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = pref.edit();
        editor.clear();
        editor.putString(SAVE_RATING, rating);
        editor.putString(SAVE_USERS_RATING_TOTAL, totalUsers);
        editor.putString(SAVE_Total_Rating, totalRatings);
        // Logs the rating, total ratings and user count, in that order, before committing.
        Log.d("rating", rating+"---"+totalRatings+"-----"+totalUsers);
        editor.commit();

    }


    /**
     * null when no rating was saved or after clearRating.
     */
    public static String getRating(Context context)
    {
        return context.getSharedPreferences(SAVE_COMMENT_RATING_PREF, Context.MODE_PRIVATE).getString(SAVE_RATING, null);
    }


    /**
     * null until saveRatingComment has stored a user count.
     */
    public static String getTotalUsers(Context context)
    {
        return context.getSharedPreferences(SAVE_COMMENT_RATING_PREF, Context.MODE_PRIVATE).getString(SAVE_USERS_RATING_TOTAL, null);
    }


   /**
    * null until saveRatingComment has stored a total.
    */
   public static  String getTotalRating(Context context)
    {
        return context.getSharedPreferences(SAVE_COMMENT_RATING_PREF, Context.MODE_PRIVATE).getString(SAVE_Total_Rating, null);
    }

    /**
     * Empties the rating file, so the three rating getters return null afterwards.
     */
    public static void clearRating(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(SAVE_COMMENT_RATING_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = pref.edit();
        editor.clear();
        editor.commit();

    }

    /**
     * Clears the file and stores the count as an int.
     */
    public static void saveNotificationCount(Context context, int count) {
        SharedPreferences getPref = context.getSharedPreferences(UPDATE_NOTIFICATION_COUNT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = getPref.edit().clear();
        editPrefs.putInt(is_count, count);
        editPrefs.commit();
    }


    /**
     * Stores the value as a long; clear() leaves it as the only entry in the file.
     */
    public static void saveLastSyncDate(Context context, long lastSyncDate) {
        SharedPreferences getPref = context.getSharedPreferences(LAST_SYNC_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = getPref.edit().clear();
        editPrefs.putLong(is_last_sync, lastSyncDate);
        editPrefs.commit();
    }


    public static long getLastSync(Context context) {
        // Returns 0 when no sync was ever saved.
        return context.getSharedPreferences(LAST_SYNC_PREF, Context.MODE_PRIVATE).getLong(is_last_sync, 0);
    }

    /**
     * Returns 0 when no count was saved.
     */
    public static int getNotificationCount(Context context) {
        return context.getSharedPreferences(UPDATE_NOTIFICATION_COUNT_PREF, Context.MODE_PRIVATE).getInt(is_count, 0);
    }


    /**
     * Read from the conference detail file; returns "" until saveConferenceDetail has run.
     */
    public static String getConferenceId(Context context) {
        return context.getSharedPreferences(ADD_CONFERENCE_DETAIL_PREF, Context.MODE_PRIVATE).getString(CONFERENCE_ID, "");
    }

    public static void saveConferenceLocation(Context context, String location) {

        SharedPreferences editConferenceLocationPreference = context.getSharedPreferences(SAVE_CONFERENCE_LOCATION_PREF, Context.MODE_PRIVATE);
        // Clears first, so the file holds only the latest location.
        SharedPreferences.Editor editPrefs = editConferenceLocationPreference.edit().clear();
        editPrefs.putString(is_location, location);
        editPrefs.commit();
    }

    public static String getLocation(Context context) {
        // Returns "" when no location was saved.
        return context.getSharedPreferences(SAVE_CONFERENCE_LOCATION_PREF, Context.MODE_PRIVATE).getString(is_location, "");
    }



    /**
     * Stores all twelve conference values as strings; a null argument makes putString remove that
     * key, so its getter returns its default.
     */
    public static void saveConferenceDetail(Context context, String conf_id, String title, String sub_title, String start_date, String end_date, String address, String lat, String lon, String cell,  String mob, String email, String link) {

        SharedPreferences editConferencePreferences = context.getSharedPreferences(ADD_CONFERENCE_DETAIL_PREF, Context.MODE_PRIVATE);
        // clear() means any value not passed in this call is gone after commit.
        SharedPreferences.Editor editPrefs = editConferencePreferences.edit().clear();
        editPrefs.putString(CONFERENCE_ID, conf_id);
        editPrefs.putString(CONFERENCE_TITLE, title);
        editPrefs.putString(CONFERENCE_SUB_TITLE, sub_title);
        editPrefs.putString(CONFERENCE_START_DATE, start_date);
        editPrefs.putString(CONFERENCE_END_DATE, end_date);
        editPrefs.putString(CONFERENCE_ADDRESS, address);
        editPrefs.putString(CONFERENCE_LAT, lat);
        editPrefs.putString(CONFERENCE_LON, lon);
        editPrefs.putString(CONFERENCE_CELL, cell);
        editPrefs.putString(CONFERENCE_MOB, mob);
        editPrefs.putString(CONFERENCE_EMAIL, email);
        editPrefs.putString(CONFERENCE_LINK, link);
        // Logs only the start date and longitude before committing.
        Log.d("Conf Dateails", "----------------------->" + start_date + "---------" + lon);

        editPrefs.commit();
    }

    public static String getConferenceStartDate(Context context)
    {
        // Returns "" when no details were saved.
        return context.getSharedPreferences(ADD_CONFERENCE_DETAIL_PREF, Context.MODE_PRIVATE).getString(CONFERENCE_START_DATE, "");
    }


    public static String getConferenceEndDate(Context context)
    {
        // Returns "" when no details were saved.
        return context.getSharedPreferences(ADD_CONFERENCE_DETAIL_PREF, Context.MODE_PRIVATE).getString(CONFERENCE_END_DATE, "");
    }


    public static String getLat(Context context)
    {
        // Defaults to "0" rather than "", so the value can still be parsed as a number when no
        // details were saved.
        return context.getSharedPreferences(ADD_CONFERENCE_DETAIL_PREF, Context.MODE_PRIVATE).getString(CONFERENCE_LAT, "0");
    }


    public static String getlon(Context context)
    {
        // Longitude from the "lng" key, also defaulting to "0".
        return context.getSharedPreferences(ADD_CONFERENCE_DETAIL_PREF, Context.MODE_PRIVATE).getString(CONFERENCE_LON, "0");
    }


    public static String getConferenceAddress(Context context)
    {
        // Returns "" when no address was saved.
        return context.getSharedPreferences(ADD_CONFERENCE_DETAIL_PREF, Context.MODE_PRIVATE).getString(CONFERENCE_ADDRESS, "");
    }

    public static String getConferenceCell(Context context)
    {
        // Returns "" when no phone value was saved under "cell".
        return context.getSharedPreferences(ADD_CONFERENCE_DETAIL_PREF, Context.MODE_PRIVATE).getString(CONFERENCE_CELL, "");
    }

    public static String getConferenceMob(Context context)
    {
        // Returns "" when no value was saved under "mob".
        return context.getSharedPreferences(ADD_CONFERENCE_DETAIL_PREF, Context.MODE_PRIVATE).getString(CONFERENCE_MOB, "");
    }


    public static String getConferenceEmail(Context context)
    {
        // Returns "" when no email was saved.
        return context.getSharedPreferences(ADD_CONFERENCE_DETAIL_PREF, Context.MODE_PRIVATE).getString(CONFERENCE_EMAIL, "");
    }

    public static String getConferenceLink(Context context)
    {
        // Returns "" when no link was saved.
        return context.getSharedPreferences(ADD_CONFERENCE_DETAIL_PREF, Context.MODE_PRIVATE).getString(CONFERENCE_LINK, "");
    }

}
