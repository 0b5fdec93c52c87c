/*
 * Supplies an Integer on request; since it is boxed, the value may be null.
 */
package unnamed;

public interface IntProvider {
    Integer getInt();
}
