/*
 * Walks the app's first launch as a user would and records it: every screen that opens has its
 * visible texts printed on one line and its window drawn to a PNG. The launcher comes from the
 * manifest's launch intent, and each later screen from the intent the current one started. The
 * guide is reached from the launcher, and its start button is tapped only after the pager has
 * jumped to its last page.
 */
package com.beltedex.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test suite): starts the stub server, runs the app
 * from its launcher activity as the manifest names it, prints each screen that opens and saves a
 * picture of it under target/. On the first launch that is the guide; its last page's button then
 * opens the home tabs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
	@Test
	public void start() throws Exception {
		System.out.println("stub server: " + SERVER.baseUrl());
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The class comes from the intent's component, so the run follows whichever activity the
		// manifest marks for launch.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		show(Robolectric.buildActivity(launcher, launch).setup().get(), "target/launch.png");
		// nextScreen only peeks at the started intent, so open can still take that same intent,
		// and its class check passes.
		Activity guide = open(Class.forName(nextScreen()).asSubclass(Activity.class));
		show(guide, "target/start.png");
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
		// Jumping to the last page makes the pager build that page; waitFor then idles the looper
		// until its button text exists.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		waitFor(() -> withText(pages, "开始体验") != null);
		tapText(guide, "开始体验");
		Activity home = open(Class.forName(nextScreen()).asSubclass(Activity.class));
		// The pause gives the home tabs' network threads time to answer. The always-true wait then
		// idles the main looper once, so their posted results are laid out before the picture is
		// taken.
		Thread.sleep(1500);
		waitFor(() -> true);
		show(home, "target/home.png");
	}

	private static String nextScreen() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity()) != null);
		return next[0].getComponent().getClassName();
	}

	private static void show(Activity screen, String png) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("screen: " + screen.getClass().getName() + " | " + texts + " -> " + png);
		// The bitmap takes the decor view's laid-out size, so the screen must already be set up; a
		// zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collectTexts(View v, StringBuilder texts) {
		// A hidden view is skipped along with its whole subtree, so only texts a user could see
		// are printed. Each text is followed by " | ", with its line breaks flattened.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append(((TextView) v).getText().toString().replace('\n', ' ')).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
	}
}
