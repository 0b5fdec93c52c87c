/*
 * Groups PageSummary items by the name of their section. A map finds a group by name, and a list
 * keeps the groups in the order they were created. addToGroup creates a group the first time its
 * name appears and appends to it after that; sortGroups reorders only the list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Index of tags, grouped by the name of their section.
 */
public final class TagIndex {
	/**
	 * Items stay in insertion order; groups are only created by the enclosing index.
	 */
	public final class TagGroup {
		private TagIndex owner = TagIndex.this;

		private ArrayList<PageSummary> tags = new ArrayList();
		private String name;

		public final PageSummary getTag(int index) {

			return this.tags.get(index);
		}

		public final int getTagCount () {
			return this.tags.size();
		}

		TagGroup(String name) {
			this.name = name;
		}

		public final String getName() {
			return this.name;
		}
	}

	/**
	 * Both collections hold the same TagGroup objects; the map serves lookup and the list serves
	 * indexed access.
	 */
	private HashMap<String, TagGroup> groupsByName = new HashMap();
	private ArrayList<TagGroup> groups = new ArrayList();

	/**
	 * Initializes this tag index.
	 */
	public TagIndex() {}

	/**
	 * The tag and its section type are checked by Preconditions before grouping.
	 */
	public final void addTag(PageSummary tag) {
		Preconditions.checkNotNull(tag, "tag is null");
		Section section = tag.getType();

		Preconditions.checkNotNull(section, "tag's type is null");
		String sectionName = section.getName();
		addToGroup(tag, sectionName);
	}

	public final void addToGroup(PageSummary tag, String sectionName) {
		TagGroup tagGroup = groupsByName.get(sectionName);

		if (tagGroup == null) {
			tagGroup = new TagGroup(sectionName);
			groupsByName.put(sectionName, tagGroup);
			groups.add(tagGroup);
		}

		tagGroup.tags.add(tag);
	}

	public final int getGroupCount() {
		return groups.size();
	}

	public final TagIndex.TagGroup getGroup(int indexOfGroup) {

		return groups.get(indexOfGroup);
	}

	public final void sortGroups()
	{
		Comparator sectionSorter;

		// A null group is treated as having the name "", so it sorts first.
		sectionSorter = new Comparator() {
			public final int compare(Object object1, Object object2) {
				TagGroup g1 = (TagGroup) object1;
				TagGroup g2 = (TagGroup) object2;
				String s1 = (g1 != null) ? g1.getName() : "";
				String s2 = (g2 != null) ? g2.getName() : "";

				return s1.compareTo(s2);
			}
		};
		// Sorting leaves the map untouched; groups created after a sort are appended at the end of
		// the list until the next sort.
		Collections.sort(groups, sectionSorter);
	}
}
