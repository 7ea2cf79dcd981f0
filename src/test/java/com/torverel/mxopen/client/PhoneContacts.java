/*
 * A content provider that answers contact lookups with one fixed contact and its phone number. A
 * query for the CONTACT URI returns a single row with the id "7" and a has-phone flag of "1". Any
 * other query returns a phone-number cursor whose one row appears only when the first selection
 * argument is "7". Inserts, updates, deletes and type lookups change nothing and return null or 0.
 */
package com.torverel.mxopen.client;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** The phone's contacts: one contact with one number, as the contacts app keeps them. */
public class PhoneContacts extends ContentProvider {
	static final String NUMBER = "135-0000 1111";
	static final Uri CONTACT = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Uri equality compares the whole URI, so a URI with an extra path segment or a query
		// string falls through to the phone-number branch.
		if (uri.equals(CONTACT)) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			c.addRow(new Object[] { "7", "1" });
			return c;
		}
		MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
		// Every query other than the contact one must pass at least one selection argument, since
		// args[0] is read directly. For args {"7"} the cursor holds NUMBER; for any other id it is
		// empty, as for a contact with no numbers.
		if ("7".equals(args[0])) {
			c.addRow(new Object[] { NUMBER });
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
