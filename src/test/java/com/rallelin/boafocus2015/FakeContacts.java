/*
 * Provides a contacts content provider for tests, registered under ContactsContract.AUTHORITY,
 * holding name and number pairs and recording any inserts. A query on the contacts URI lists every
 * person with their list index as _ID and always reports a phone number. Any other query is
 * treated as a phone lookup whose first argument is that index. Inserted values are kept in order
 * in added, so tests can check what the app wrote.
 */
package com.rallelin.boafocus2015;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts for tests: people with one number each, and the rows the app adds. */
public class FakeContacts extends ContentProvider {

    /**
     * Each entry is {name, number}; its position in the list is also the contact ID that query
     * reports.
     */
    public final List<String[]> people = new ArrayList<String[]>();
    /**
     * Inserts are recorded in call order, and a row's position plus one is the ID that insert
     * returns.
     */
    public final List<ContentValues> added = new ArrayList<ContentValues>();

    /** Registers the contacts provider with the given name and number pairs. */
    public static FakeContacts install(String... nameAndNumber) {
        FakeContacts contacts = Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY).get();
        // Arguments are read two at a time, so they must come in name and number pairs; an odd
        // count reads past the end of the array and throws.
        for (int i = 0; i < nameAndNumber.length; i += 2) {
            contacts.people.add(new String[] {nameAndNumber[i], nameAndNumber[i + 1]});
        }
        return contacts;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The URI must equal CONTENT_URI exactly; any other URI, including a phone-data URI, falls
        // through to the number lookup below.
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (int i = 0; i < people.size(); i++) {
                // HAS_PHONE_NUMBER is always "1", so code that reads the contacts treats every
                // person as having one number.
                cursor.addRow(new Object[] {String.valueOf(i), people.get(i)[0], "1"});
            }
            return cursor;
        }
        MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
        // args[0] must be an ID from the contacts query above; for example, ID "1" returns
        // people.get(1)[1]. A missing or out-of-range argument throws.
        phones.addRow(new Object[] {people.get(Integer.parseInt(args[0]))[1]});
        return phones;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        added.add(values);
        // The ID returned is the new count, so the first insert gets ID 1 and the second gets ID
        // 2.
        return ContentUris.withAppendedId(uri, added.size());
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are given, and nothing is deleted or updated, so the methods below always
        // return 0.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
