/*
 * Turns a picked contact row into one cleaned phone number by querying that contact's phone rows
 * through the app's ContentResolver.
 */
package com.bravitor.c01.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.bravitor.c01.application.BaseApplication;

/**
 * Reads a picked contact's phone number.
 */
public class ContactUtils {

    /**
     * cursor: the picked contact (ContactsContract.Contacts row). Its first number, digits and a
     * leading + only, or null when it has none.
     */
    public static String getPhoneNumber(Cursor cursor) {
        // The cursor must already sit on the picked row; it is not moved here.
        if (cursor == null || cursor.isAfterLast()) {
            return null;
        }
        int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        if (hasPhone <= 0) {
            return null;
        }
        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        ContentResolver resolver = BaseApplication.getApplication().getContentResolver();
        Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
        String number = null;
        if (phones != null) {
            // Only the first phone row is read when a contact has several.
            if (phones.moveToFirst()) {
                number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            // Closed whenever the query returned a cursor, whether a row was found or not.
            phones.close();
        }
        // Keeps only digits and +, e.g. "(012) 345-67" gives "01234567".
        return number == null ? null : number.replaceAll("[^0-9+]", "");
    }
}
