/*
 * Maps an RGB color to a section icon drawable. It turns the three channels into a decimal string
 * key and looks that key up in a fixed table. When the color has no entry, it falls back to the
 * blue icon.
 */
package unnamed;

import com.gallevia.mobilenoter.R;

import java.util.HashMap;
import java.util.Map;

public final class ColorSectionIcons {

	private final Map<String, Integer> iconsByColor = buildIconMap();

	
	public int getIcon(ColorKey c)
	{
		// The key is the three channel values written in decimal with no separator, e.g. red 10,
		// green 20, blue 30 gives "102030".
		Integer p = iconsByColor.get(String.valueOf(c.red) + 
				String.valueOf(c.green) + String.valueOf(c.blue));

		// Colors outside the table fall back to the entry for section_01_blue, so a table miss
		// does not produce null.
		return p != null ? p : iconsByColor.get("138168228");
	}

	
	private static HashMap<String, Integer> buildIconMap()
	{
		HashMap<String, Integer> m = new HashMap<String, Integer>();

		m.put("149149170", R.drawable.section_16_silver);
		m.put("138168228", R.drawable.section_01_blue);
		m.put("255216105", R.drawable.section_02_yellow);
		m.put("183201151", R.drawable.section_03_green);
		m.put("238149151", R.drawable.section_04_red);
		m.put("180158222", R.drawable.section_05_purple);
		m.put("145186174", R.drawable.section_06_cyan);
		m.put("246176120", R.drawable.section_07_orange);
		m.put("213164187", R.drawable.section_08_magenta);
		m.put("155187210", R.drawable.section_09_bluemist);
		m.put("171156183", R.drawable.section_10_purplemist);
		m.put("232209153", R.drawable.section_11_tan);
		m.put("245249111", R.drawable.section_12_lemon);
		m.put("173231146", R.drawable.section_13_apple);
		m.put("77188202", R.drawable.section_14_teal);
		m.put("186117117", R.drawable.section_15_redchalk);

		return m;
	}
}
