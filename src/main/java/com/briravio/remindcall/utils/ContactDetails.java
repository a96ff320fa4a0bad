package com.briravio.remindcall.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Looks a phone number up in the device contacts.
 */
public class ContactDetails {

    /**
     * The display name of the contact that holds the number, or null when none does.
     */
    public String getContactName(Context context, String number) {
        return lookUp(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    /**
     * The photo of the contact that holds the number, or null when there is no such contact or it
     * has no photo.
     */
    public InputStream getContactPhoto(Context context, String number) {
        String contactId = lookUp(context, number, ContactsContract.PhoneLookup._ID);
        if (contactId == null) {
            return null;
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
    }

    private String lookUp(Context context, String number, String column) {
        if (number == null || number.length() == 0) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
