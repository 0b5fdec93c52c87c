package unnamed;

import android.graphics.RectF;

import com.jallarix.OneNoteParser.model.OneNote.API.Table;

import java.util.ArrayList;

public final class Paragraph {
	
	public float cellPadding;
	public float rowPadding;
	public float[] columnWidths;

	public RectF bounds;
	public float originX, originY;
	public float totalWidth, totalHeight;
	private static float strokeWidth = 3.0f;
	private static int lineColor = 0xFFA3A3A3;
	private static float scale = 1.95f;
	private static float padding = 5.0f;

	public final ArrayList<RowLayout> rows = new ArrayList<RowLayout>();
	private Table table;

	public boolean computeBounds;

	public Paragraph(Table table) {
		this.table = table;
	}

	/**
	 * Lays out row by row. A cell is as wide as its widest child, and its children are stacked top
	 * to bottom.
	 */
	public final void layoutRows() {
		float top = originY;
		// Height starts at rowPadding, so totalHeight is rowPadding plus the sum of row heights.
		float y = rowPadding;

		// for each row
		for(RowLayout r : rows) {

			// layout each cell in the row
			float x = cellPadding;
			float rowHeight = 0.0f;

			// loop through the columns
			int colIndex = 0;
			for (CellLayout c : r.cells)
			{
				// Compute the width of the cell
				// e.g. max of the children layout
				// widths.
				float maxWidth = 0.0f;
				for (LayoutNode cc : c.children)
				{
					float w = cc.measureWidth();
					maxWidth = maxWidth < w? w : maxWidth;
				}
				c.width = maxWidth;

				// layout each of the children
				float cellHeight = 0.f;
				for (LayoutNode cc : c.children)
				{
					cc.left = this.originX + x;
					cc.top = top + y + cellHeight;
					cc.layoutChildren();
					
					cellHeight += cc.height;
				}

				// row height is max of cell heights
				c.top = cellHeight;
				rowHeight = rowHeight < c.top? c.top : rowHeight;

				// Cell x position
				x += this.columnWidths[Math.min(colIndex, this.columnWidths.length-1)]
				    + (2.0f*this.cellPadding);
				colIndex++;
			}

			// Row y position
			r.height = rowHeight + (2.0f*this.rowPadding);
			y += r.height;
		}

		// table height is the offset
		this.totalHeight = y;

		// set bounds
		this.updateBounds();
	}
	
	/**
	 * Widens a column to its widest element bounds; widths only grow. Heights come from the
	 * children's current heights without re-laying them out.
	 */
	public final void measureColumns() {
		
		float y = this.rowPadding;
		for (RowLayout r : this.rows)
		{
			int colIndex = 0;
			float rowHeight = 0.0f;
			for (CellLayout c : r.cells)
			{
				float cellWidth = this.columnWidths[Math.min(colIndex, this.columnWidths.length-1)];
				float cellHeight = 0.0f;
				for (LayoutNode l : c.children)
				{
					cellHeight += l.height;
					
					for (ElementNode e : l.children)
					{
						if (null != e.content && null != e.content.bounds)
						{
							float width = e.content.bounds.width();
							if (cellWidth < width)
							{
								// We need to update the width of this column
								cellWidth = width;
								this.columnWidths[Math.min(colIndex, this.columnWidths.length-1)] = width;
							}
						}
					}
				}
				
				// Update cell height
				c.top = cellHeight;
				rowHeight = rowHeight < c.top? c.top : rowHeight;
				colIndex++;
			}

			// Row y position
			r.height = rowHeight + (2.0f*this.rowPadding);
			y += r.height;
		}

		// table height is the offset
		this.totalHeight = y;
		
		// compute the table width
		this.totalWidth = this.sumWidths(this.columnWidths);
		
		// set bounds
		this.updateBounds();
	}
	
	/**
	 * Example: widths {100, 50} with cellPadding 4 give 108 + 58 = 166.
	 */
	private float sumWidths(float[] widths)
	{
		float sum = 0.0f;
		for(float w : widths)
			sum += w + (2.0f*this.cellPadding);
		
		return sum;
	}

	public final void updateBounds() {
		// When computeBounds is false, the previous bounds, possibly null, are left as they are.
		if(this.computeBounds) {
			this.bounds = new RectF(0,0,this.totalWidth,this.totalHeight);
		}
	}

	public final void draw(BitmapLoader loader) {
		for (RowLayout r : this.rows)
			for (CellLayout c : r.cells)
				for (LayoutNode l : c.children)
					l.draw(loader);
	}
}
