/*
 * Mutable layout record for one Cell: the child LayoutNode list plus width, top and left, all set
 * directly by callers.
 */
package unnamed;

import com.jallarix.OneNoteParser.model.OneNote.API.Cell;

import java.util.ArrayList;

public final class CellLayout {
	public final ArrayList<LayoutNode> children = new ArrayList<LayoutNode>();
	public float width;
	public float top;
	public float left;
	
	private Cell cell;
	
	public CellLayout(Cell cell) {
		super();
		
		this.cell = cell;
	}
}
