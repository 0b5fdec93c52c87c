/*
 * Keeps a vertical list of ElementNode children matched to the Items_OE list of the wrapped
 * OEChildren model, and lays out, measures and draws those children. insertChild, appendChild and
 * removeChild change both lists, while addChild changes only the view list. Every insertion goes
 * through attachChild, which first takes the child out of any earlier parent and then points it at
 * this one.
 */
package unnamed;

import com.jallarix.OneNoteParser.model.OneNote.API.OEChildren;

import java.util.ArrayList;

public final class LayoutNode
{
	public final OEChildren oe;
	public final ArrayList<ElementNode> children = new ArrayList<ElementNode>();
	private ElementNode owner;
	private OutlineItem renderer;
	public float left;
	public float top;
	public float indent;
	public float height;
	
	public LayoutNode(OEChildren oe)
	{
		this.oe = oe;
	}
	
	public void setOwner(ElementNode owner)
	{
		this.owner = owner;
	}

	public void setRenderer(OutlineItem renderer)
	{
		this.renderer = renderer;
	}

	public ElementNode getOwner()
	{
		return this.owner;
	}
	
	private OutlineItem getRenderer()
	{
		return this.renderer;
	}
	
	/**
	 * Only the view list changes here; the OE model's Items_OE is left untouched.
	 */
	public void addChild(ElementNode oeView)
	{
		this.children.add(oeView);
		attachChild(oeView);
	}

	private  void insertChildUnchecked(int idx, ElementNode oeView)
	{
		this.children.add(idx, oeView);
		attachChild(oeView);
	}
	
	public void appendChild(ElementNode oeView)
	{
		insertChild(this.children.size(), oeView);
	}
	
	public void insertChild(int idx, ElementNode oeView)
	{
		if (null == oeView)
			throw new IllegalArgumentException("oeView is null");
		if (null == oeView.oe)
			throw new IllegalArgumentException("oeView.oe is null");
		this.children.add(idx, oeView);
		attachChild(oeView);
		// The model list is created on first insert, so an OEChildren with no items can still take
		// children.
		if (oe.Items_OE == null)
			oe.Items_OE = new ArrayList<>();
		this.oe.Items_OE.add(idx, oeView.oe);
	}

	// Moves the element from its previous parent layout to this one.
	private void attachChild(ElementNode oeView)
	{
		LayoutNode oldParent = oeView.getParent();
		if (oldParent != null)
		{
			oldParent.detachChild(oeView);
			// Only a different old parent loses the model entry here; insertChild then adds that
			// entry to this layout's model list.
			if (oldParent != this && oldParent.oe.Items_OE != null)
			{
				oldParent.oe.Items_OE.remove(oeView.oe);
			}
		}
		oeView.setParent(this);
	}
	
	private void detachChild(ElementNode oeView)
	{
		this.children.remove(oeView);
		oeView.setParent((LayoutNode)null);
	}
	
	public void removeChild(ElementNode oeView)
	{
		if (null == oeView)
			throw new IllegalArgumentException("oeView is null");
		if (null == oeView.oe)
			throw new IllegalArgumentException("oeView.oe is null");
		detachChild(oeView);
		if (oe.Items_OE != null)
		{
			this.oe.Items_OE.remove(oeView.oe);
		}
	}
	
	public void layoutChildren()
	{
		float posX = left;
		float posY = top;
		float offsetY = 0;
		
		// Each child is placed at the running offset before layout() runs, and its height is read
		// afterwards, so layout() must set the child's final height. For example, top 10 with
		// child heights 20 and 30 gives y values 10 and 30 and a layout height of 50.
		for (ElementNode oeView : children)
		{
			oeView.x = posX;
			oeView.y = posY + offsetY;
			
			oeView.layout();
			offsetY += oeView.height;
		}
		
		height = offsetY;
	}
	
	public float measureWidth()
	{
		float maxWidth = 0;

		for (ElementNode oeView : children)
		{
			float width = oeView.width;

			// A child's width is the largest of its own width, label offset plus text width, and
			// each nested layout's width minus that layout's indent. For example, width 100, label
			// 30+80=110, and nested 150 less indent 20 = 130 give 130.
			if (null != oeView.label && null != oeView.labelPaint)
			{
				float textWidth = oeView.labelOffset + oeView.labelPaint.measureText(oeView.label);

				if (width < textWidth)
				{
					width = textWidth;
				}
			}

			for (LayoutNode layout : oeView.childLayouts)
			{
				float layoutWidth = layout.measureWidth() - layout.indent;

				if (width < layoutWidth)
				{
					width = layoutWidth;
				}
			}

			if (width > maxWidth)
			{
				maxWidth = width;
			}
		}

		return maxWidth;
	}

	/**
	 * For each child in list order, draws its content, nested layouts, table cell layouts, grouped
	 * images and then loose images.
	 */
	public void draw(BitmapLoader bitmapLoader)
	{
		for (ElementNode oeView : children)
		{
			if (null != oeView.content)
			{
				oeView.content.draw(bitmapLoader);
			}

			for (LayoutNode layoutNode : oeView.childLayouts)
			{
				layoutNode.draw(bitmapLoader);
			}
			
			for (Paragraph paragraph : oeView.paragraphs)
			{
				for (RowLayout row : paragraph.rows)
				{
					for (CellLayout cell : row.cells)
					{
						for (LayoutNode layoutNode : cell.children)
						{
							layoutNode.draw(bitmapLoader);
						}
					}
				}
			}
			
			for (ImageGroup group : oeView.imageGroups)
			{
				for (ImageItem imageItem : group.images)
				{
					imageItem.draw(bitmapLoader);
				}
			}

			for (ImageItem image : oeView.images)
			{
				image.draw(bitmapLoader);
			}
		}
	}
	private static int defaultSpacing = 24;
}
