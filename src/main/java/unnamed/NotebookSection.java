/*
 * Declares a final subclass of AbstractTask that adds no members, so all behavior is inherited.
 */
package unnamed;

/**
 * Being final, it cannot be extended further.
 */
public final class NotebookSection
	extends AbstractTask
{

}
