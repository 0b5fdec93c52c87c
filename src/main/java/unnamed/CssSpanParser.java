/*
 * Converts an inline CSS style string into Android text spans, and can also parse color and
 * point-size values on their own. parseSpans splits the string into alternating name and value
 * tokens. For each recognized property it reads the value with parseColor, parseFontSize or
 * unquote, then adds the matching span. A font size seen earlier in the string is remembered, so a
 * later color also gets a text appearance span of that size.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Contains helper functions to parse CSS-based styles.
 */
public final class CssSpanParser {

	@SuppressWarnings({"boxing"})
	private static HashMap<String, Integer> COLOR_NAMES = buildColorNameMap();

	
	/**
	 * Parses the style attribute of an html element, returning the corresponding spans.
	 *
	 * @param styleAttrString
	 * @return list of spans
	 */
	public static ArrayList<Object> parseSpans(String styleAttrString, int scaleRatio) {
		
		ArrayList<Object> spans = new ArrayList<Object>();
	
		if (styleAttrString == null || styleAttrString.length() == 0)
			return spans;
	
		// Whitespace characters become spaces, then splitting on colon or semicolon makes names
		// and values alternate: "font-weight: bold;color:red" gives "font-weight", " bold",
		// "color", "red".
		String[] styles = styleAttrString.replaceAll("\\s", " ").split(":|;");
	
		// Pixel size from the latest parsed font-size, or -1 while none has been seen; the color
		// branch reads it.
		int fontSize = -1;
	
		for (int i = 0; i < styles.length; i++) {
			
			String styleName = styles[i].trim();
	
			if ("font-weight".equals(styleName) && (i + 1 < styles.length))
			{
				// Values are trimmed before comparing, so " bold" with a leading space is matched.
				if ("bold".equals(styles[i + 1].trim())) {
					spans.add(new StyleSpan(Typeface.BOLD));
					// Skips the consumed value token. When a value is not recognized the index is
					// not advanced, so that value is examined next as a property name and normally
					// matches none.
					i++;
				}
			} 
			else if ("font-style".equals(styleName) && (i + 1 < styles.length)) 
			{
				if ("italic".equals(styles[i + 1].trim())) {
					spans.add(new StyleSpan(Typeface.ITALIC));
					i++;
				}
			} 
			else if ("text-decoration".equals(styleName) && (i + 1 < styles.length)) 
			{
				// The value may list several decorations separated by spaces or commas, e.g. "
				// underline line-through" adds both spans; the value is consumed even when no
				// token is known.
				StringTokenizer tok = new StringTokenizer(styles[i + 1], " ,", false);
	
				while (tok.hasMoreTokens()) {
					String token = tok.nextToken();
	
					if ("underline".equals(token)) 
					{
						spans.add(new UnderlineSpan());
					} 
					else if ("line-through".equals(token)) 
					{
						spans.add(new StrikethroughSpan());
					}
				}
	
				i++;
			} 
			else if ("color".equals(styleName) && (i + 1 < styles.length)) 
			{
				if (styles[i + 1] != null) 
				{
					Integer color = parseColor(styles[i + 1]);
					
					if (null != color) 
					{
						// Forces full opacity, since table colors carry no alpha byte: 0xFF0000
						// becomes 0xFFFF0000.
						spans.add(new ForegroundColorSpan(color | 0xFF000000));
	
						// Applies only when font-size came before color in the string; with the
						// order reversed no text appearance span is added.
						if (-1 != fontSize) {
							spans.add(new TextAppearanceSpan(null, 0, fontSize, null, null));
						}
	
						i++;
					}
				}
			} 
			else if ("background".equals(styleName) && (i + 1 < styles.length)) 
			{
				if (styles[i + 1] != null) 
				{
					Integer color = parseColor(styles[i + 1]);
					
					if (null != color) 
					{
						spans.add(new BackgroundColorSpan(color | 0xFF000000));
	
						i++;
					}
				}
			} 
			else if ("font-size".equals(styleName) && (i + 1 < styles.length)) 
			{
				int size = parseFontSize(styles[i + 1]);
				
				if (-1 != size) 
				{
					// Scales points to pixels at scaleRatio per 72 points, in float before
					// rounding: 12pt with a ratio of 144 gives 24.
					fontSize = Math.round((float) size * scaleRatio / 72);
					spans.add(new AbsoluteSizeSpan(fontSize));
					i++;
				}
			} 
			else if ("font-family".equals(styleName) && (i + 1 < styles.length)) 
			{
				if (styles[i + 1] != null) 
				{
					// Quotes are stripped only when the raw value starts and ends with the same
					// quote character.
					String fontName = unquote(styles[i+1]);
					spans.add(new TypefaceSpan(fontName));
					i++;
				}
			} 
			else if ("vertical-align".equals(styleName) && (i + 1 < styles.length)) 
			{
				if ("sub".equals(styles[i + 1].trim())) 
				{
					spans.add(new SubscriptSpan());
					i++;
				} 
				else if ("super".equals(styles[i + 1].trim())) 
				{
					spans.add(new SuperscriptSpan());
				}
			}
		}
		
		return spans;
	}
	

	@SuppressWarnings({"boxing"})
	private static HashMap<String, Integer> buildColorNameMap()
	{
		HashMap<String, Integer> m = new HashMap<String, Integer>();
		
		m.put("aqua", 0x00FFFF);
		m.put("black", 0x000000);
		m.put("blue", 0x0000FF);
		m.put("fuchsia", 0xFF00FF);
		m.put("green", 0x008000);
		m.put("grey", 0x808080);
		m.put("lime", 0x00FF00);
		m.put("maroon", 0x800000);
		m.put("navy", 0x000080);
		m.put("olive", 0x808000);
		m.put("purple", 0x800080);
		m.put("red", 0xFF0000);
		m.put("silver", 0xC0C0C0);
		m.put("teal", 0x008080);
		m.put("white", 0xFFFFFF);
		m.put("yellow", 0xFFFF00);
		
		return m;
	}



	/**
	 * Parses a string for a color value.
	 *
	 * @param colorStr
	 * @return color value, null if parsing fails.
	 */
	public static Integer parseColor(String colorStr) 
	{
		if (colorStr == null) return null;

		colorStr = colorStr.trim();

		if (colorStr.startsWith("rgb")) 
		{
			try 
			{
				// Drops the "rgb" prefix and splits on comma, space and parentheses, so "rgb(10,
				// 20, 30)" yields 10, 20 and 30. Fewer than three numbers throws
				// NoSuchElementException, which is caught and gives null.
				StringTokenizer tok = new StringTokenizer(colorStr.substring(3), ", ()", false);

				int red     = Integer.parseInt(tok.nextToken());
				int green   = Integer.parseInt(tok.nextToken());
				int blue    = Integer.parseInt(tok.nextToken());
				
				return Color.rgb(red, green, blue);
				
			} catch (NoSuchElementException | NumberFormatException e) 
			{
				// Do nothing
			}
		} else 
		{

			// Name lookup ignores case and runs before the platform parser.
			Integer c = COLOR_NAMES.get(colorStr.toLowerCase());
			if (c != null) return c;

			try 
			{
				return Color.parseColor(colorStr);
			} catch (IllegalArgumentException iae) 
			{
				try 
				{
					// Integer.decode reads "0x", "#" and leading-zero octal forms. For example,
					// "#FFF" is rejected by Color.parseColor, decodes to 0xFFF, and, being shorter
					// than 8 characters, becomes 0xFF000FFF. "0xFFFFFFFF" exceeds the int range,
					// throws NumberFormatException and gives null.
					int alphaRGB = (int) Integer.decode(colorStr);
					if (colorStr.length() < 8) {
						alphaRGB = 0xff << 24 | alphaRGB;		// Add missing alpha
					}
					return alphaRGB;
				} catch (NumberFormatException nfe) 
				{
					// Do nothing
				}
			}
		}
		return null;
	}

    public static int parseColorOrDefault(String colorStr, int defaultValue) {
        Integer result = parseColor(colorStr);

        // Null input and unparseable text both give defaultValue.
        return result == null ? defaultValue : result;
    }

	/**
	 * Parses a font-size.  We are supporting these units:
	 *
	 * pt - Points (default)
	 *
	 * The returned value is in points.
	 *
	 * @param fontSizeStr
	 * @return font-size in points, -1 if parsing fails.
	 */
	private static int parseFontSize(String fontSizeStr) 
	{
		if (fontSizeStr == null) return -1;

		fontSizeStr = fontSizeStr.trim();

		// Only a trailing "pt" is removed; other units such as "px" make the parse fail and return
		// -1.
		if (fontSizeStr.endsWith("pt")) fontSizeStr = fontSizeStr.substring(0, fontSizeStr.length() - 2);

		// Accepts a comma as the decimal separator: "10,5pt" becomes 10.5, then truncates to 10.
		fontSizeStr = fontSizeStr.replace(",", ".");

		try {
			return (int) Float.parseFloat(fontSizeStr);
		} catch (NumberFormatException e) {
			return -1;
		}
	}


	private static String unquote(String s) {
		// Strings of zero or one character are returned unchanged, so a lone quote stays.
		if (2 > s.length()) return s;

		if (('\'' == s.charAt(0) && ('\'' == s.charAt(s.length() - 1)))
				||
				(('"' == s.charAt(0) && ('"' == s.charAt(s.length() - 1)))))
			return s.substring(1, s.length() - 1);
		else
			return s;
	}
}
