package com.beltedex.custom.loopj.image;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.beltedex.custom.AppTestBase;
import com.beltedex.custom.control.AppGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmartImageViewTest extends AppTestBase {
	@Test
	public void showsTheImageOfAUrl() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SmartImageView view = new SmartImageView(activity);
		view.setImageUrl(AppGlobal.SERVER_IP + "image/design/1.png");
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(true, bitmap.getWidth() > 0);
	}
}
