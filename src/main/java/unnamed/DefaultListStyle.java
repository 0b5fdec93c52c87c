/*
 * Final AbstractTask subclass that adds no members, so AbstractTask alone defines its behaviour.
 */
package unnamed;

final class DefaultListStyle extends AbstractTask
{
}
