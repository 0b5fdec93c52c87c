/*
 * Builds the SQL fragment for one table column from a PropertyType and a set of ColumnConstraint
 * keywords.
 */
package unnamed;

public final class ColumnDefinition {
    private final PropertyType type;
    private final ColumnConstraint[] constraints;

    public ColumnDefinition(PropertyType type, ColumnConstraint... constraints) {
        this.type = type;
        this.constraints = constraints;
    }

    public enum ColumnConstraint {
        PRIMARY_KEY("PRIMARY KEY"),
        CAN_NOT_BE_NULL("NOT NULL"),
        AUTOINCREMENT("AUTOINCREMENT"),
        DEFAULT_0("DEFAULT 0");

        private final String sql;

        ColumnConstraint(String sql) {
            this.sql = sql;
        }
    }

    /**
     * Joins the type's name() with each constraint's keyword in the given order, one space apart;
     * with PRIMARY_KEY and AUTOINCREMENT this yields the name followed by " PRIMARY KEY
     * AUTOINCREMENT", and with no constraints just the name.
     */
    public final String toSql() {
        String result = type.name();
        for (int i = 0; i < constraints.length; i++)
            result += " " + constraints[i].sql;
        return result;
    }
}
