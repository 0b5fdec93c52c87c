/*
 * Holds a group's direct sections and child groups as two lists, with null additions rejected. The
 * getters hand out the lists themselves, which ItemTreeFlattener walks recursively, so the
 * structure must stay a tree without cycles.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Represents a section group holding sections and child groups.
 * 
 */
public class SectionGroup extends FeedItem
{
    /**
     * Both lists are created once and never replaced, so references from the getters stay valid.
     */
    private final ArrayList<FeedSection> sections;
    private final ArrayList<SectionGroup> childGroups;

    /**
     * Creates a new, empty <code>SectionGroup</code> instance.
     */
    public SectionGroup()
    {
        sections = new ArrayList<FeedSection>();
        childGroups = new ArrayList<SectionGroup>();
    }

    /**
     * Creates a new <code>SectionGroup</code> instance with the
     * specified name.
     * 
     * @param title
     *            a <code>String</code> value naming the group.
     */
    private SectionGroup(String title)
    {
        // Chains to the no-argument constructor so the lists exist before the name is set.
        this();
        setName(title);
    }

    /**
     * Returns the live list; adding through it bypasses the null check in addSection.
     */
    public final ArrayList<FeedSection> getSections()
    {
        return sections;
    }

    public final ArrayList<SectionGroup> getChildGroups()
    {
        return childGroups;
    }

    /**
     * Adds another section group as a child of this group.
     * 
     * @param childGroup
     *            a <code>SectionGroup</code> value that is added as a
     *            direct child of this group.
     */
    public final void addChildGroup(SectionGroup childGroup)
    {
        if (childGroup == null)
        {
            throw new IllegalArgumentException("childGroup is null");
        }

        // Duplicates are accepted, so a group added twice is flattened twice.
        childGroups.add(childGroup);
    }

    private int countChildGroups()
    {
        return childGroups.size();
    }

    /**
     * Get the number of sections contained in this object.
     * 
     * @return the number of sections directly in this group.
     */
    public final int getSectionCount()
    {
        // Counts only direct sections; totals across child groups are set by ItemTreeFlattener.
        return sections.size();
    }

    /**
     * Gets the section located at the specified index.
     * 
     * @param key
     *            an <code>int</code> index of a section in this group.
     * @return the section with given index. Throws an
     *         <code>IndexOutOfBoundsException</code> exception if the
     *         index exceeds the bounds of the list.
     */
    private FeedSection getSection(int key)
    {
        // Valid keys run from 0 to getSectionCount() - 1.
        return sections.get(key);
    }

    /**
     * Gets the child section group located at the specified index.
     * 
     * @param key
     *            an <code>int</code> index of a child group of this
     *            group.
     * @return the section group with given index. Throws an
     *         <code>IndexOutOfBoundsException</code> exception if the
     *         index exceeds the bounds of the list.
     */
    private SectionGroup getChildGroup(int key)
    {
        return childGroups.get(key);
    }

    /**
     * Adds a new section to this group.
     * 
     * @param section
     *            a <code>FeedSection</code> value that is added to
     *            this group.
     */
    public final void addSection(FeedSection section)
    {
        if (section == null)
        {
            throw new IllegalArgumentException("section is null");
        }

        // Sections keep insertion order, which is the order they are flattened in.
        sections.add(section);
    }
}
