/*
 * An undo and redo step for an inserted file in NotebookEditor. The constructor records the item's
 * index in the editor's insertedFiles list and its file's index in the notebook's
 * Items_InsertedFile list, or -1 when that list is null. undo removes the item from those lists
 * and from insertedTexts, and redo restores it at the recorded indices.
 */
package unnamed;

import java.util.ArrayList;

public final class InsertedFileEdit extends EditAction {
  private InsertedFileText item;

  public InsertedFileEdit(final NotebookEditor editor, final InsertedFileText item) {
    super(editor, item, editor.insertedFiles.indexOf(item), editor.notebook.Items_InsertedFile == null ? -1 : editor.notebook.Items_InsertedFile.indexOf(item.insertedFile));
    this.item = item;
  }

  @Override
  public final void undo() {
    NotebookEditor editor = this.editor;
    InsertedFileText item = this.item;
    editor.insertedFiles.remove(item);
    editor.insertedTexts.remove(item);
    if (editor.notebook.Items_InsertedFile != null) editor.notebook.Items_InsertedFile.remove(item.insertedFile);
  }

  @Override
  public final void redo() {
    this.editor.restoreInsertedFile(this.item, this.itemIndex, this.subitemIndex);
  }

  @Override
  public final ArrayList<String> getStrings() {
    ArrayList<String> strings = new ArrayList<String>();
    strings.add(this.item.text);
    return strings;
  }

  @Override
  public final ArrayList<PageItem> getChildren() {
    return new ArrayList<PageItem>(this.item.children);
  }
}
