/*
 * Builds SQL strings: the text of enum constants, and a CREATE TABLE statement joined from column
 * definitions.
 */
package unnamed;

public final class SqlUtils
{
  private SqlUtils() {}
  
  public static <T extends Enum<T>> String[] enumNames(T[] values)
  {
    String[] names = new String[values.length];
    for (int i = 0; i < names.length; i++)
    {
      // Uses toString, so a constant that overrides it yields that text rather than its declared
      // name.
      names[i] = values[i].toString();
    }
    return names;
  }

  public static String createTableSql(String tableName, TableColumn[] columns)
  {
    if (tableName == null)
    {
      throw new IllegalArgumentException("'tableName' must be non-null reference");
    }
    if (columns == null)
    {
      throw new IllegalArgumentException("'columns' must be non-null reference");
    }

    StringBuilder sql = new StringBuilder();

    final int last = columns.length - 1;
    sql.append("CREATE TABLE ").append(tableName).append(" (");
    // Every column but the last gets a trailing comma, so definitions a and b for table t give
    // "CREATE TABLE t ( a, b);"; an empty array makes last -1 and the index below throws.
    for (int index = 0; index < last; index++)
    {
      sql.append(' ').append(columns[index].getDefinition()).append(',');
    }
    sql.append(' ').append(columns[last].getDefinition()).append(");");

    return sql.toString();
  }
}
