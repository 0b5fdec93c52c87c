package unnamed;

/**
 * Collection of colors compiled as a handy reference point. 
 */
public final class ColorPalette
{
	/**
	 * Each value joins three decimal channels with no separator, so a channel under 100 shortens
	 * the string, as "77188202" shows.
	 */
	private static String
	
	color1 = "149149170",
	color2 = "138168228",
	color6 = "180158222",
	color10 = "155187210",
	color11 = "171156183",
		
	color3 = "255216105",
	color4 = "183201151",
	color5 = "238149151",
	color7 = "145186174",
	color8 = "246176120",
	color9 = "213164187",
	color12 = "232209153", // Default color for Quick Start Guide sections
	color13 = "245249111",
	color14 = "173231146",
		
	color15 = "77188202",
	color16 = "186117117";

	/**
	 * Only static values, so no instances are made.
	 */
	private ColorPalette()
	{
	}
}
