package unnamed;

/**
 * One column of a table in {@link DatabaseContract}. toString() gives the bare column name.
 */
public interface TableColumn
{
	/** The bare column name. */
	String getName();

	/** The bare column name. */
	String getColumnName();

	/** The name with its table, "Table.Column". */
	String getQualifiedName();

	/** The column clause of CREATE TABLE: the name, its type and constraints. */
	String getDefinition();
}
