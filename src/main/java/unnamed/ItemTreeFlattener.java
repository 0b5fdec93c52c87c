/*
 * Walks a notebook tree depth-first and returns every group, section and entry in display order,
 * writing each item's depth, list index and aggregate counts back onto the items as it goes.
 * flatten starts at the notebook with a negative depth so the notebook itself is left out,
 * flattenGroup recurses through sections and child groups, and flattenSection emits a section
 * followed by its pages. Counts of child groups are read only after their own recursion has set
 * them.
 */
package unnamed;

import java.util.ArrayList;

/**
 * <code>ItemTreeFlattener</code> turns a tree of section groups,
 * sections and entries into a linear list.
 * 
 */
public final class ItemTreeFlattener
{
    /**
     * Marks the root level, which flattenGroup omits from the list; its direct sections and child
     * groups then land at depth 0.
     */
    private static int NO_DEPTH = -1;
    private final ColorSectionIcons colorMapper;

    /**
     * Creates a new <code>ItemTreeFlattener</code> instance.
     * 
     * @param colorMapper
     *            a <code>ColorSectionIcons</code> value used to
     *            provide icons for <code>FeedSection</code> color
     *            values. This parameter can be null in which case icon
     *            associations are not made.
     */
    public ItemTreeFlattener(ColorSectionIcons colorMapper)
    {
        this.colorMapper = colorMapper;
    }

    /**
     * Converts a single <code>FeedSection</code> instance into a list
     * of flattened list items.
     * 
     * <p>
     * The specified section is added first, followed by its entries.
     * Entries are placed one level deeper than the section, and
     * selected entries one level further.
     * </p>
     * 
     * @param s
     *            a <code>FeedSection</code> value to convert to a list.
     * @param depth
     *            an <code>int</code> value giving the depth of the
     *            section.
     * @return an <code>ArrayList</code> value containing the items in
     *         the specified section.
     */
    private ArrayList<FeedItem> flattenSection(FeedSection s, int depth)
    {
        ArrayList<FeedItem> sectionItems = new ArrayList<FeedItem>();
        s.setDepth(depth);

        ColorKey colorKey = s.getColor();

        if (colorKey == null)
        {
            // Sections without a color get this fallback before the icon lookup, so the mapper
            // never receives null.
            colorKey = new ColorKey(0x8a, 0xa8, 0xe4);
        }

        if (colorMapper != null)
        {
            s.setIconId(colorMapper.getIcon(colorKey));
        }

        // A section holds no sections, and its entry count is its page count.
        s.setTotalSectionCount(0);
        s.setTotalEntryCount(s.getPageCount());
        sectionItems.add(s);

        for (FeedEntry fe : s.getPages())
        {
            // For a section at depth 1, ordinary entries get depth 2 and selected ones depth 3.
            fe.setDepth(depth + 1 + (fe.isSelected() ? 1 : 0));
            sectionItems.add(fe);
        }
        return sectionItems;
    }

    /**
     * Converts a <code>SectionGroup</code> instance into a list of
     * flattened list items and stores the total section and entry
     * counts on the group.
     * 
     * @param n
     *            a <code>SectionGroup</code> value converted to a
     *            list.
     * @param depth
     *            an <code>int</code> value giving the depth of the
     *            group. A negative depth leaves the group itself out
     *            of the list.
     * @return an <code>ArrayList</code> value containing the items in
     *         the specified group.
     */
    private ArrayList<FeedItem> flattenGroup(SectionGroup n, int depth)
    {
        ArrayList<FeedItem> sectionGroupItems = new ArrayList<FeedItem>();

        if (depth >= 0)
        {
            n.setDepth(depth);
            sectionGroupItems.add(n);
        }

        // Starts with the direct sections and adds each child group's total, so nested sections
        // count but groups themselves do not: two sections plus a child group holding one gives 3.
        int sectionCount = n.getSectionCount();
        int totalUnreadCount = 0;

        for (FeedSection section : n.getSections())
        {
            sectionGroupItems.addAll(flattenSection(section, depth + 1));
            totalUnreadCount += section.getTotalEntryCount();
        }

        for (SectionGroup g : n.getChildGroups())
        {
            // The recursive call must run before its totals are read, since it is what sets them.
            sectionGroupItems.addAll(flattenGroup(g, depth + 1));
            sectionCount += g.getTotalSectionCount();
            totalUnreadCount += g.getTotalEntryCount();
        }

        n.setTotalEntryCount(totalUnreadCount);
        n.setTotalSectionCount(sectionCount);
        return sectionGroupItems;
    }

    /**
     * Converts a <code>Notebook</code> instance into a list of
     * flattened list items.
     * 
     * @param n
     *            a <code>Notebook</code> value converted to a list.
     *            This parameter can be null in which case an empty list
     *            is returned.
     * @return an <code>ArrayList</code> value containing the items in
     *         the specified group.
     */
    public final ArrayList<FeedItem> flatten(Notebook n)
    {
        if (n == null)
        {
            return new ArrayList<FeedItem>();
        }

        ArrayList<FeedItem> flattenedItems = new ArrayList<FeedItem>();
        // Notebook is passed as a SectionGroup, so the notebook's own totals are set here too.
        flattenedItems.addAll(flattenGroup(n, NO_DEPTH));

        // Indexes are assigned only after the whole list is built, so each item's index equals its
        // position.
        for (int index = 0; index < flattenedItems.size(); ++index)
        {
            FeedItem currentItem = flattenedItems.get(index);
            currentItem.setIndex(index);
        }

        return flattenedItems;
    }

    /**
     * Collects the identifiers of the <code>FeedEntry</code> items in
     * the list.
     * 
     * @param fis
     *            an <code>ArrayList</code> value consisting of feed
     *            items to process.
     * @return an <code>ArrayList</code> value consisting of long
     *         values.
     */
    public static ArrayList<Long> collectIds(ArrayList<FeedItem> fis)
    {
        ArrayList<Long> entryIds = new ArrayList<Long>();

        for (FeedItem fi : fis)
        {
            // Groups and sections are skipped; ids keep list order.
            if (fi instanceof FeedEntry)
            {
                entryIds.add(fi.getId());
            }
        }

        return entryIds;
    }

}
