/*
 * Chooses a working recording sample rate from three fixed rates, addressed by index and saved in
 * preferences as that index in text form. Each check builds an AudioRecorder at the indexed rate
 * and counts the INITIALIZING state as supported.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import unnamed.AudioRecorder.AudioState;

public final class AudioQualities {

	private static final String DEFAULT_QUALITY = "00";
	
	private static final String QUALITY_PREF_KEY = "mobilenoter.settings.editing.audio.quality";
	
	/**
	 * Quality values are indexes into this array, so only 0, 1 and 2 are valid; any other index
	 * makes create throw ArrayIndexOutOfBoundsException.
	 */
	private static final int[] SAMPLE_RATES = {
		11025, 22050, 44100
	};
	
	private AudioQualities() {}
	
	public static AudioRecorder fromSettings(Context context) {
		Preconditions.checkNotNull(context, "context is null");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String saved = prefs.getString(QUALITY_PREF_KEY, "0");
		
		int quality;
		try {
			quality = Integer.parseInt(saved);
		} catch (NumberFormatException e) {
			quality = Integer.parseInt(DEFAULT_QUALITY);
		}
		
		// With a saved index of 1 the loop tries 22050, then 44100, then stops when quality
		// reaches 3; the last recorder built is returned even if it never reached INITIALIZING.
		boolean found = false;
		
		AudioRecorder r = null;
		// Step to the next sample rate until a recorder reaches INITIALIZING
		do {
			r = create(quality);
			
			found = r.getState() == AudioState.INITIALIZING;
		} while (SAMPLE_RATES.length > ++quality & !found);
		
		return r;
	}
	
	public static boolean isSupported(String quality) {
		Preconditions.checkNotNull(quality, "quality is null");
		
		int q;
		try {
			q = Integer.parseInt(quality);
		} catch (NumberFormatException e) {
			return false;
		}
		
		AudioRecorder r = create(q);
		boolean supported = r.getState() == AudioState.INITIALIZING;
		r.release();
		
		return supported;
	}
	
	public static String findSupportedQuality() {
		// Because && skips ++i once a recorder initializes, i stays on the working index; if no
		// rate works, i reaches 3 and null is returned.
		int i = 0;
		AudioRecorder r;
		
		do {
			r = create(i);
		} while (r.getState() != AudioState.INITIALIZING && SAMPLE_RATES.length > ++i);
		
		r.release();
		
		if (SAMPLE_RATES.length > i) {
			return String.valueOf(i);
		}
		return null;
	}

	private static AudioRecorder create(int i) {
		return new AudioRecorder(SAMPLE_RATES[i]);
	}
	
}
