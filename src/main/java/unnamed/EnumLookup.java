package unnamed;

/**
 * Tools to find enum by associated int value.
 */
public final class EnumLookup
{
	/** Finds the enum constant of specified type whose {@code getInt()} equals specified value. */
	public static <T extends IntProvider> T findByInt(Class<T> enumClass, int value)
	{
		T[] all = enumClass.getEnumConstants();
		
		if (all != null)
		{
			for (T item : all)
			{
				if (item.getInt() == value)
				{
					return item;
				}
			}
		}
		
		return null;
	}
}
