/*
 * Picks a notebook icon drawable for a color by turning its red, green and blue components into a
 * string key and looking it up in a table built once per instance, with the blue icon as the
 * fallback.
 */
package unnamed;

import com.gallevia.mobilenoter.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps notebook colors to notebook icon drawables.
 */
public final class NotebookColorMap {

    private final Map<String, Integer> colorDrawables;

    public NotebookColorMap() {
        colorDrawables = createColorDrawableMap();
    }

    public final int getDrawableFor(ColorKey c) {
        // Components are joined as decimal digits with no separator: red 138, green 168, blue 228
        // gives "138168228". A null color throws NullPointerException here.
        String key = c.red + "" + c.green + "" + c.blue;
        Integer value = colorDrawables.get(key);
        // Colors missing from the table get the blue icon instead of an error.
        return value == null ? R.drawable.i_notebooks_01_blue : value
                .intValue();
    }

    private static HashMap<String, Integer> createColorDrawableMap() {
        // Keys must follow the same joined format as getDrawableFor, or they are never matched.
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("149149170",
                R.drawable.i_notebooks_16_silver);
        map.put("138168228",
                R.drawable.i_notebooks_01_blue);
        map.put("255216105",
                R.drawable.i_notebooks_02_yellow);
        map.put("183201151",
                R.drawable.i_notebooks_03_green);
        map
                .put("238149151",
                        R.drawable.i_notebooks_04_red);
        map.put("180158222",
                R.drawable.i_notebooks_05_purple);
        map.put("145186174",
                R.drawable.i_notebooks_06_cyan);
        map.put("246176120",
                R.drawable.i_notebooks_07_orange);
        map.put("213164187",
                R.drawable.i_notebooks_08_magenta);
        map.put("155187210",
                R.drawable.i_notebooks_09_bluemist);
        map.put("171156183",
                R.drawable.i_notebooks_10_purplemist);
        map.put("232209153",
                R.drawable.i_notebooks_11_tan);
        map.put("245249111",
                R.drawable.i_notebooks_12_lemon);
        map.put("173231146",
                R.drawable.i_notebooks_13_apple);
        map.put("77188202",
                R.drawable.i_notebooks_14_teal);
        map.put("186117117",
                R.drawable.i_notebooks_15_redchalk);

        return map;
    }
}
