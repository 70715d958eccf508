/*
 * Reads one contact's photo through the contacts provider so it can be fetched like any other
 * SmartImage. getBitmap blocks on the content resolver, and both a missing photo and any exception
 * come back as null.
 */
package com.beltedex.custom.loopj.image;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * 联系人头像：按联系人 id 从通讯录读取，没有头像时返回 null
 */
public class ContactImage implements SmartImage {
	private final long contactId;

	public ContactImage(long contactId) {
		this.contactId = contactId;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		try {
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
					context.getContentResolver(), uri);
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closing in finally releases the stream even when decoding throws; the outer
				// catch still turns that failure into null.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
