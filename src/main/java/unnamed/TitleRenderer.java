/*
 * Holds a title object along with public drawing state for it: label and subtitle text, a content
 * node, a path and paints, plus fixed title and subtitle sizes of 36 and 12.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;

import com.jallarix.OneNoteParser.model.OneNote.API.Title;

public final class TitleRenderer extends PageElement {
  private Title title;
  private static int TITLE_SIZE = 36;
  private static int SUBTITLE_SIZE = 12;
  public String label = "";
  public ElementNode content;
  public Path path;
  public Paint paint;
  public String subtitle = "";
  public TextPaint textPaint;

  public TitleRenderer(Title t) {
    super(null);
    this.title = t;
  }
}
