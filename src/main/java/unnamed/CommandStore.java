/*
 * Stores commands and their key–value arguments in SQLite, in a Commands table and a CommandArgs
 * table linked by command id. Inserting writes one Commands row and then one CommandArgs row per
 * argument inside a single transaction. Reading joins both tables and folds the flat rows back
 * into Command objects. Deleting removes a page's arguments and then its commands, also in one
 * transaction. Every method works through the one database handle given to the constructor.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public final class CommandStore {
	private static String TAG = "CommandsDataAccess";

  private static String ORDER_ASC = "ASC";
  private static String ORDER_DESC = "DESC";

	private final SQLiteDatabase database;

  /**
   * Constructs a database accessor.
   * 
   * @param database The database to access.
   */
  public CommandStore(final SQLiteDatabase database) {
    Preconditions.checkNotNull(database, "db is null");
    this.database = database;
  }

  /**
   * Inserts, if possible, a command.
   * 
   * @param command The command to insert.
   */
  public final boolean insertCommand(Command command) {
    Preconditions.checkNotNull(command, "command is null");

    ContentValues values = new ContentValues();

    values.put(DatabaseContract.CommandColumns.TYPE.getName(), command.getType());
    Date date = command.getDate();
    // A missing date is stored as 0, which reads back as the epoch rather than as null.
    values.put(DatabaseContract.CommandColumns.DATE.getName(), Long.valueOf(date == null ? 0 : date.getTime()));
    values.put(DatabaseContract.CommandColumns.PAGE_ID.getName(), Long.valueOf(command.getPageId()));

    this.database.beginTransaction();
    try {
      // SQLiteDatabase.insert returns the new row id, or -1 on failure; the id is copied to the
      // command before the check, so a failed insert leaves the command with id -1.
      long commandId = this.database.insert("Commands", null, values);
      command.setId(commandId);
      // Returning before setTransactionSuccessful makes endTransaction roll back, so a failure on
      // any row discards the command and every argument row already written.
      if (-1 == commandId) return false;

      Collection<KeyValuePair> arguments = command.getArguments();
      for (KeyValuePair argument : arguments) {
        // One ContentValues is reused for every row; clearing it drops the command columns left
        // from the previous insert.
        values.clear();
        values.put(DatabaseContract.ArgumentColumns.KEY.getName(), argument.getKey());
        values.put(DatabaseContract.ArgumentColumns.VALUE.getName(), argument.getValue());
        values.put(DatabaseContract.ArgumentColumns.COMMAND_ID.getName(), Long.valueOf(commandId));
        long argumentId = this.database.insert("CommandArgs", null, values);
        if (-1 == argumentId) return false;
      }
      this.database.setTransactionSuccessful();
      return true;
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Gets all commands for requested page.
   * 
   * @param page The page for which to obtain commands.
   * 
   * @return An ArrayList<Command> of all commands.
   */
  public final ArrayList<Command> getPageCommands(final FeedEntry page) {
    Preconditions.checkNotNull(page, "page is null");

    long pageId = page.getPageId();
    // Commands come back ordered by date ascending, with ties broken by command id.
    return queryCommands(DatabaseContract.CommandColumns.PAGE_ID.getQualifiedName() + " = ?", new String[] { String.valueOf(pageId) }, ORDER_ASC);
  }

  /**
   * Gets all commands for requested page matching the specified type.
   * 
   * @param page The page for which to obtain commands.
   * @param type The type of command to obtain.
   * @param dateOrder The ordering of returned results, either DESC or ASC.
   * 
   * @return An ArrayList<Command> of all commands of the given type.
   */
  public final ArrayList<Command> getPageCommandsOfType(final FeedEntry page, final String type, final String dateOrder) {
    Preconditions.checkNotNull(page, "page is null");
    Preconditions.checkNotNull(type, "type is null");
    Preconditions.checkNotNull(dateOrder, "dateOrder is null");

    long pageId = page.getPageId();
    // dateOrder is pasted straight into the ORDER BY clause, so it must be exactly ASC or DESC.
    return queryCommands(DatabaseContract.CommandColumns.PAGE_ID.getQualifiedName() + " = ? AND " +
        DatabaseContract.CommandColumns.TYPE + " = ?",
        new String[] { String.valueOf(pageId), type }, dateOrder);
  }

  /**
   * Constructs command records using retrieved rows from the database.
   */
  private ArrayList<Command> queryCommands(String command, String[] parameters, String order) {
    // A left join, so a command with no arguments is still returned.
    final Cursor cursor = this.database.query(
        "Commands LEFT JOIN CommandArgs " +
            "ON (" +
            DatabaseContract.CommandColumns.COMMAND_ID.getQualifiedName() + " = " +
            DatabaseContract.ArgumentColumns.COMMAND_ID.getQualifiedName() +
            ")", Column2.COLUMN_NAMES,
        command,
        parameters,
        null /* groupBy */, null /* having */,
        DatabaseContract.CommandColumns.DATE.getQualifiedName() + " " + order + ", " +
            DatabaseContract.CommandColumns.COMMAND_ID.getQualifiedName());

    try {
			final ArrayList<Command> commands = new ArrayList<Command>();

      // Rows are sorted by date and then command id, so all rows of one command are adjacent, and
      // a new Command starts whenever the id changes. Example: rows (5, a), (5, b), (7, null) give
      // command 5 with arguments a and b, and command 7 with none.
      long prevCommandId = -1;
      Command command1 = null;
      while (cursor.moveToNext()) {
        long commandId = cursor.getLong(Column2.COMMAND_ID.ordinal());
        // The null check makes the first row start a command even when its id equals the -1
        // starting value.
        if (prevCommandId != commandId || command1 == null) {
          String commandType = cursor.getString(Column2.COMMAND_TYPE.ordinal());
          Date date = new Date(cursor.getLong(Column2.DATE.ordinal()));
          long pageId = cursor.getLong(Column2.PAGE_ID.ordinal());

          command1 = new Command();
          command1.setId(commandId);
          command1.setPageId(pageId);
          command1.setDate(date);
          command1.setType(commandType);
          
          commands.add(command1);
          prevCommandId = commandId;
        }
        // Null argument columns mark the single row of a command with no arguments; skipping it
        // keeps a null key out of that command's argument list.
        if (cursor.isNull(Column2.ARGUMENT_KEY.ordinal())) continue;
        String argumentKey = cursor.getString(Column2.ARGUMENT_KEY.ordinal());
        String argumentValue = cursor.getString(Column2.ARGUMENT_VALUE.ordinal());
        command1.addArgument(new KeyValuePair(argumentKey, argumentValue));
      }
      return commands;
    } finally {
      // Closing in finally releases the cursor even when reading a row throws.
      cursor.close();
    }
  }

  /**
   * Each constant's ordinal is used as its cursor column index, so COLUMN_NAMES, the query
   * projection, must list the columns in declaration order; adding or reordering constants changes
   * which columns queryCommands reads.
   */
  private enum Column2 {
    COMMAND_ID(DatabaseContract.CommandColumns.COMMAND_ID.getQualifiedName()),
    COMMAND_TYPE(DatabaseContract.CommandColumns.TYPE.getQualifiedName()),
    PAGE_ID(DatabaseContract.CommandColumns.PAGE_ID.getQualifiedName()),
    DATE(DatabaseContract.CommandColumns.DATE.getQualifiedName()),
    ARGUMENT_KEY(DatabaseContract.ArgumentColumns.KEY.getQualifiedName()),
    ARGUMENT_VALUE(DatabaseContract.ArgumentColumns.VALUE.getQualifiedName());

    private static Column2 fromName(final String name) {
      return Enum.valueOf(Column2.class, name);
    }

    static final String[] COLUMN_NAMES = SqlUtils.enumNames(Column2.values());
    private final String columnName;

    private Column2(final String name) {
      this.columnName = name;
    }

    @Override
    public final String toString() {
      // Yields the table-qualified column name instead of the constant's own name.
      return this.columnName;
    }
  }

  /**
   * Deletes all commands for a given page.
   * 
   * @param page The page for which commands should be deleted.
   */
  public final void deleteCommandsForPage(final FeedEntry page) {
    Preconditions.checkNotNull(page, "page is null");

    final String[] pageId = { String.valueOf(page.getPageId()) };
    this.database.beginTransaction();
    try {
      // Arguments go first because the subquery finds them through their page's Commands rows,
      // which the next statement deletes.
      int deletedArgumentCount = this.database.delete("CommandArgs",
          DatabaseContract.ArgumentColumns.COMMAND_ID + " IN " +
          "(" +
              "SELECT " + DatabaseContract.CommandColumns.COMMAND_ID + " " +
              "FROM " + "Commands " +
              "WHERE " + DatabaseContract.CommandColumns.PAGE_ID + " = ?" +
          ")", pageId);
      int deletedCommandCount = this.database.delete("Commands",
          DatabaseContract.CommandColumns.PAGE_ID + " = ?", pageId);
      // The log line runs after the commit is marked but before endTransaction completes it.
      this.database.setTransactionSuccessful();
      Log.i(TAG, "Commands deleted for page" + page.getName() + ": " + deletedCommandCount + " with " + deletedArgumentCount + " arguments");
    } finally {
      this.database.endTransaction();
    }
  }

  public final boolean hasCommands() {
		// Counts command rows whose page id matches a NotebookItems item id, leaving out items
		// whose external UID equals the fixed value passed below. Since count(*) yields one row,
		// the trailing false is reached only if the cursor has no row.
		final Cursor cursor = this.database.query(
        "Commands join NotebookItems " +
        "on (" + DatabaseContract.CommandColumns.PAGE_ID.getQualifiedName() + " = NotebookItems." + DatabaseContract.NotebookItemTable.ITEM_ID + ")",
        new String[] { "count(*)" },
        DatabaseContract.NotebookItemTable.EXTERNAL_UID + " <> ?",
        new String[] { "QuickStartQuide" },
        null /* groupBy */, null /* having */, null /* orderBy */ );
    try {
			if (cursor.moveToNext()) {
        return (cursor.getInt(0) > 0);
      }
    } finally {
      cursor.close();
    }		
		return (false);
	}
}
