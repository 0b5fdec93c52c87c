/*
 * Page-specific AbstractTask type that declares no members of its own.
 */
package unnamed;

public final class PagePresenter extends AbstractTask {
}
