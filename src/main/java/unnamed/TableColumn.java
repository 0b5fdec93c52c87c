/*
 * Each column type supplies only column(); the default methods derive every form of the name from
 * it.
 */
package unnamed;

/**
 * One column of a table in {@link DatabaseContract}. toString() gives the bare column name.
 */
public interface TableColumn
{
	/** The column's table, name and definition. */
	DatabaseContract.Column column();

	/** The bare column name. */
	default String getName()
	{
		return column().name;
	}

	/** The bare column name. */
	default String getColumnName()
	{
		return column().name;
	}

	/** The name with its table, "Table.Column". */
	default String getQualifiedName()
	{
		// With table Notes and column id this gives Notes.id, for queries where bare names would
		// clash.
		return column().table + "." + column().name;
	}

	/** The column clause of CREATE TABLE: the name, its type and constraints. */
	default String getDefinition()
	{
		return column().name + " " + column().definition.toSql();
	}
}
