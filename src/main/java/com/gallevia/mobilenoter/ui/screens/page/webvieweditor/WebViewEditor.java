/*
 * Edits a page shown in a WebView by sending actions to the page script through a JsBridge.
 * Toolbar actions change the inherited textStyle and then push the whole style to the page as
 * JSON, and restoreTextStyle loads a style from JSON and fires property changes for the UI. A
 * saved ink stroke is queued as a command when a command saver is set, and is also inserted into
 * the page. Audio attachments are added to the attachment list, announced through change events
 * and saved to the database by SaveAttachmentTask. Many methods call jsWrapper without a null
 * check, so setJsWrapper must be called before them.
 */
package com.gallevia.mobilenoter.ui.screens.page.webvieweditor;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

import unnamed.Attachment;
import unnamed.Preconditions;
import unnamed.ColorKey;
import unnamed.Command;
import unnamed.FeedEntry;
import unnamed.InkStroke;
import unnamed.InkSaveTask;
import unnamed.JsBridge;
import unnamed.PageCommandSaver;
import unnamed.PageEditor;
import unnamed.ParagraphType;
import unnamed.VoidAction;

final class WebViewEditor extends PageEditor {

    /**
     * Null until setWebView, and the scale and scroll getters fall back to 1.0 and 0 while it is
     * unset.
     */
    private WebView webView;
    private JsBridge jsWrapper;
    /**
     * Run by dismissComboPanel, which does nothing while this is unset.
     */
    private VoidAction callback;
    /**
     * Optional: while it is null, ink strokes and audio recordings are not queued as commands.
     */
    private PageCommandSaver commandSaver;

    /**
     * Starts as plain, and changes only through applyParagraphType when the style name is found.
     */
    private ParagraphType textMode = ParagraphType.TEXT_MODE_PLAIN;

    public WebViewEditor(Activity activity, FeedEntry data) {
        super(activity, data);
    }

    public final WebChromeClient createWebChromeClient() {
        // Each call returns a new client that sends page alerts and console output to the log.
        return new EditorChromeClient();
    }

    public final void setWebView(WebView webView) {
        Preconditions.checkNotNull(webView, "webView is null");
        this.webView = webView;
    }

    public final void setJsWrapper(JsBridge jsWrapper) {
        Preconditions.checkNotNull(jsWrapper, "jsWrapper is null");
        this.jsWrapper = jsWrapper;
    }

    @Override
    protected final void startAddText() {
        jsWrapper.addText();
    }

    public final void applyParagraphType(String styleName) {

        // Unknown style names give null here, so the mode and the icon stay as they were.
        Pair<Drawable, ParagraphType> imagePair = paragraphTypeIcons.get(styleName);

        if (imagePair != null) {
            this.textMode = imagePair.second;
            this.setParagraphTypeIcon(imagePair.first);
        }
    }

    @Override
    protected final void stopInkEditing() {
        // The page's selection is cleared, then the page script is asked for the pixels-to-points
        // factor, the document offset and the highest z-index, which placing the ink needs.
        jsWrapper.unselectAll();
        jsWrapper.requestPixelsToPointsCoeff();
        jsWrapper.requestDocumentOffset();
        jsWrapper.requestMaxZIndex();
    }

    @Override
    protected final InkSaveTask.InkSaveOptions getInkSaveOptions() {
        // The editor is captured in a local so the anonymous options object can reach its fields,
        // including private ones like commandSaver and jsWrapper.
        final WebViewEditor webPageEditor = this;
        return new InkSaveTask.InkSaveOptions() {

            @Override
            public final void onInkSaved(String id, Uri imageUri, int left, int top, int alpha, int width, int height, int color, int strokeWidth, PointF[] points) {

                if (webPageEditor.commandSaver != null) {
                    InkStroke inkStroke = new InkStroke();
                    inkStroke.setId(id);
                    // The saved stroke scales position, size and brush width by inkScale and
                    // truncates the result. For example, left 101 with inkScale 0.75 gives 75.75,
                    // which is stored as 75.
                    inkStroke.setPositionX((int) (left * webPageEditor.inkScale));
                    inkStroke.setPositionY((int) (top * webPageEditor.inkScale));
                    inkStroke.setWidth((int) (width * webPageEditor.inkScale));
                    inkStroke.setHeight((int) (height * webPageEditor.inkScale));
                    // The alpha argument is stored as the stroke's z-index.
                    inkStroke.setZIndex(alpha);
                    inkStroke.setBrushWidth((int) (strokeWidth * webPageEditor.inkScale));
                    // Only the red, green and blue parts of the color are kept, so its alpha is
                    // dropped.
                    inkStroke.setColor(Color.red(color), Color.green(color), Color.blue(color));
                    inkStroke.setPoints(points);
                    Command command = inkStroke.toCommand();
                    webPageEditor.commandSaver.queueCommand(command);
                }

                if (webPageEditor.jsWrapper != null) {
                    // The WebView insertion uses the unscaled position offset by the document
                    // offset, so it is in page coordinates rather than the scaled values saved
                    // above.
                    webPageEditor.jsWrapper.addInk(id, imageUri.toString(), left + webPageEditor.documentOffsetX, top + webPageEditor.documentOffsetY, width, height);
                }
            }
        };
    }

    @Override
    protected final float getDisplayScale() {
        if (webView != null) {
            return webView.getScale();
        } else {
            return 1.0f;
        }
    }

    @Override
    protected final int getViewScrollY() {
        if (webView != null) {
            return webView.getScrollY();
        } else {
            return 0;
        }
    }

    @Override
    protected final int getViewScrollX() {
        if (webView != null) {
            return webView.getScrollX();
        } else {
            return 0;
        }
    }

    @Override
    protected final void setPlainParagraph() {
        // The type is sent to the page first, and then applied locally so that textMode and the
        // toolbar icon follow it. The bullet and numbered list setters below use the same pattern.
        jsWrapper.editOE(ParagraphType.TEXT_MODE_PLAIN);
        applyParagraphType(ParagraphType.TEXT_MODE_PLAIN.getStyleName());
    }

    @Override
    protected final void setBulletList() {
        jsWrapper.editOE(ParagraphType.TEXT_MODE_BULLET_LIST);
        applyParagraphType(ParagraphType.TEXT_MODE_BULLET_LIST.getStyleName());
    }

    @Override
    protected final void setNumberedList() {
        jsWrapper.editOE(ParagraphType.TEXT_MODE_NUMBERED_LIST);
        applyParagraphType(ParagraphType.TEXT_MODE_NUMBERED_LIST.getStyleName());
    }

    @Override
    protected final ParagraphType getParagraphType() {
        // Returns the locally cached mode and does not query the page.
        return textMode;
    }

    @Override
    protected final void setImage(Uri imageUri) {
        BitmapFactory.Options bitmapOptions = readImageBounds(imageUri);
        // If the bounds could not be read, the sizes passed here are 0 when the stream failed to
        // open, or -1 when decoding failed.
        jsWrapper.addImage(imageUri.toString(), bitmapOptions.outWidth, bitmapOptions.outHeight);
    }

    private BitmapFactory.Options readImageBounds(Uri imageUri) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        try {

            InputStream imageStream = activity.getContentResolver().openInputStream(imageUri);
            try {
                // With bounds-only decoding, decodeStream fills outWidth and outHeight without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(imageStream, null, options);
            } finally {
                // The stream is closed even if decoding throws.
                imageStream.close();
            }

        } catch (IOException e) {
            Log.w("MobileNoterEditor", "Failed to decode bitmap options", e);
        }

        return options;
    }

    @Override
    protected final void insertAttachment(String id, String name, String link, File file) {

        // Without a bridge the page view is not updated, but the attachment is still recorded
        // below.
        if (jsWrapper != null) {
            jsWrapper.addMedia(id, name, link);
        }

        // Add to page data
        this.attachAudioFile(file, link);
    }

    private void attachAudioFile(File file, String link) {
        // The old texts are taken before the list changes so the events below carry before and
        // after values. PropertyChangeSupport fires nothing when they are equal.
        CharSequence audioFileOldInfo = this.getAttachmentsInfoText();
        CharSequence audioFileOldCount = this.getAttachmentsCountText();

        Attachment audioFile = new Attachment();
        // The name is the link with ".wav" added, so link "rec1" becomes "rec1.wav". The MIME type
        // is always audio/wav.
        audioFile.setName(link + ".wav");
        audioFile.setPath(file.getPath());
        audioFile.setMimeType("audio/wav");
        // File.length returns 0 when the file does not exist.
        audioFile.setSize(file.length());
        attachments.add(audioFile);
        this.attachmentsAdapter.notifyDataSetChanged();
        this.changeSupport.firePropertyChange("attachmentsInfo", audioFileOldInfo, getAttachmentsInfoText());
        this.changeSupport.firePropertyChange("attachmentsCount", audioFileOldCount, getAttachmentsCountText());
        // The database write runs after the in-memory list is updated. If that write fails, the
        // attachment stays listed and only a toast reports the error.
        new SaveAttachmentTask(this, audioFile).execute();
    }

    @Override
    protected final void insertAudioRecording(String id, String filePath, long duration) {

        if (commandSaver != null) {
            // The recording is saved only when commandSaver is set, and is silently dropped
            // otherwise.
            this.commandSaver.addInsertMedia(id, filePath, duration);
        }
    }

    @Override
    protected final void toggleBold() {
        // Each toggle flips one flag in the shared textStyle and then sends the whole style to the
        // page, not just the changed flag.
        boolean bold = textStyle.getBold();
        textStyle.setBold(!bold);
        this.sendTextStyle();
    }

    @Override
    protected final void toggleItalic() {
        boolean italic = textStyle.getItalic();
        textStyle.setItalic(!italic);
        this.sendTextStyle();
    }

    @Override
    protected final void toggleUnderline() {
        boolean underline = textStyle.getUnderline();
        textStyle.setUnderline(!underline);
        this.sendTextStyle();
    }

    @Override
    protected final void toggleStrike() {
        boolean strikeThrough = textStyle.getStrikeThrough();
        textStyle.setStrikeThrough(!strikeThrough);
        this.sendTextStyle();
    }

    @Override
    protected final void applyTextColor(ColorKey format) {
        textStyle.setColor(format);
        this.sendTextStyle();
    }

    @Override
    protected final void undo() {
        jsWrapper.raiseEditContentCompleted();
    }

    @Override
    protected final void indent() {
        jsWrapper.moveCursorLeft();
    }

    @Override
    protected final void outdent() {
        jsWrapper.moveCursorRight();
    }

    @Override
    public final boolean isUnderlined() {
        return textStyle.getUnderline();
    }

    @Override
    public final boolean isStrikethrough() {
        return textStyle.getStrikeThrough();
    }

    @Override
    public final boolean isBold() {
        return textStyle.getBold();
    }

    @Override
    public final boolean isItalic() {
        return textStyle.getItalic();
    }

    @Override
    public final int getTextColor() {
        // With no color set this returns 0. A set color is built with Color.rgb, which is fully
        // opaque (red gives 0xFFFF0000), so it can never equal 0.
        ColorKey color = textStyle.getColor();

        if (color == null) {
            return 0;
        } else {
            return Color.rgb(color.red, color.green, color.blue);
        }
    }

    public final void restoreTextStyle(String json) {
        try {

            // The old values are captured before parsing so each property event can compare old
            // and new. If parsing throws, no events fire.
            boolean isBoldOld = textStyle.getBold();
            boolean isItalicOld = textStyle.getItalic();
            boolean isUnderlinedOld = textStyle.getUnderline();
            boolean isStrikeThroughOld = textStyle.getStrikeThrough();
            int fontSizeOld = textStyle.getFontSize();
            int textColorOld = this.getTextColor();

            textStyle.fromJson(json);

            this.changeSupport.firePropertyChange("textStyleBoldChecked", isBoldOld, textStyle.getBold());
            this.changeSupport.firePropertyChange("textStyleItalicChecked", isItalicOld, textStyle.getItalic());
            this.changeSupport.firePropertyChange("textStyleUnderlineChecked", isUnderlinedOld, textStyle.getUnderline());
            this.changeSupport.firePropertyChange("textStyleStrikethroughChecked", isStrikeThroughOld, textStyle.getStrikeThrough());
            // The font size is sent as strings, so an event fires only when the text of the number
            // changes.
            this.changeSupport.firePropertyChange("textSizeImage", String.valueOf(fontSizeOld), String.valueOf(textStyle.getFontSize()));
            this.changeSupport.firePropertyChange("textColor", textColorOld, this.getTextColor());

        } catch (JSONException e) {
            Log.w("ScreenPageDataContext", "Failed to parse json text style", e);
        }
    }

    private void sendTextStyle() {
        try {
            // If serializing fails, textStyle has already changed locally but the page keeps its
            // previous style.
            jsWrapper.setCurrentTextStyle(textStyle.toJson());
        } catch (JSONException e) {
            Log.w("ScreenPageDataContext", "Failed to generate json text style", e);
        }
    }

    @Override
    public final void setFontSize(int fontSize) {
        textStyle.setFontSize(fontSize);
        this.sendTextStyle();
    }

    @Override
    protected final int getFontSize() {
        // Unlike the other style getters, this one checks textStyle for null and returns 0 in that
        // case.
        return textStyle == null ? 0 : textStyle.getFontSize();
    }

    public final void setReadyCallback(VoidAction callback) {
        this.callback = callback;
    }

    @Override
    protected final void dismissComboPanel() {
        if (callback != null) {
            callback.invoke();
        }
    }

    public final void setCommandSaver(PageCommandSaver commandSaver) {
        this.commandSaver = commandSaver;
    }

    @Override
    protected final void blockInput() {
        // Needs setWebView to have been called first. Focus is removed from the WebView before the
        // base class blocks input.
        webView.setFocusableInTouchMode(false);
        webView.setFocusable(false);
        super.blockInput();
    }

    final class EditorChromeClient extends WebChromeClient {

        @Override
        public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("MobileNoterEditor", message);
            // Confirming lets the script's alert call return, and returning true means no dialog
            // is shown.
            result.confirm();
            return true;
        }

        @Override
        public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
            String logMessage = sourceID + ":" + lineNumber + " " + message;
            Log.d("MobileNoterEditor", logMessage);
        }

        @Override
        public final boolean onJsTimeout() {
            // Returning false lets a long-running script keep executing instead of being
            // interrupted.
            return false;
        }
    }
}
