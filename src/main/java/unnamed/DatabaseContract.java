/*
 * Describes each table as an enum whose constants are its columns. Each constant holds a Column
 * with the table name, the bare column name and a ColumnDefinition built from a PropertyType and
 * constraints. Because toString returns the bare name, a constant can be put straight into SQL
 * text, while column() gives the table and definition. Every enum repeats the same constructor,
 * column() and toString(), so adding a column takes one constant, and adding a table means copying
 * an enum and changing its table name.
 */
package unnamed;

import unnamed.ColumnDefinition.ColumnConstraint;

/**
 * The database schema: one enum of columns per table. Each column gives its bare name (also its
 * toString()), its name with the table, and its CREATE TABLE clause.
 */
public final class DatabaseContract
{
	/**
	 * The class only holds nested types and is never instantiated.
	 */
	private DatabaseContract()
	{
	}

	/** One column: table, name and definition. */
	static final class Column
	{
		/**
		 * Every constant of an enum gets the same table name; it is stored on each Column, not on
		 * the enum.
		 */
		final String table;
		final String name;
		final ColumnDefinition definition;

		Column(String table, String name, PropertyType type, ColumnConstraint... constraints)
		{
			this.table = table;
			this.name = name;
			// Constraints are passed through as given, for example PRIMARY_KEY with AUTOINCREMENT
			// for generated ids.
			this.definition = new ColumnDefinition(type, constraints);
		}
	}

	/** Rows of the notebook tree: one row per ancestor and descendant pair, including each item with itself at level 0. */
	public enum TreeClosureTable implements TableColumn
	{
		PARENT_ID("ParentID", PropertyType.INTEGER, ColumnConstraint.CAN_NOT_BE_NULL),
		CHILD_ID("ChildID", PropertyType.INTEGER, ColumnConstraint.CAN_NOT_BE_NULL),
		LEVEL("Level", PropertyType.INTEGER, ColumnConstraint.CAN_NOT_BE_NULL);

		private final Column column;

		private TreeClosureTable(String name, PropertyType type, ColumnConstraint... constraints)
		{
			// Every constant of this enum gets the table name TreeClosures.
			column = new Column("TreeClosures", name, type, constraints);
		}

		public Column column()
		{
			return column;
		}

		@Override
		public String toString()
		{
			return column.name;
		}
	}

	/** Notebooks (type 0), section groups (1), sections (2) and pages (3). */
	public enum NotebookItemTable implements TableColumn
	{
		/**
		 * SQLite generates ID on insert because of PRIMARY_KEY with AUTOINCREMENT.
		 */
		ITEM_ID("ID", PropertyType.INTEGER, ColumnConstraint.PRIMARY_KEY, ColumnConstraint.AUTOINCREMENT),
		TYPE("Type", PropertyType.INTEGER, ColumnConstraint.CAN_NOT_BE_NULL),
		NAME("Name", PropertyType.TEXT),
		EXTERNAL_UID("ExternalUID", PropertyType.TEXT),
		CONTENT_URL("ContentURL", PropertyType.TEXT),
		/**
		 * Colour is stored as three integer parts, not as one packed value.
		 */
		COLOR_R("ColorR", PropertyType.INTEGER),
		COLOR_G("ColorG", PropertyType.INTEGER),
		COLOR_B("ColorB", PropertyType.INTEGER),
		/**
		 * HiddenState, OrderNum, Subpage and Collapsed default to 0, so an insert may leave them
		 * out.
		 */
		HIDDEN_STATE("HiddenState", PropertyType.INTEGER, ColumnConstraint.DEFAULT_0),
		SEARCH_CONTENT("SearchContent", PropertyType.TEXT),
		/**
		 * ModifiedDate and OpenDate have no default and stay null until set.
		 */
		MODIFIED_DATE("ModifiedDate", PropertyType.INTEGER),
		OPEN_DATE("OpenDate", PropertyType.INTEGER),
		ORDER_NUM("OrderNum", PropertyType.INTEGER, ColumnConstraint.DEFAULT_0),
		SUBPAGE("Subpage", PropertyType.INTEGER, ColumnConstraint.DEFAULT_0),
		COLLAPSED("Collapsed", PropertyType.INTEGER, ColumnConstraint.DEFAULT_0);

		private final Column column;

		private NotebookItemTable(String name, PropertyType type, ColumnConstraint... constraints)
		{
			column = new Column("NotebookItems", name, type, constraints);
		}

		public Column column()
		{
			return column;
		}

		@Override
		public String toString()
		{
			return column.name;
		}
	}

	public enum TagTypeTable implements TableColumn
	{
		TAG_TYPE_ID("TagTypeID", PropertyType.INTEGER, ColumnConstraint.PRIMARY_KEY, ColumnConstraint.AUTOINCREMENT),
		/**
		 * The constant is NAME but the column is TypeName, so SQL must use toString(), not name().
		 */
		NAME("TypeName", PropertyType.TEXT),
		ICON("Icon", PropertyType.TEXT);

		private final Column column;

		private TagTypeTable(String name, PropertyType type, ColumnConstraint... constraints)
		{
			column = new Column("TagTypes", name, type, constraints);
		}

		public Column column()
		{
			return column;
		}

		@Override
		public String toString()
		{
			return column.name;
		}
	}

	public enum TagTable implements TableColumn
	{
		/**
		 * As with TagTypes, the constant TAG_ID maps to the column ID.
		 */
		TAG_ID("ID", PropertyType.INTEGER, ColumnConstraint.PRIMARY_KEY, ColumnConstraint.AUTOINCREMENT),
		TEXT("Text", PropertyType.TEXT),
		STATE("State", PropertyType.INTEGER, ColumnConstraint.DEFAULT_0),
		PAGE_ID("PageID", PropertyType.INTEGER),
		TYPE_ID("TypeID", PropertyType.INTEGER),
		NOTEBOOK_ID("NotebookID", PropertyType.INTEGER),
		HIDDEN_STATE("HiddenState", PropertyType.INTEGER, ColumnConstraint.DEFAULT_0),
		OBJECT_ID("ObjectID", PropertyType.TEXT),
		TAG_INDEX("TagIndex", PropertyType.INTEGER);

		private final Column column;

		private TagTable(String name, PropertyType type, ColumnConstraint... constraints)
		{
			column = new Column("Tags", name, type, constraints);
		}

		public Column column()
		{
			return column;
		}

		@Override
		public String toString()
		{
			return column.name;
		}
	}

	/** Files attached to pages. */
	public enum Attachments implements TableColumn
	{
		ATTACHMENT_ID("AttachmentID", PropertyType.INTEGER, ColumnConstraint.PRIMARY_KEY, ColumnConstraint.AUTOINCREMENT),
		NAME("Name", PropertyType.TEXT),
		PATH("Path", PropertyType.TEXT),
		MIME_TYPE("MimeType", PropertyType.TEXT),
		SIZE("Size", PropertyType.INTEGER),
		PAGE_ID("PageID", PropertyType.INTEGER);

		private final Column column;

		private Attachments(String name, PropertyType type, ColumnConstraint... constraints)
		{
			column = new Column("Attachments", name, type, constraints);
		}

		public Column column()
		{
			return column;
		}

		@Override
		public String toString()
		{
			return column.name;
		}
	}

	/** Images served by path: a byte range of a file or an asset. */
	public enum ImageTable implements TableColumn
	{
		PATH("Path", PropertyType.TEXT),
		FILE_PATH("FilePath", PropertyType.TEXT),
		/**
		 * Offset defaults to 0, so a row without one starts at the beginning of the file; Length
		 * has no default.
		 */
		OFFSET("ByteOffset", PropertyType.INTEGER, ColumnConstraint.DEFAULT_0),
		LENGTH("ByteLength", PropertyType.INTEGER),
		MIME_TYPE("MimeType", PropertyType.TEXT);

		private final Column column;

		private ImageTable(String name, PropertyType type, ColumnConstraint... constraints)
		{
			column = new Column("Images", name, type, constraints);
		}

		public Column column()
		{
			return column;
		}

		@Override
		public String toString()
		{
			return column.name;
		}
	}

	/** The saved list position of each notebook. */
	public enum NotebookPositionTable implements TableColumn
	{
		/**
		 * NotebookItemID is a primary key without AUTOINCREMENT, so the caller supplies the id,
		 * and each notebook has at most one saved position.
		 */
		NOTEBOOK_ID("NotebookItemID", PropertyType.INTEGER, ColumnConstraint.PRIMARY_KEY),
		POSITION("Position", PropertyType.INTEGER),
		TOP_OFFSET("TopOffset", PropertyType.INTEGER);

		private final Column column;

		private NotebookPositionTable(String name, PropertyType type, ColumnConstraint... constraints)
		{
			column = new Column("NotebooksPositions", name, type, constraints);
		}

		public Column column()
		{
			return column;
		}

		@Override
		public String toString()
		{
			return column.name;
		}
	}

	/** Page edits waiting for upload. */
	public enum CommandColumns implements TableColumn
	{
		COMMAND_ID("CommandID", PropertyType.INTEGER, ColumnConstraint.PRIMARY_KEY, ColumnConstraint.AUTOINCREMENT),
		/**
		 * Type is free text, for example "SetTagCompletion", the type ApplyCommandsTask loads.
		 */
		TYPE("Type", PropertyType.TEXT),
		DATE("Date", PropertyType.INTEGER),
		PAGE_ID("PageID", PropertyType.INTEGER);

		private final Column column;

		private CommandColumns(String name, PropertyType type, ColumnConstraint... constraints)
		{
			column = new Column("Commands", name, type, constraints);
		}

		public Column column()
		{
			return column;
		}

		@Override
		public String toString()
		{
			return column.name;
		}
	}

	/** Key and value arguments of the commands. */
	public enum ArgumentColumns implements TableColumn
	{
		/**
		 * CommandID has no key constraint here, so one command can own several key and value rows.
		 */
		COMMAND_ID("CommandID", PropertyType.INTEGER),
		KEY("ArgKey", PropertyType.TEXT),
		VALUE("ArgValue", PropertyType.TEXT);

		private final Column column;

		private ArgumentColumns(String name, PropertyType type, ColumnConstraint... constraints)
		{
			column = new Column("CommandArgs", name, type, constraints);
		}

		public Column column()
		{
			return column;
		}

		@Override
		public String toString()
		{
			return column.name;
		}
	}

}
