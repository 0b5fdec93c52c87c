/*
 * Declares Notebook as a SectionGroup subtype that adds no members of its own.
 */
package unnamed;

public final class Notebook
	extends SectionGroup
{

}
