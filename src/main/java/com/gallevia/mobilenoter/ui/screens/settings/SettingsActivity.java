/*
 * Builds the settings screen from its XML resource and adds two change listeners. The LAN server
 * key is edited as text but stored as an int, so on opening the stored int is shown as text, and
 * each accepted entry is parsed and written back as an int. The audio quality preference takes
 * only values that AudioQualities.isSupported accepts and shows a long toast for any other. A
 * listener that returns false keeps the old value.
 */
package com.gallevia.mobilenoter.ui.screens.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.gallevia.mobilenoter.R;

import unnamed.AudioQualities;

/**
 * The settings screen: the preferences of xml/screen_settings under the keys SyncSettings,
 * AudioQualities and DatabaseInitTask read.
 */
public final class SettingsActivity extends PreferenceActivity {

	private static final String LAN_SERVER_KEY_KEY = "mobilenoter.settings.sync.lan.server.key";

	private static final String AUDIO_QUALITY_KEY = "mobilenoter.settings.editing.audio.quality";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.screen_settings);

		// SyncSettings reads the host key with getInt, so it is kept as an int by hand; a value
		// that is not a number is refused.
		final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		// The cast relies on the XML declaring this key as an EditTextPreference.
		EditTextPreference key = (EditTextPreference) findPreference(LAN_SERVER_KEY_KEY);
		// With no stored key the field keeps what the XML gives it, because getInt would only
		// return the default 0.
		if (prefs.contains(LAN_SERVER_KEY_KEY)) {
			key.setText(String.valueOf(prefs.getInt(LAN_SERVER_KEY_KEY, 0)));
		}
		key.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int value;
				try {
					// Surrounding spaces are dropped first, so " 42 " gives 42; "abc" or an empty
					// entry throws and is refused.
					value = Integer.parseInt(((String) newValue).trim());
				} catch (NumberFormatException e) {
					return false;
				}
				// commit() writes synchronously, so the int is saved before the listener returns.
				prefs.edit().putInt(LAN_SERVER_KEY_KEY, value).commit();
				return true;
			}
		});

		// A quality the microphone cannot record at is not taken.
		findPreference(AUDIO_QUALITY_KEY).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (AudioQualities.isSupported((String) newValue)) {
					return true;
				}
				Toast.makeText(SettingsActivity.this, R.string.screen_settings_audio_quality_not_supported_message,
						Toast.LENGTH_LONG).show();
				return false;
			}
		});
	}
}
