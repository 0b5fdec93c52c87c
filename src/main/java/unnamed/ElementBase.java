/*
 * Thin subclass that hands its model object straight to PageElement and adds no behaviour of its
 * own.
 */
package unnamed;

import com.jallarix.OneNoteParser.model.OneNote.API.PageObject;

/**
 * Base of the page's media and ink elements: a PageElement over a model object.
 */
public class ElementBase extends PageElement {

	public ElementBase(PageObject pageObject) {
		super(pageObject);
	}
}
