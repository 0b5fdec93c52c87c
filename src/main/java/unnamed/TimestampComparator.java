/*
 * Orders EntryKey objects by the timestamp of the matching entry in an EntryCache's entries map,
 * looked up fresh on every comparison. Keys with no entry sort after all keys that have one, and
 * equal timestamps compare as 0.
 */
package unnamed;

import java.util.Comparator;

final class TimestampComparator
	implements Comparator
{
	/** Outer reference. */
	private final EntryCache	owner;
	
	TimestampComparator(final EntryCache owner) {
		this.owner = owner;
	}
	
	@Override
	public int compare(final Object object1, final Object object2) {
		int result;
		// Same reference compares as equal without any lookup, including two null arguments.
		if (object1 == object2) {
			result = 0;
		} else {
			final EntryKey key1 = (EntryKey) object1;
			final EntryKey key2 = (EntryKey) object2;
			
			final EntryCache.Entry value1 = (EntryCache.Entry) EntryCache.getEntries(this.owner).get(key1);
			final EntryCache.Entry value2 = (EntryCache.Entry) EntryCache.getEntries(this.owner).get(key2);
			if (value1 == null) {
				// A missing first entry returns 1 even when the second is also missing, so two
				// keys that are both absent each compare as greater than the other.
				result = 1;
			} else {
				if (value2 == null) {
					result = -1;
				} else {
					long diff = EntryCache.Entry.getTimestamp(value1) - EntryCache.Entry.getTimestamp(value2);
					// Only the sign of the long difference is used, not its value cast to int;
					// timestamps 1000 and 250 give a difference of 750 and a result of 1.
					result = (diff == 0) ? 0 : ((diff < 0) ? -1 : 1);
				}
			}
		}
		return result;
	}

}
