/*
 * Robolectric tests of the settings screen prop, with GpuStub and PictureStub. They cover the
 * defaults written on first start, the image list dialogs, the seek bar, and picking your own
 * background through the content provider GalleryStub. The helpers find a row by its key in the
 * list adapter, then click it or bind its view; checks on a shown image read the row's views. A
 * picture is identified by the raw resource id its drawable was made from.
 */
package com.rendatix.rain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GpuStub.class, PictureStub.class })
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("rain_set", Context.MODE_PRIVATE);

	// 0 when no raw resource has that name, so a wrong expected name fails the comparison.
	private int raw(String name) {
		return app.getResources().getIdentifier(name, "raw", app.getPackageName());
	}

	private static int image(ImageView view) {
		// Robolectric keeps the resource id a drawable came from; comparing ids checks which
		// picture is shown.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private int shownImage(imList list) throws Exception {
		// imageP is the row's image view, read by reflection.
		return image((ImageView) PreviewTest.field(list, "imageP"));
	}

	private static int position(prop a, String key) {
		ListAdapter rows = a.getListView().getAdapter();
		int i = 0;
		// Adapter items are the Preference objects themselves and are compared by identity.
		while (rows.getItem(i) != a.findPreference(key))
			i++;
		return i;
	}

	/** Taps the settings row of key, as a finger does. */
	private static void tap(prop a, String key) {
		a.getListView().performItemClick(null, position(a, key), 0);
	}

	/** Binds the row of key, as the list does when it scrolls into sight. */
	private static void bind(prop a, String key) {
		a.getListView().getAdapter().getView(position(a, key), null, a.getListView());
	}

	@Test
	public void everySettingStartsAtItsDefault() throws Exception {
		// Each getter's fallback is the opposite of the expected value, so a key missing after the
		// first start fails.
		prop a = Robolectric.buildActivity(prop.class).setup().get();
		assertEquals("3", prefs.getString("fon", null));
		assertEquals("1", prefs.getString("efw", null));
		assertEquals("1", prefs.getString("eff", null));
		assertTrue(prefs.getBoolean("kapnap", false));
		assertTrue(prefs.getBoolean("shake", false));
		assertFalse(prefs.getBoolean("clean", true));
		assertNotNull(a.findPreference("speed"));
		assertNotNull(a.findPreference("gal"));
		String[] keys = { "fon", "efw", "eff" };
		String[] summaries = { "Slate grey", "Clear", "Plain" };
		String[] images = { "tfon3", "efw1", "eff1" };
		for (int i = 0; i < 3; i++) {
			imList list = (imList) a.findPreference(keys[i]);
			bind(a, keys[i]);
			assertEquals(summaries[i], list.getSummary());
			assertEquals(raw(images[i]), shownImage(list));
		}
	}

	@Test
	public void imageListShowsEachEntryWithItsImageAndStoresAPickAtOnce() throws Exception {
		// efw is set to 2 first, so only the second dialog row should be checked.
		prefs.edit().putString("efw", "2").commit();
		prop a = Robolectric.buildActivity(prop.class).setup().get();
		tap(a, "efw");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter rows = dialog.getListView().getAdapter();
		// Ten water entries; each row shows its name from listWater, a check mark, and the picture
		// efwN for entry N.
		assertEquals(10, rows.getCount());
		for (int i = 0; i < 10; i++) {
			View row = rows.getView(i, null, dialog.getListView());
			CheckedTextView text = row.findViewById(android.R.id.text1);
			assertEquals(app.getResources().getStringArray(R.array.listWater)[i], text.getText().toString());
			assertEquals(i == 1, text.isChecked());
			assertEquals(raw("efw" + (i + 1)), image(row.findViewById(android.R.id.icon)));
		}
		// Clicking the fourth row stores 4 at once, with no OK button, and the entry then shows
		// Blue water and efw4.
		shadowOf(dialog).clickOnItem(3);
		imList list = (imList) a.findPreference("efw");
		assertEquals("4", prefs.getString("efw", null));
		assertEquals("Blue water", list.getSummary());
		assertEquals(raw("efw4"), shownImage(list));
		// A row bound again, as the list recycles it, keeps one image.
		ViewGroup row = (ViewGroup) list.getView(null, a.getListView());
		int children = row.getChildCount();
		// Passing the row back as convertView must not add a second image.
		list.getView(row, a.getListView());
		assertEquals(children, row.getChildCount());

		// A stored value that is no entry shows the defaults.
		prefs.edit().putString("fon", "content://gallery/pic.png").commit();
		// A new screen is built so the list reads the changed value.
		list = (imList) Robolectric.buildActivity(prop.class).setup().get().findPreference("fon");
		assertEquals(app.getString(R.string.pref_svojfon), list.getSummary());
		assertEquals(raw("gal"), shownImage(list));
	}

	@Test
	public void seekBarMovesTheLabelAndStoresMinPlusProgressOnRelease() {
		prop a = Robolectric.buildActivity(prop.class).setup().get();
		SeekBarPreference speed = (SeekBarPreference) a.findPreference("speed");
		// With no convertView the row is built fresh, as the list would build it.
		ViewGroup view = (ViewGroup) speed.getView(null, a.getListView());
		assertEquals("Rain strength", ((TextView) view.findViewById(R.id.title)).getText().toString());
		assertEquals("How many drops fall", ((TextView) view.findViewById(R.id.opisanie)).getText().toString());
		TextView value = view.findViewById(R.id.value);
		// With no speed stored, the label starts at 6.
		assertEquals("6", value.getText().toString());
		SeekBar bar = view.findViewById(R.id.seekBar);
		// Progress 9 shows 1 + 9 = 10, and nothing is stored while dragging.
		bar.setProgress(9);
		assertEquals("10", value.getText().toString());
		assertFalse(prefs.contains("speed"));
		// Releasing the thumb stores the shown value as an int.
		speed.onStopTrackingTouch(bar);
		assertEquals(10, prefs.getInt("speed", 0));
	}

	@Test
	public void ownBackgroundFromTheGalleryIsShownAndDrawn() throws Exception {
		Robolectric.setupContentProvider(GalleryStub.class, "gallery");
		// fon2 is copied into the cache dir as pic.png, for GalleryStub to serve under the URI
		// used below.
		try (InputStream picture = app.getResources().openRawResource(raw("fon2"))) {
			Files.copy(picture, new File(app.getCacheDir(), "pic.png").toPath());
		}
		// The engine exists before the pick so it can see the change to fon.
		rapaper.MyraEngine engine = (rapaper.MyraEngine) Robolectric.setupService(rapaper.class).onCreateEngine();
		prop a = Robolectric.buildActivity(prop.class).setup().get();
		tap(a, "gal");
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// The picker's answer, as if the gallery returned pic.png.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/pic.png")));

		assertEquals("content://gallery/pic.png", prefs.getString("fon", null));
		imList fon = (imList) a.findPreference("fon");
		assertEquals(app.getString(R.string.pref_svojfon), fon.getSummary());
		assertEquals(raw("gal"), shownImage(fon));
		// Storing fon marks both the engine and its renderer for a rebuild.
		assertTrue(engine.settingsChanged && engine.renderer.reset);
		// fon2, 1200x800, fitted to 1280 rows: 2.67 screens wide (fon1 would give 2.37).
		assertEquals(1200f / 720f * 1280f / 800f, RenderTest.built(app, new Shake(app), 720, 1280).scaleF, 1e-5f);
	}
}
