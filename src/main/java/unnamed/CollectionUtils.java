/*
 * Converts primitive long arrays to boxed lists and finds a list position by reference identity
 * rather than by equals.
 */
package unnamed;

import java.util.ArrayList;

/** Collection manipulation utilities. */
public final class CollectionUtils
{
	private CollectionUtils() {}
	
	
	/**
	 * Null input yields null rather than an empty list; an empty array yields an empty list, and
	 * element order is kept.
	 */
	public static ArrayList<Long> toLongList(long[] src)
	{
		if (src == null)
		{
			return null;
		}
		else
		{
			ArrayList<Long> list = new ArrayList<>();
	
			for (long i : src) {
				list.add(Long.valueOf(i));
			}
			
			return list;
		}
	}


	@SuppressWarnings("SuspiciousMethodCalls")
	public static <T> int indexOfIdentity(ArrayList<T> container, T item) 
	{
		// Compares with ==, so an equal but distinct object is not found: a second new String("a")
		// returns -1.
		for (int i = 0; i < container.size(); ++i) 
		{
			if (item == container.get(i)) 
			{
				return i;
			}	
		}
		
		return -1;
	}
}
