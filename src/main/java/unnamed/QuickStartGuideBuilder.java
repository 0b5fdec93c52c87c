package unnamed;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.gallevia.mobilenoter.sync.facade.SearchContentReader;
import com.gallevia.mobilenoter.sync.facade.TagSummaryParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Handles creating the quick start guide notebook and sections from the assets.
 */
public final class QuickStartGuideBuilder
{
	/**
	 * The base name for notebooks and sections created from the quick start
	 * guide.
	 */
	private static String 
		DEFAULT_GUIDE_NAME = "QuickStartQuide",
		VERSION_KEY = "mobilenoter.qsg.version";
	
	/**
	 * The quick start guide version.
	 */
	private static int VERSION = 2;
	
	/**
	 * The base asset URL of the pages in QSG.
	 */
	private static final String
		ASSET_BASE_URL = "file:///android_asset/qsg/",
		LOG_TAG = "MobileNoter.QSGCreator";
	
	/**
	 * The sub directories to copy from assets when generating a quick start
	 * guide page.
	 */
	private static final String [] PAGE_ASSET_DIRS =
	{
		"/Design",
		"/Image",
		"/Ink",
		"/Thumnail64", 
		""
	};
	
	/**
	 * The default color of the quick start guide notebook and sections.
	 */
	private static final ColorKey DEFAULT_SECTION_COLOR = 
		new ColorKey(0xe8, 0xd1, 0x99);
		
	/**
	 * Build the quick start guide notebook.
	 * @param db The database access object.
	 * @param assets The assets to read the definition from.
	 */
	public static void build(SQLiteDatabase db, AssetManager assets)
	{
		buildGuide(db, assets, false);
	}
	
	/**
	 * Build the quick start guide notebook.
	 * @param db The database access object.
	 * @param assets The assets to read the definition from.
	 * @param copyPageData Whether to copy the page data of the guide pages or not.
	 */
	public static void buildGuide(SQLiteDatabase db, AssetManager assets, boolean copyPageData)
	{
		// Every insert below runs inside one transaction; it is committed only when the whole
		// structure file has been read without an IOException or XmlPullParserException, so a
		// failure leaves no partial guide.
		final NotebookStore mgr = new NotebookStore(db);
		final TagDatabase tagDatabase = new TagDatabase(db);
		final TagSummaryParser tagParser = new TagSummaryParser();
		mgr.beginTransaction();
		try
		{
			final Notebook guide;
			final FeedSection section;
			// One timestamp is shared by the notebook and all of its sections, so they all carry
			// the same modified date.
			final Date date = new Date();
			{
				final Notebook tmp = new Notebook();
				tmp.setName("Quick Start Guide");
				tmp.setColor(DEFAULT_SECTION_COLOR);
				tmp.setModifiedDate(date);
				tmp.setExternalUid(DEFAULT_GUIDE_NAME);
				// The notebook must be inserted before any section, because each section is
				// inserted with the guide as its parent.
				mgr.insertNotebook(tmp);
				guide = tmp;
			}
			// These counts are written back to the notebook only after parsing ends, so the
			// notebook is first inserted with the default counts.
			int pageCount = 0, sectionCount = 0;
			section = null;
			
			final InputStream in = assets.open("qsg/qsg_structure.xml");
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser xml = factory.newPullParser();
			xml.setInput(in, "UTF-8");
			int event = xml.next();
			// Pages attach to the section most recently opened; between sections this is null, and
			// a page found there is skipped with a warning.
			FeedSection curSection = section;
			while(XmlPullParser.END_DOCUMENT != event)
			{
				// getName is null for text and other events that are not tags; it is only
				// dereferenced for START_TAG and END_TAG.
				final String tag = xml.getName();
				switch(event)
				{
					case XmlPullParser.START_TAG:
						if(tag.equals("section"))
						{
							final String title = xml.getAttributeValue("", "title");
							// A missing or non-numeric color attribute falls back to that channel
							// of the default color.
							final int colorR = readIntAttribute(xml, "", "colorRed",
								DEFAULT_SECTION_COLOR.red);
							final int colorB = readIntAttribute(xml, "", "colorBlue",
								DEFAULT_SECTION_COLOR.blue);
							final int colorG = readIntAttribute(xml, "", "colorGreen",
								DEFAULT_SECTION_COLOR.green);
							curSection = new FeedSection();
							curSection.setName(title == null ? "" : title);
							// The channels are read in red, blue, green order but passed to
							// ColorKey as red, green, blue.
							curSection.setColor(new ColorKey(colorR, colorG, colorB));
							curSection.setModifiedDate(date);
							curSection.setPredefined(true);
							curSection.setExternalUid(DEFAULT_GUIDE_NAME);
							mgr.insertSection(curSection, guide);
							++sectionCount;
						}
						else if(tag.equals("page"))
						{
							if(curSection == null)
							{
								Log.w(LOG_TAG, "Invalid QSG structure - no section for page");
								break;
							}
							final String dir = xml.getAttributeValue("", "dir");
							// A page with no dir attribute is skipped and is not counted.
							if(dir ==  null) break;
							final String subpageVal = xml.getAttributeValue("", "subpage");
							final boolean subpage = ((subpageVal == null) ? false : Boolean.parseBoolean(subpageVal));
							String contentFile = "qsg/" + dir + "/search_content.txt";
							String searchContent = SearchContentReader.readFromStream(
							   assets.open(contentFile));
							// The first line of search_content.txt is the page title; with no
							// newline, the whole text is the title. For example, "Ink\nDraw" gives
							// the title "Ink".
							int split = searchContent.indexOf('\n');
							if(-1 == split) split = searchContent.length();
							final String title = searchContent.substring(0, split);
							addPageWithContent(title, dir, subpage, assets, mgr, tagDatabase,
							   tagParser, searchContent, guide, curSection);
							++pageCount;
						}
						break;
					case XmlPullParser.END_TAG:
						// Closing a section resets the current section, so later pages must sit
						// inside another section element.
						if(tag.equals("section")) curSection = section;
						break;
				}
				
				event = xml.next();
			}
			guide.setPageCount(pageCount);
			guide.setSectionCount(sectionCount);
			mgr.updateNotebook(guide);
			if(copyPageData)
			{
				// Page data is copied only after every page row exists, because the copy is keyed
				// by the guide's external uid.
				mgr.relinkCopiedPageData(DEFAULT_GUIDE_NAME);
			}
			mgr.setTransactionSuccessful();
		}
		catch(IOException e)
		{
			Log.e(LOG_TAG, "IOException");
		}
		catch(XmlPullParserException e)
		{
			Log.e(LOG_TAG, "Invalid qsg_structure.xml");
		}
		finally
		{
			// This always runs; without setTransactionSuccessful above, ending the transaction
			// rolls back every insert.
			mgr.endTransaction();
		}
		
	}

	private static void addPage(String dir, boolean subpage, AssetManager assets, NotebookStore mgr,
		TagDatabase tagDatabase, TagSummaryParser tagParser, Notebook guide,
		FeedSection section)
		throws IOException
	{
		String contentFile = "qsg/" + dir + "/search_content.txt";
		String searchContent = SearchContentReader.readFromStream(
			assets.open(contentFile));
		// The title rule here is the same as the inline one in buildGuide: the text before the
		// first newline, or all of it.
		int split = searchContent.indexOf('\n');
		if(-1 == split)
		{
			split = searchContent.length();
		}
		final String title = searchContent.substring(0, split);
		addPageWithContent(title, dir, subpage, assets, mgr, tagDatabase, tagParser,
			searchContent, guide, section);
	}
	
	private static void addPageWithContent(String title, String dir, boolean subpage, 
		AssetManager assets, NotebookStore mgr, TagDatabase tagDatabase, 
		TagSummaryParser tagParser, String searchContent, Notebook guide, 
		FeedSection section)
		throws IOException
	{
		final ArrayList<PageSummary> summaries = new ArrayList<PageSummary>();
		final ArrayList<Section> tagTypes = new ArrayList<Section>();
		final FeedEntry entry = new FeedEntry();
		// The entry date is fixed at epoch zero, while its modified date is the time of insertion.
		entry.setDate(new Date(0));
		entry.setExternalUid(DEFAULT_GUIDE_NAME);
		entry.setName(title);
		// isGuidePage and copyPageAssets rely on this link shape: the asset base URL, then the
		// page directory, then "/index.html".
		entry.setLink(ASSET_BASE_URL + dir + "/index.html");
		entry.setModifiedDate(new Date());
		entry.setSelected(subpage);
		
		// The page has to be inserted first so that the search content and tags can be attached to
		// that entry.
		mgr.insertPage(entry, section);
		mgr.setSearchContent(entry, searchContent);
		//Read the tag summary file.
		final InputStream tagStream = assets.open("qsg/" + dir + "/tag_summary.xml");
		tagParser.parseReader(new InputStreamReader(tagStream), summaries, tagTypes);
		for(Section tagType : tagTypes)
		{
			tagDatabase.insertTagType(tagType);
		}
		for(PageSummary summary : summaries)
		{
			// Tags take the notebook's id, which the notebook filter of the tags screen matches.
			summary.setNotebookId(guide.getId());
			tagDatabase.insertTagOnPage(entry, summary);
		}
	}
	
	/**
	 * Whether the given file is part of the quick start guide.  This just checks the file name
	 * and does not test for the format validity.
	 * @param file The file to check.
	 * @return Whether the file is part of the quick start guide or not.
	 */
	public static boolean isGuideFile(File file)
	{
		// A match is by prefix only, so any name beginning with the guide name counts.
		return ((file != null) && file.getName().startsWith(DEFAULT_GUIDE_NAME));
	}
	/**
	 * Whether the given entry represents a page in the quick start guide.
	 * @param entry The entry to check.
	 * @return Whether the entry is a quick start guide page or not.
	 */
	public static boolean isGuidePage(FeedEntry entry)
	{
		if(entry == null) return false;
		final String title = entry.getExternalUid();
		// Once the title has matched, getLink must be non-null; a null link throws here.
		return ((title != null) && title.startsWith(DEFAULT_GUIDE_NAME)
			&& entry.getLink().startsWith(ASSET_BASE_URL)); 
	}
	
	/**
	 * Copies the data from the assets for the given quick start guide page to the device.
	 * @param entry The quick start guide page entry.
	 * @param db The database.  The entry is updated.
	 * @param assets The assets.
	 * @throws IOException If an error occurs during the asset copying.
	 */
	public static void copyPageAssets(FeedEntry entry, SQLiteDatabase db, AssetManager assets)
		throws IOException
	{
		final File externalStorage = Environment.getExternalStorageDirectory();
		final File appDir = new File(externalStorage, ".mobilenoter");
		final File pagesDir = new File(appDir, "pages");
		File entryDir;

		// Copy the page data.
		final String link = entry.getLink();
		// For a link ".../qsg/Ink/index.html", index points at the last slash, and the segment
		// before it, "Ink", is the asset directory.
		int index = link.lastIndexOf('/');
		final String assetDirName = link.substring(link.lastIndexOf('/', index - 1)+1, index);
		// The copy goes to pages/QuickStartQuide_Ink on external storage, and the empty entry in
		// PAGE_ASSET_DIRS copies the top-level files of the directory.
		entryDir = new File(pagesDir, DEFAULT_GUIDE_NAME + '_' + assetDirName);
		final String assetDir = "qsg/" + assetDirName;
		for(String assetSubDir : PAGE_ASSET_DIRS)
		{
			FilesUtils.copyAssetDirectory(assets, entryDir, assetDir, assetSubDir);
		}
		// The link is rewritten to the local file, so isGuidePage is false for this entry
		// afterward.
		entry.setLink(Uri.fromFile(new File(entryDir, "index.html")).toString());
		(new NotebookStore(db)).updatePage(entry);
	}
	private static boolean isGuideSection(FeedSection section)
	{
		Preconditions.checkNotNull(section, "section is null");
		final String title = section.getExternalUid(); 
		return ((title != null) && title.startsWith(DEFAULT_GUIDE_NAME));
	}
	
	private static int readIntAttribute(XmlPullParser xml, String namespace, String name, int defaultVal)
	{
		// A null value makes parseInt throw NumberFormatException as well, so a missing attribute
		// also yields the default.
		final String value = xml.getAttributeValue(namespace, name);
		try
		{
			return Integer.parseInt(value);
		}
		catch(NumberFormatException e)
		{
			return defaultVal;
		}
	}
}
