/*
 * Declares a final subtype of AbstractTask that adds no members of its own.
 */
package unnamed;

public final class DefaultPanel extends AbstractTask {

}
