/*
 * Adapts the page editor widget to the abstract PageEditor base, so that toolbar, ink, media and
 * attachment actions reach the widget. Formatting, scroll, undo and ink calls go straight to
 * pageEditor. The page model is turned into a view model only when initialize runs, and listeners
 * learn of that and of UI state through changeSupport events named "pageViewModel",
 * "addTextButtonChecked", "textColor" and "textSizeImage". Audio media index commands are not
 * written here; they collect in mediaIndexes until a caller reads them. initialize must come
 * before getNotebookEditor returns anything or reloadBitmaps does any work.
 */
package com.gallevia.mobilenoter.ui.screens.page.customeditor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.jallarix.OneNoteParser.model.OneNote.API.Page;
import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.widget.MNPageEditor;
import com.gallevia.mobilenoter.widget.ToolbarListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import unnamed.AttachmentOpenListener;
import unnamed.BitmapClip;
import unnamed.BitmapLoader;
import unnamed.Command;
import unnamed.ColorKey;
import unnamed.FeedEntry;
import unnamed.FileRequestListener;
import unnamed.FilesUtils;
import unnamed.InkDrawingElement;
import unnamed.InkSaveTask;
import unnamed.KeyValuePair;
import unnamed.LayoutNode;
import unnamed.ListItemData;
import unnamed.NotebookEditor;
import unnamed.OutlineItem;
import unnamed.PageEditor;
import unnamed.PageViewBuilder;
import unnamed.ParagraphType;
import unnamed.Preconditions;

/**
 * The editor data, supplied to complex controls.
 * 
 */
public final class PageEditorContext extends PageEditor {
	
	/**
	 * Used only when an attachment is opened with a null path.
	 */
	private static final String LOG_TAG2 = "MNPageCustomEditorDataContext";
	
	/**
	 * A ResourcesCleaner built around this context, handed out by getFileRequestListener.
	 */
	private final FileRequestListener listener;

	// Attachments
	String pageDir;

	/* Page model */
	private final Page pageModel;
	/**
	 * Stays null until initialize builds it, so getNotebookEditor can return null and
	 * reloadBitmaps does nothing before then.
	 */
	private NotebookEditor pageViewModel;
	private final BitmapLoader bitmapProvider;

	/**
	 * Target of most forwarded calls; the constructor rejects null, so every forwarding method
	 * relies on it being set.
	 */
	final MNPageEditor pageEditor;
	final Context context;

	/* controls */
    private boolean addTextButtonChecked = false;
    
    // Media
    private final ArrayList<Command> mediaIndexes;
    
	/**
	 * Only pageEditor and pageModel are checked for null; pageDir and bitmapProvider are stored as
	 * given.
	 */
	public PageEditorContext(Activity activity, String pageDir, FeedEntry page, Page pageModel,
			MNPageEditor pageEditor, BitmapLoader bitmapProvider) {
		super(activity, page);

		this.listener = new ResourcesCleaner(this);
		this.mediaIndexes = new ArrayList<Command>();
		
        Preconditions.checkNotNull(pageEditor, "pageEditor is null");
        Preconditions.checkNotNull(pageModel, "pageModel is null");
        
		this.pageDir = pageDir;
		this.pageEditor = pageEditor;
		this.pageModel = pageModel;
		this.context = activity;
		this.bitmapProvider = bitmapProvider;
	}

	/**
	 * Returns the page directory.
	 * 
	 * @return The page directory.
	 */
	public String getPageDir() {
		return this.pageDir;
	}

	/** Releases the loaded bitmaps. */
	public void releaseBitmaps() {
		this.bitmapProvider.clearBitmaps();
	}

	@Override
	public int getTextColor() {
		// Falls back to 0 without an editor, the same value refreshTextControls passes as the old
		// "textColor".
		return pageEditor == null ? 0 : pageEditor.getFontColor();
	}

	public BitmapLoader getBitmapLoader() {
		return bitmapProvider;
	}

	public FileRequestListener getFileRequestListener() {
		return listener;
	}

	private Page getPageModel() {
		return pageModel;
	}

	public NotebookEditor getNotebookEditor() {
		return pageViewModel;
	}

	/**
	 * Builds the page view model and notifies the listeners.
	 */
	public void initialize() {
		final BitmapLoader loader = bitmapProvider;
		final android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The view model is sized for the screen density, and its bitmaps are requested through
		// the shared loader while it is built.
		pageViewModel = new PageViewBuilder(loader).buildPage(pageModel, metrics.densityDpi);
		this.changeSupport.firePropertyChange("pageViewModel", null, pageViewModel);
	}

	/**
	 * Reattaches the bitmaps to the nodes, clips and ink drawings of the page view model.
	 */
	public void reloadBitmaps() {
		// Meant for use after releaseBitmaps: with BitmapCache as the loader, missing or recycled
		// entries are decoded again on request, so each element gets a live bitmap.
		final BitmapLoader loader = bitmapProvider;
		final NotebookEditor outline = pageViewModel;
		if (outline != null) {
			for (OutlineItem item : outline.outlines) {
				for (LayoutNode node : item.nodes) {
					// Drawing a node with the loader is what pulls its bitmap back in; nothing is
					// drawn to the screen here.
					node.draw(loader); // loads required bitmap
				}
			}

			for (BitmapClip clip : outline.clips) {
				clip.setBitmapLoader(loader);
			}

			for (InkDrawingElement inkDrawing : outline.inkDrawings) {
				// Thumbnails are looked up by the ink drawing's path, which BitmapCache resolves
				// against the page directory.
				inkDrawing.thumbnail = loader.loadBitmap(inkDrawing.path);
			}
		}
	}

	public static int getDeleteIconId() {

		return R.drawable.i_edit_btn_delete;
	}

	public AttachmentOpenListener getAttachmentOpenListener() {
		// Resolves filePath under the page directory, guesses the MIME type from its extension and
		// starts a viewing activity for it.
		AttachmentOpenListener listener = new AttachmentOpenListener() {
			@Override
			public void openAttachment(String filePath, String fileName) {
				if (filePath == null) {
					Log.e(LOG_TAG2, "path is null");
				} else {
					try {
						File pageDir = new File(PageEditorContext.this.pageDir);
						File file = new File(pageDir, filePath);
						Uri fileUri = Uri.fromFile(file);
						// For example, "files/report.pdf" gives extension "pdf" and type
						// "application/pdf"; a path without an extension leaves the type null.
						String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
						String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
						Intent intentUpload = new Intent(Intent.ACTION_VIEW);
						intentUpload.setDataAndType(fileUri, type);
						intentUpload.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intentUpload);
					} catch (ActivityNotFoundException e) {
						if (fileName == null) {
							fileName = "";
						}
						String canNotOpen = "Can't open attachment" + " " + fileName;
						Toast.makeText(context, canNotOpen, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		return listener;
	}

	public ToolbarListener getTextToolbarListener() {
		ToolbarListener listener = new ToolbarListener() {

			@Override
			public void onConfirm() {
				// Confirming re-reads the paragraph icon, colour and size before switching to the
				// text editing bar.
				refreshTextControls();
				showEditTextBar();
				// Confirming ends add-text mode, which clears the checked state that startAddText
				// set.
				setAddTextButtonChecked(false);
			}

			@Override
			public void onCancel() {
				showEditingBar();
			}

			@Override
			public void onReset() {
				refreshTextControls();
			}

		};
		return listener;
	}

	/**
	 * In both modes the progress bar is hidden; true shows the editing bar and hides attachments,
	 * false removes the bar from layout and brings the attachments back.
	 */
	public void setTextEditMode(boolean b) {
		if (b) {
			// Show editing bar
			// Hide attachments
			setProgressBarVisibility(View.INVISIBLE);
			setEditingBarVisibility(View.VISIBLE);
			hideAttachments();
		} else {
			// Hide editing bar
			setProgressBarVisibility(View.INVISIBLE);
			setEditingBarVisibility(View.GONE);
			showAttachmentsExpandButton();
			reloadAttachments();
		}
	}
	
    @Override
    protected void startAddText() {
    	// The widget starts add-text mode first, then the checked flag is set and announced;
    	// onConfirm in the text toolbar listener clears it.
    	pageEditor.startAddText();
        setAddTextButtonChecked(true);
    }
    
    public boolean isAddTextButtonChecked() {
        return addTextButtonChecked;
    }
    
    private void setAddTextButtonChecked(boolean addTextButtonChecked) {
        // The previous value is passed so listeners receive the actual change, from false to true
        // or back.
        boolean oldValue = this.addTextButtonChecked;
        this.addTextButtonChecked = addTextButtonChecked;
        changeSupport.firePropertyChange("addTextButtonChecked", oldValue, addTextButtonChecked);
    }

    @Override
    protected void setImage(Uri fileUri) {
      String relativePath = toRelativePath(fileUri);
      pageEditor.insertImage(relativePath);
    }

    /**
     * If the Uri is relative, returns the Uri's path.
     * If the Uri is absolute, returns its canonical path,
     * relative to the page directory when it lies inside it.
     *
     * @param fileUri Uri for the image holding resource.
     * @return Relative path to the specified Uri.
     */
    private String toRelativePath(Uri fileUri) {
      String relativePath = fileUri.getPath();
      if (!fileUri.isRelative()) {
        final String pagePath = FilesUtils.canonicalize(this.pageDir);
        relativePath = FilesUtils.canonicalize(relativePath);
        if (relativePath.contains(pagePath)) {
          relativePath = relativePath.substring(pagePath.length() + 1);
        }
      }
      return relativePath;
    }

    @Override
    protected void stopInkEditing() {
      pageEditor.finishInkEditing();
    }

    @Override
    protected InkSaveTask.InkSaveOptions getInkSaveOptions() {
      return new InkSaveTask.InkSaveOptions() {
        @Override
        public void onInsert(final String pageUrl, final Uri uri, final int left, final int top, final int width, final int right, final int bottom, final int rotation, final int height, final PointF[] points) {
          // The insert is queued through pageEditor.post, so it happens after onInsert returns
          // rather than on the caller's stack.
          pageEditor.post(new Runnable() {
            @Override
            public void run() {
              final ListItemData listItemData = new ListItemData();
              // The label carries the page url and the description the image path relative to the
              // page directory, in the same form setImage inserts.
              listItemData.setLabel(pageUrl);
              listItemData.setDescription(toRelativePath(uri));
              listItemData.setLeft(left);
              listItemData.setTop(top);
              listItemData.setWidth(width);
              listItemData.setRight(right);
              listItemData.setBottom(bottom);
              listItemData.setRotation(rotation);
              listItemData.setHeight(height);
              listItemData.setPoints(points);
              pageEditor.insertInk(listItemData);
            }
          });
        }
      };
    }

    @Override
    protected int getViewScrollY() {
      return pageEditor.getScrollY();
    }

    @Override
    protected int getViewScrollX() {
      return pageEditor.getScrollX();
    }

    @Override
    protected float getDisplayScale() {
      return pageEditor.getScale();
    }

    @Override
    protected void insertAttachment(String requestId, String name, String path, File fileMedia) {
        // Only the request id, name and path reach the editor; fileMedia is not passed on.
        pageEditor.insertAttachment(requestId, name, path);
    }
    
    @Override
    protected void insertAudioRecording(String path, String requestId, long timeIndex) {
        Preconditions.checkNotNull(path, "id is null"); 
        Preconditions.checkNotNull(requestId, "mediaId is null"); 
        
        // An InsertMediaIndex command stamped with the page timestamp and the current time; it is
        // only queued here, in the list type PageSaver.setPendingInserts accepts.
        Command command = new Command();
        command.setPageId(page.getTimestamp());
        command.setDate(new Date());
        command.setType("InsertMediaIndex");
        command.addArgument(new KeyValuePair("id", path));
        command.addArgument(new KeyValuePair("mediaID", requestId));
        // Stored as a decimal string, so a timeIndex of 15000 becomes "15000".
        command.addArgument(new KeyValuePair("timeIndex", String.valueOf(timeIndex)));
        
        mediaIndexes.add(command);
    }

    @Override
    protected void undo() {
      pageEditor.undo();
    }

    @Override
    protected void indent() {
      pageEditor.indent();
    }

    @Override
    protected void outdent() {
      pageEditor.outdent();
    }

    @Override
    protected boolean isStrikethrough() {
      return pageEditor.isStrikethrough();
    }

    @Override
    protected boolean isUnderlined() {
      return pageEditor.isUnderlined();
    }

    @Override
    protected boolean isItalic() {
      return pageEditor.isItalic();
    }

    @Override
    protected boolean isBold() {
      return pageEditor.isBold();
    }

    @Override
    protected void toggleBold() {
      // Each toggle reads the current state from the widget and applies the opposite, so repeated
      // clicks alternate.
      if (pageEditor.isBold()) {
        pageEditor.removeBold();
      } else {
        pageEditor.applyBold();
      }
    }

    @Override
    protected void toggleItalic() {
      if (pageEditor.isItalic()) {
        pageEditor.removeItalic();
      } else {
        pageEditor.applyItalic();
      }
    }

    @Override
    protected void toggleStrike() {
      if (pageEditor.isStrikethrough()) {
        pageEditor.removeStrikethrough();
      } else {
        pageEditor.applyStrikethrough();
      }
    }

    @Override
    protected void toggleUnderline() {
      if (pageEditor.isUnderlined()) {
        pageEditor.removeUnderline();
      } else {
        pageEditor.applyUnderline();
      }
    }

    @Override
    protected void setPlainParagraph() {
      // Acts only while in bullet mode; calling it in plain mode changes nothing.
      if (pageEditor.isBulletListMode()) {
        pageEditor.switchToPlainText();
        setParagraphTypeIcon(context.getResources().getDrawable(R.drawable.i_edit_bullet_list));
      }
    }

    @Override
    protected void setBulletList() {
      // Acts only while in plain mode; calling it in bullet mode changes nothing.
      if (!pageEditor.isBulletListMode()) {
        pageEditor.switchToBulletList();
        setParagraphTypeIcon(context.getResources().getDrawable(R.drawable.i_edit_plain_text));
      }
    }

    @Override
    protected void setNumberedList() {
    }

    @Override
    protected ParagraphType getParagraphType() {
      // Only these two types are ever reported.
      return pageEditor.isBulletListMode() ? ParagraphType.TEXT_MODE_BULLET_LIST : ParagraphType.TEXT_MODE_PLAIN;
    }

    @Override
    public Drawable getParagraphTypeIcon() {
      Resources resources = context.getResources();
      return pageEditor.isBulletListMode() ?
          resources.getDrawable(R.drawable.i_edit_bullet_list) :
          resources.getDrawable(R.drawable.i_edit_plain_text);
    }

    @Override
    protected void applyTextColor(ColorKey fontColor) {
      // A null colour is ignored; otherwise the components become an opaque colour, so (255, 0, 0)
      // gives 0xFFFF0000.
      if (fontColor != null) {
        pageEditor.setFontColor(Color.rgb(fontColor.red, fontColor.green, fontColor.blue));
      }
    }

    @Override
    protected int getFontSize() {
      return pageEditor.getFontSize();
    }

    @Override
    protected void setFontSize(int index) {
      pageEditor.setFontSize(index);
    }

    /**
     * The old values 0 and null make the events carry fresh values so listeners re-read colour and
     * size.
     */
    private void refreshTextControls() {
      Resources resources = context.getResources();
      if (pageEditor.isBulletListMode()) {
        this.setParagraphTypeIcon(resources.getDrawable(R.drawable.i_edit_bullet_list));
      } else {
        this.setParagraphTypeIcon(resources.getDrawable(R.drawable.i_edit_plain_text));
      }

      this.changeSupport.firePropertyChange("textColor", 0, getTextColor());
      this.changeSupport.firePropertyChange("textSizeImage", null, getTextSizeIcon());
    }

	@Override
	protected void dismissComboPanel() {
	}

	/**
	 * The live list is returned, so the caller sees commands added after this call and any change
	 * it makes is seen here.
	 */
	public ArrayList<Command> getMediaIndexes() {
		return mediaIndexes;
	}

	public View.OnClickListener getAddTextClickListener() {
	    View.OnClickListener listener = new View.OnClickListener() {
	        
	        public void onClick(View view) {
	            // The search panel is hidden before the widget enters add-text mode.
	            setSearchPanelVisibility(View.GONE);
	            pageEditor.onAddTextClicked();
	
	        }
	    };
	    return listener;
	}

	public View.OnClickListener getListClickListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			
			public void onClick(View view) {
				pageEditor.onListClicked();
			}
		};
		return listener;
	}

	public View.OnClickListener getIndentClickListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			
			public void onClick(View view) {
				pageEditor.onIndentClicked();
			}
		};
		return listener;
	}

}
