/*
 * Gives every app test one shared stub server and the helpers that drive screens under
 * Robolectric. A helper acts on a view, then waitFor idles the main looper until the expected
 * result shows up. open takes the intent the app just started and builds that screen from it.
 * Started intents are used up as they are opened, so a test must open screens in the order the app
 * starts them. Before each test the server and the app's global state are reset, so tests share no
 * data.
 */
package com.beltedex.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltedex.custom.control.AppGlobal;
import com.beltedex.custom.home.HomeActivity;
import com.beltedex.custom.main.MainActivity;
import com.galvedor.localphoto.AlbumActivity;
import com.galvedor.localphoto.CropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server, started once in this process; the
 * `server` property points the app at it before any app class is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Port 0 is passed to start, and the address actually used is read back through baseUrl.
	 */
	protected static final StubServer SERVER = StubServer.start(0);
	static {
		// This is set in the static initializer, so the property exists before any test touches an
		// app class.
		System.setProperty("server", SERVER.baseUrl());
	}

	@Before
	public void resetState() {
		SERVER.reset();
		AppGlobal.restart();
		AppGlobal.isDrawGb = false;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds: the app's network work runs on its own threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Each wait gets 15 seconds. The looper is idled before every check, so even a condition
		// that already holds lets queued UI work run once. The 20 ms sleep gives time to the app's
		// own threads.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	/** Waits for the app to start its next screen, checks which one it is and opens it as the system would. */
	protected static <T extends Activity> T open(Class<T> screen) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns. A screen can therefore be opened
		// only once, and a later open waits for a newer start.
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		// The screen is built from the app's own intent, so its extras reach it exactly as the app
		// sent them.
		return Robolectric.buildActivity(screen, next[0]).setup().get();
	}

	/** Starts the app from its launcher after its first launch, with this stored account (null: none, the guest). */
	protected static HomeActivity startApp(String user, String password) {
		// Marking an earlier launch makes the launcher skip the guide, so open can expect the home
		// screen directly.
		app().getSharedPreferences("oneLoad", 0).edit().putString("firstLoad", "1").commit();
		// With a null user nothing is written, and the app starts with no stored account.
		if (user != null)
			app().getSharedPreferences("userInfo", 0).edit().putString("uname", user).putString("pwd", password).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		return open(HomeActivity.class);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The row a list shows at a position (the adapter hands out the rows it built). */
	protected static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row on every call. The returned view is
		// not the one on screen, but clicks on it run the listeners the adapter attached.
		return list.getAdapter().getView(position, null, list);
	}

	protected static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a shown dialog holding a view of this id and returns it. */
	protected static Dialog waitForDialogWith(int id) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The first view under v showing exactly this text, or null. */
	protected static View withText(View v, String text) {
		return find(v, text, false);
	}

	/** Taps the shown clickable view showing exactly this text (buttons named only by android:onClick have no id). */
	protected static View tapText(View root, String text) {
		View v = find(root, text, true);
		assertNotNull("no button " + text, v);
		v.performClick();
		return v;
	}

	protected static View tapText(Activity a, String text) {
		return tapText(a.getWindow().getDecorView(), text);
	}

	private static View find(View v, String text, boolean clickable) {
		// Searches depth-first, checking a parent before its children, and the first match wins.
		// In clickable mode a view must be both clickable and shown; otherwise its visibility is
		// ignored.
		if (v instanceof TextView && (!clickable || v.isClickable() && v.isShown()) && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				View found = find(((ViewGroup) v).getChildAt(k), text, clickable);
				if (found != null) return found;
			}
		return null;
	}

	/** Waits for the list's rows and taps the one at this position. */
	protected static void tapItem(AdapterView<?> list, int position) {
		// The tapped row is built fresh, and its position is also passed as the item id.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Hands the finished screen's result to the screen that started it for result. */
	protected static void giveBack(Activity caller, Activity callee) {
		assertTrue(callee.isFinishing());
		// The callee's own intent identifies the request, so the caller receives the callee's
		// result code and data as the result of that start.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** The device's pictures as the album reads them: one photo. */
	public static class Pictures extends ContentProvider {
		/**
		 * Set by cropAPhoto before the provider is registered.
		 */
		static String path;

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Whatever the query asks, the cursor has one column and one row holding path, so the
			// album always sees exactly one picture.
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) { return null; }

		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String s, String[] a) { return 0; }

		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The album the caller opened lists the device's photo (a red 200x200 picture); the crop
	 * screen (abandoned once if asked, which leaves the album open) turns it if asked and saves;
	 * the crop goes back through the album to the caller, as the app hands it on.
	 */
	protected static void cropAPhoto(Activity caller, boolean abandonFirst, boolean turn) {
		File f = new File(app().getFilesDir(), "DCIM/Camera/photo.png");
		f.getParentFile().mkdirs();
		Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Pictures.path = f.getPath();
		// Registering under MediaStore's authority sends the album's media queries to Pictures.
		Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
		// The caller must already have started the album; open waits for that start.
		AlbumActivity album = open(AlbumActivity.class);
		// Tapping the first folder row fills the photo grid, whose first cell is the one photo.
		tapItem((AdapterView<?>) album.findViewById(R.id.lv_photofolder), 0);
		AdapterView<?> photos = (AdapterView<?>) album.findViewById(R.id.gv_photos);
		tapItem(photos, 0);
		CropActivity crop = open(CropActivity.class);
		if (abandonFirst) {
			crop.findViewById(R.id.crop_abandon).performClick();
			giveBack(album, crop);
			// The abandoned crop is handed back to the album, which must stay open so the photo
			// can be picked again.
			assertTrue(!album.isFinishing());
			tapItem(photos, 0);
			crop = open(CropActivity.class);
		}
		if (turn) {
			crop.findViewById(R.id.crop_roate).performClick();
			shadowOf(Looper.getMainLooper()).idle(); // the cropper lays out the turned photo
		}
		crop.findViewById(R.id.crop_save).performClick();
		// A saved crop finishes with result code 5. The album then passes the crop on to the
		// caller.
		assertEquals(5, shadowOf(crop).getResultCode());
		giveBack(album, crop);
		giveBack(caller, album);
	}
}
