/*
 * A final concrete subclass of AbstractTask that adds no members of its own.
 */
package unnamed;

public final class DefaultRecord extends AbstractTask
{
}
