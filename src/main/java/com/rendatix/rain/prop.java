/*
 * Shows the entries of R.xml.prop, stored under rain_set so the wallpaper reads the same file. A
 * click on gal opens a content picker for images. onActivityResult matches its answer by PICK_FON,
 * writes the URI to fon, and then asks the fon list entry to Update.
 */
package com.rendatix.rain;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

/**
 * Settings of the wallpaper, stored in the shared preferences "rain_set". The entry "gal" picks
 * an own background from the gallery: its content URI goes into "fon".
 */
public class prop extends PreferenceActivity {
	static final int PICK_FON = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource; otherwise the entries bind to the default
		// preferences file.
		getPreferenceManager().setSharedPreferencesName("rain_set");
		addPreferencesFromResource(R.xml.prop);
		findPreference("gal").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent in = new Intent(Intent.ACTION_GET_CONTENT);
				in.setType("image/*");
				startActivityForResult(in, PICK_FON);
				// true marks the click as handled.
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result leaves fon as it was.
		if (requestCode == PICK_FON && resultCode == RESULT_OK && data != null) {
			// commit writes synchronously, so the value is on disk before Update runs.
			getPreferenceManager().getSharedPreferences().edit()
					.putString("fon", data.getData().toString()).commit();
			((imList) findPreference("fon")).Update();
		}
	}
}
