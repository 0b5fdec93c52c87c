/*
 * Holds a reference to each widget of the page editing screen and keeps those widgets in step with
 * a WebViewEditor presenter. A constructor inflates or adopts the root layout, and bindViews then
 * looks each widget up by id once. setPresenter registers this holder with the presenter and
 * pushes the presenter's full current state through bindAll. After that, propertyChange maps each
 * property name the presenter fires to the single update or bind method that re-reads that value.
 * Every update and bind method dereferences presenter, so setPresenter must run before any of
 * them.
 */
package com.gallevia.mobilenoter.ui.screens.page.webvieweditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gallevia.mobilenoter.R;
import com.gallevia.mobilenoter.ui.lib.widgets.ComboToolPanel;
import com.gallevia.mobilenoter.ui.lib.widgets.CustomWebView;
import com.gallevia.mobilenoter.ui.lib.widgets.DoubleImageButton;
import com.gallevia.mobilenoter.ui.lib.widgets.FramedColorIndicator;
import com.gallevia.mobilenoter.ui.lib.widgets.InkDrawer;
import com.gallevia.mobilenoter.ui.lib.widgets.TouchInputBlocker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Acts as a java.beans listener so that a presenter can push changes to it. All widget state comes
 * from the presenter; the holder only copies values and listeners onto views.
 */
public final class EditorViewHolder implements PropertyChangeListener {
    /**
     * Inflated or adopted root of the screen. bindViews tags it with this holder, so code holding
     * only the view can get the holder back through getTag.
     */
    private FrameLayout root;
    private View pageTitleBar;
    private FrameLayout mainContainer;
    private CustomWebView webView;
    private InkDrawer inkDrawer;
    private TouchInputBlocker touchInputBlocker;
    private Button attachmentsExpandButton;
    private ProgressBar progressBar;
    private LinearLayout attachmentsPanel;
    private LinearLayout attachmentsPanelHeader;
    private ImageView attachmentsIcon;
    private TextView attachmentsHeader;
    private TextView attachmentsInfo;
    private ListView attachmentsList;
    private Button attachmentsCollapseButton;
    private TextView noContentLabel;
    private RelativeLayout searchPanel;
    private TextView queryLabel;
    private TextView searchQuery;
    private TextView foundLabel;
    private TextView foundOccurencesCount;
    private ImageButton closeSearchButton;
    private ImageButton findNextButton;
    private ImageButton findPrevButton;
    private ComboToolPanel editTextBar;
    private ImageButton textEditCompleteButton;
    private ImageButton textEditMoveCursorLeftButton;
    private ImageButton textEditMoveCursorRightButton;
    private DoubleImageButton paragraphTypeButton;
    private DoubleImageButton textStyleButton;
    private DoubleImageButton textSizeButton;
    private FramedColorIndicator textColorIndicator;
    private ComboToolPanel inksBar;
    private ImageButton inkClearButton;
    private ImageButton inkUndoButton;
    private DoubleImageButton inkBrushWidthButton;
    private FramedColorIndicator inkColorIndicator;
    private ImageButton inkCompleteButton;
    private ComboToolPanel editingBar;
    private ToggleButton addTextButton;
    private DoubleImageButton addImageButton;
    private ImageButton addInkButton;
    private ToggleButton addAudioButton;
    private TextView audioTimerText;

    /**
     * Null until setPresenter is first called. While it is set, this holder is registered as a
     * property change listener on it.
     */
    private WebViewEditor presenter;

    // The byte argument is ignored.
    public EditorViewHolder(Context context, byte unused) {
        // Delegates to the inflating constructor.
        this(context);
    }

    private EditorViewHolder(Context context) {
        // Inflates with no parent and attachToRoot false, so the caller must add root to a
        // container itself. The cast requires the screen_page layout's top element to be a
        // FrameLayout, or this line throws ClassCastException.
        root = (FrameLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.screen_page, null, false);
        // Must follow the assignment of root, because bindViews searches inside root.
        bindViews();
    }

    private EditorViewHolder(View view) {
        // Adopts an already inflated view, which must be a FrameLayout holding the same ids that
        // bindViews looks up.
        root = (FrameLayout) view;
        bindViews();
    }

    public final FrameLayout getRoot() {
        return root;
    }

    public final View getPageTitleBar() {
        return pageTitleBar;
    }

    public final FrameLayout getMainContainer() {
        return mainContainer;
    }

    public final CustomWebView getWebView() {
        return webView;
    }

    private void bindWebChromeClient() {
        // Each call builds a new inner EditorChromeClient tied to the current presenter, so
        // rebinding after a presenter swap keeps the web view from reaching back into the old one.
        webView.setWebChromeClient(presenter.new EditorChromeClient());
    }

    public final InkDrawer getInkDrawer() {
        return inkDrawer;
    }

    private void bindStrokesCountListener() {
        // Hands the ink drawer whatever callback the presenter currently exposes. It runs again on
        // the onStrokesCountChanged listener event, so a replaced callback reaches the drawer.
        inkDrawer.setOnStrokesCountChanged(presenter.getInkStateCallback());
    }

    public final TouchInputBlocker getTouchInputBlocker() {
        return touchInputBlocker;
    }

    private Button getAttachmentsExpandButton() {
        return attachmentsExpandButton;
    }

    private void updateAttachmentsExpandButtonText() {
        // The property name that triggers this refresh is attachmentsCount, not a name matching
        // the method.
        attachmentsExpandButton.setText(presenter.getAttachmentsCountText());
    }

    private void bindAttachmentsExpandClick() {
        // Runs again on attachmentExpandClickListener, so the button always carries the
        // presenter's latest listener rather than the one present at bind time.
        attachmentsExpandButton.setOnClickListener(presenter.getExpandAttachmentsListener());
    }

    private void updateAttachmentsExpandVisibility() {
        // The value goes straight into setVisibility, so the presenter must return one of
        // View.VISIBLE, View.INVISIBLE or View.GONE.
        attachmentsExpandButton.setVisibility(presenter.getAttachmentsExpandButtonVisibility());
    }

    private ProgressBar getProgressBar() {
        return progressBar;
    }

    private void updateProgressBarVisibility() {
        // Refreshed on the progressBarVisibility event.
        progressBar.setVisibility(presenter.getProgressBarVisibility());
    }

    public final LinearLayout getAttachmentsPanel() {
        return attachmentsPanel;
    }

    private void updateAttachmentsPanelVisibility() {
        // The property name used for this refresh is attachmentsVisibility.
        attachmentsPanel.setVisibility(presenter.getAttachmentsVisibility());
    }

    private LinearLayout getAttachmentsPanelHeader() {
        return attachmentsPanelHeader;
    }

    private ImageView getAttachmentsIcon() {
        return attachmentsIcon;
    }

    private TextView getAttachmentsHeader() {
        return attachmentsHeader;
    }

    private TextView getAttachmentsInfo() {
        return attachmentsInfo;
    }

    private void updateAttachmentsInfo() {
        attachmentsInfo.setText(presenter.getAttachmentsInfoText());
    }

    private ListView getAttachmentsList() {
        return attachmentsList;
    }

    private void bindAttachmentsAdapter() {
        // Runs again on attachmentsAdapter, which lets the presenter swap the whole adapter.
        // Content changes within the same adapter do not pass through this holder.
        attachmentsList.setAdapter(presenter.getAttachmentsAdapter());
    }

    private void bindAttachmentItemClick() {
        // Runs again on attachmentItemClickListener.
        attachmentsList.setOnItemClickListener(presenter.getAttachmentItemClickListener());
    }

    private Button getAttachmentsCollapseButton() {
        return attachmentsCollapseButton;
    }

    private void bindAttachmentCollapseClick() {
        // Runs again on attachmentCollapseClickListener.
        attachmentsCollapseButton.setOnClickListener(presenter.getCollapseAttachmentsListener());
    }

    public final TextView getNoContentLabel() {
        return noContentLabel;
    }

    public final RelativeLayout getSearchPanel() {
        return searchPanel;
    }

    private TextView getQueryLabel() {
        return queryLabel;
    }

    private TextView getSearchQuery() {
        return searchQuery;
    }

    private void updateSearchQuery() {
        // Refreshed on the searchQuery event. The text shown is whatever the presenter returns at
        // that moment, not the value carried in the event.
        searchQuery.setText(presenter.getSearchQuery());
    }

    private TextView getFoundLabel() {
        return foundLabel;
    }

    private TextView getFoundOccurencesCount() {
        return foundOccurencesCount;
    }

    private void updateFoundOccurencesCount() {
        // The property name spells "Occurences" as foundOccurencesCount. A presenter firing any
        // other spelling would not refresh this label.
        foundOccurencesCount.setText(presenter.getFoundOccurrencesCountText());
    }

    public final ImageButton getCloseSearchButton() {
        return closeSearchButton;
    }

    public final ImageButton getFindNextButton() {
        return findNextButton;
    }

    public final ImageButton getFindPrevButton() {
        return findPrevButton;
    }

    public final ComboToolPanel getEditTextBar() {
        return editTextBar;
    }

    private void updateEditTextBarVisibility() {
        // Refreshed on editTextBarVisibility.
        editTextBar.setVisibility(presenter.getEditTextBarVisibility());
    }

    private ImageButton getTextEditCompleteButton() {
        return textEditCompleteButton;
    }

    private void bindTextEditCompleteClick() {
        // Binds the listener the presenter returns from getUndoListener. It runs again when the
        // presenter fires textEditCompleteClickListener.
        textEditCompleteButton.setOnClickListener(presenter.getUndoListener());
    }

    private ImageButton getTextEditMoveCursorLeftButton() {
        return textEditMoveCursorLeftButton;
    }

    private void bindTextEditMoveCursorLeftClick() {
        // Takes the presenter's getIndentListener result. It runs again on
        // textEditMoveCursorLeftClickListener.
        textEditMoveCursorLeftButton.setOnClickListener(presenter.getIndentListener());
    }

    private ImageButton getTextEditMoveCursorRightButton() {
        return textEditMoveCursorRightButton;
    }

    private void bindTextEditMoveCursorRightClick() {
        // Takes the presenter's getOutdentListener result. It runs again on
        // textEditMoveCursorRightClickListener.
        textEditMoveCursorRightButton.setOnClickListener(presenter.getOutdentListener());
    }

    private DoubleImageButton getParagraphTypeButton() {
        return paragraphTypeButton;
    }

    private void updateParagraphTypeIcon() {
        // Refreshed on paragraphTypeIcon. The drawable is replaced on each event even if the
        // presenter returns the same one.
        paragraphTypeButton.setImageDrawable(presenter.getParagraphTypeIcon());
    }

    private void bindParagraphTypeClick() {
        // Runs again on paragraphTypeClickListener.
        paragraphTypeButton.setOnClickListener(presenter.getParagraphMenuListener());
    }

    private DoubleImageButton getTextStyleButton() {
        return textStyleButton;
    }

    private void bindTextStyleClick() {
        // Runs again on textStyleClickListener.
        textStyleButton.setOnClickListener(presenter.getTextStyleMenuListener());
    }

    private DoubleImageButton getTextSizeButton() {
        return textSizeButton;
    }

    private void updateTextSizeIcon() {
        // The property name that triggers this refresh is textSizeImage.
        textSizeButton.setImageDrawable(presenter.getTextSizeIcon());
    }

    private void bindTextSizeClick() {
        // Runs again on textSizeClickListener.
        textSizeButton.setOnClickListener(presenter.getTextSizeListener());
    }

    private FramedColorIndicator getTextColorIndicator() {
        return textColorIndicator;
    }

    private void updateTextColor() {
        // Refreshed on the textColor event.
        textColorIndicator.setColor(presenter.getTextColor());
    }

    private void bindTextColorClick() {
        // Runs again on textColorClickListener.
        textColorIndicator.setOnClickListener(presenter.getTextColorListener());
    }

    private ComboToolPanel getInksBar() {
        return inksBar;
    }

    private void updateInksBarVisibility() {
        // Refreshed on inksBarVisibility.
        inksBar.setVisibility(presenter.getInksBarVisibility());
    }

    private ImageButton getInkClearButton() {
        return inkClearButton;
    }

    private void updateInkClearEnabled() {
        // The enabled state is driven by the inkClearButtonEnabled event, so the presenter must
        // fire it whenever canClearInk's answer may change.
        inkClearButton.setEnabled(presenter.canClearInk());
    }

    private void bindInkClearClick() {
        // Runs again on inkClearClickListener.
        inkClearButton.setOnClickListener(presenter.getInkClearListener());
    }

    private ImageButton getInkUndoButton() {
        return inkUndoButton;
    }

    private void updateInkUndoEnabled() {
        // Driven by the inkUndoButtonEnabled event, in the same way as the clear button.
        inkUndoButton.setEnabled(presenter.canUndoInk());
    }

    private void bindInkUndoClick() {
        // Runs again on inkUndoClickListener.
        inkUndoButton.setOnClickListener(presenter.getInkUndoListener());
    }

    private DoubleImageButton getInkBrushWidthButton() {
        return inkBrushWidthButton;
    }

    private void bindInkBrushWidthClick() {
        // Runs again on inkBrushWidthClickListener.
        inkBrushWidthButton.setOnClickListener(presenter.getBrushWidthListener());
    }

    private FramedColorIndicator getInkColorIndicator() {
        return inkColorIndicator;
    }

    private void updateInkColor() {
        // Refreshed on the inkColor event.
        inkColorIndicator.setColor(presenter.getInkColor());
    }

    private void bindInkColorClick() {
        // Runs again on inkColorClickListener.
        inkColorIndicator.setOnClickListener(presenter.getInkColorListener());
    }

    private ImageButton getInkCompleteButton() {
        return inkCompleteButton;
    }

    private void bindInkCompleteClick() {
        // Runs again on inkCompleteClickListener.
        inkCompleteButton.setOnClickListener(presenter.getInkCompleteListener());
    }

    public final ComboToolPanel getEditingBar() {
        return editingBar;
    }

    private void updateEditingBarVisibility() {
        // Refreshed on editingBarVisibility.
        editingBar.setVisibility(presenter.getEditingBarVisibility());
    }

    public final ToggleButton getAddTextButton() {
        return addTextButton;
    }

    private void bindAddTextClick() {
        // Runs again on addTextClickListener. The toggle's checked state is never set from the
        // presenter here, unlike the audio toggle.
        addTextButton.setOnClickListener(presenter.getAddTextListener());
    }

    private DoubleImageButton getAddImageButton() {
        return addImageButton;
    }

    private void bindAddImageClick() {
        // Runs again on addImageClickListener.
        addImageButton.setOnClickListener(presenter.getInsertImageListener());
    }

    private ImageButton getAddInkButton() {
        return addInkButton;
    }

    private void bindAddInkClick() {
        // The presenter's ink mode listener is bound here. It runs again on addInkClickListener.
        addInkButton.setOnClickListener(presenter.getInkModeListener());
    }

    private ToggleButton getAddAudioButton() {
        return addAudioButton;
    }

    private void bindAddAudioClick() {
        // Runs again on addAudioClickListener.
        addAudioButton.setOnClickListener(presenter.getAudioRecordListener());
    }

    private void updateAddAudioChecked() {
        // Overwrites the toggle's own checked state with the presenter's recording flag. It runs
        // on audioButtonChecked, so a tap that the presenter rejects is undone on the next event.
        addAudioButton.setChecked(presenter.isRecordingAudio());
    }

    private TextView getAudioTimerText() {
        return audioTimerText;
    }

    private void updateAudioTimerText() {
        // Refreshed on audioTimerText. The holder reformats nothing; the presenter supplies the
        // final text.
        audioTimerText.setText(presenter.getAudioTimerText());
    }

    private void updateAudioTimerVisibility() {
        // Refreshed on audioTimerVisibility.
        audioTimerText.setVisibility(presenter.getAudioTimerVisibility());
    }

    /**
     * Called once from each constructor. A wrong widget type for an id throws ClassCastException
     * here. A missing id leaves the field null, and the first update or bind touching that field
     * then fails. Some ids differ from the field name, for example text_color_button feeds
     * textColorIndicator.
     */
    private void bindViews() {
        // Tagging happens before the lookups, so the tag is set even if a later cast throws.
        root.setTag(this);
        pageTitleBar = root.findViewById(R.id.page_title_bar);
        mainContainer = (FrameLayout) root.findViewById(R.id.main_container);
        webView = (CustomWebView) root.findViewById(R.id.web_view);
        inkDrawer = (InkDrawer) root.findViewById(R.id.ink_drawer);
        touchInputBlocker = (TouchInputBlocker) root.findViewById(R.id.web_view_touch_input_blocker);
        attachmentsExpandButton = (Button) root.findViewById(R.id.attachments_expand_button);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        attachmentsPanel = (LinearLayout) root.findViewById(R.id.attachments_panel);
        attachmentsPanelHeader = (LinearLayout) root.findViewById(R.id.attachments_panel_header);
        attachmentsIcon = (ImageView) root.findViewById(R.id.attachments_icon);
        attachmentsHeader = (TextView) root.findViewById(R.id.attachments_header);
        attachmentsInfo = (TextView) root.findViewById(R.id.attachments_info);
        attachmentsList = (ListView) root.findViewById(R.id.attachments_list);
        attachmentsCollapseButton = (Button) root.findViewById(R.id.attachments_collapse_button);
        noContentLabel = (TextView) root.findViewById(R.id.no_content_label);
        searchPanel = (RelativeLayout) root.findViewById(R.id.search_panel);
        queryLabel = (TextView) root.findViewById(R.id.query_label);
        searchQuery = (TextView) root.findViewById(R.id.search_query);
        foundLabel = (TextView) root.findViewById(R.id.found_label);
        foundOccurencesCount = (TextView) root.findViewById(R.id.found_occurences_count);
        closeSearchButton = (ImageButton) root.findViewById(R.id.close_search_button);
        findNextButton = (ImageButton) root.findViewById(R.id.find_next_button);
        findPrevButton = (ImageButton) root.findViewById(R.id.find_prev_button);
        editTextBar = (ComboToolPanel) root.findViewById(R.id.edit_text_bar);
        textEditCompleteButton = (ImageButton) root.findViewById(R.id.text_edit_complete_button);
        textEditMoveCursorLeftButton = (ImageButton) root.findViewById(R.id.text_edit_move_cursor_left_button);
        textEditMoveCursorRightButton = (ImageButton) root.findViewById(R.id.text_edit_move_cursor_right_button);
        paragraphTypeButton = (DoubleImageButton) root.findViewById(R.id.paragraph_type_button);
        textStyleButton = (DoubleImageButton) root.findViewById(R.id.text_style_button);
        textSizeButton = (DoubleImageButton) root.findViewById(R.id.text_size_button);
        textColorIndicator = (FramedColorIndicator) root.findViewById(R.id.text_color_button);
        inksBar = (ComboToolPanel) root.findViewById(R.id.inks_bar);
        inkClearButton = (ImageButton) root.findViewById(R.id.ink_clear_button);
        inkUndoButton = (ImageButton) root.findViewById(R.id.ink_undo_button);
        inkBrushWidthButton = (DoubleImageButton) root.findViewById(R.id.ink_brush_width_button);
        inkColorIndicator = (FramedColorIndicator) root.findViewById(R.id.ink_color_button);
        inkCompleteButton = (ImageButton) root.findViewById(R.id.ink_complete_button);
        editingBar = (ComboToolPanel) root.findViewById(R.id.editing_bar);
        addTextButton = (ToggleButton) root.findViewById(R.id.add_text_button);
        addImageButton = (DoubleImageButton) root.findViewById(R.id.add_image_button);
        addInkButton = (ImageButton) root.findViewById(R.id.add_ink_button);
        addAudioButton = (ToggleButton) root.findViewById(R.id.add_audio_button);
        audioTimerText = (TextView) root.findViewById(R.id.audio_timer_text);
    }

    /**
     * Calls every update and bind method once, so a newly set presenter overwrites all state and
     * listeners left by a previous one. Plain getters are not involved.
     */
    private void bindAll() {
        // The chrome client is rebuilt from the current presenter, as the comment in
        // bindWebChromeClient explains.
        bindWebChromeClient();
        bindStrokesCountListener();
        updateAttachmentsExpandButtonText();
        bindAttachmentsExpandClick();
        updateAttachmentsExpandVisibility();
        updateProgressBarVisibility();
        updateAttachmentsPanelVisibility();
        updateAttachmentsInfo();
        bindAttachmentsAdapter();
        bindAttachmentItemClick();
        bindAttachmentCollapseClick();
        updateSearchQuery();
        updateFoundOccurencesCount();
        updateEditTextBarVisibility();
        bindTextEditCompleteClick();
        bindTextEditMoveCursorLeftClick();
        bindTextEditMoveCursorRightClick();
        updateParagraphTypeIcon();
        bindParagraphTypeClick();
        bindTextStyleClick();
        updateTextSizeIcon();
        bindTextSizeClick();
        updateTextColor();
        bindTextColorClick();
        updateInksBarVisibility();
        updateInkClearEnabled();
        bindInkClearClick();
        updateInkUndoEnabled();
        bindInkUndoClick();
        bindInkBrushWidthClick();
        updateInkColor();
        bindInkColorClick();
        bindInkCompleteClick();
        updateEditingBarVisibility();
        bindAddTextClick();
        bindAddImageClick();
        bindAddInkClick();
        bindAddAudioClick();
        updateAddAudioChecked();
        updateAudioTimerText();
        updateAudioTimerVisibility();
    }

    /**
     * Requires a non-null presenter, because addPropertyChangeListener is called on it directly.
     */
    public final void setPresenter(WebViewEditor presenter) {
        // Unregistering first stops a replaced presenter's events from driving views that now
        // belong to the new one.
        if (this.presenter != null) this.presenter.removePropertyChangeListener(this);
        this.presenter = presenter;
        // Registration comes before bindAll. A change fired during or after the full refresh is
        // therefore still delivered, at the cost of possibly updating one widget twice.
        presenter.addPropertyChangeListener(this);
        bindAll();
    }

    private WebViewEditor getPresenter() {
        return presenter;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // In java.beans a null property name means several properties changed at once. Every
        // comparison below puts the constant first, so a null name matches no branch and no widget
        // is refreshed.
        String property = event.getPropertyName();
        // Each branch re-reads the value from the presenter rather than using event.getNewValue.
        // For example, an attachmentsCount event leads to updateAttachmentsExpandButtonText
        // calling getAttachmentsCountText. Names not listed here are ignored, and since all names
        // differ, branch order does not affect the result.
        if ("paragraphTypeIcon".equals(property)) updateParagraphTypeIcon();
        else if ("inkClearButtonEnabled".equals(property)) updateInkClearEnabled();
        else if ("attachmentsInfo".equals(property)) updateAttachmentsInfo();
        else if ("onStrokesCountChangedListener".equals(property)) bindStrokesCountListener();
        else if ("addInkClickListener".equals(property)) bindAddInkClick();
        else if ("progressBarVisibility".equals(property)) updateProgressBarVisibility();
        else if ("textEditCompleteClickListener".equals(property)) bindTextEditCompleteClick();
        else if ("audioButtonChecked".equals(property)) updateAddAudioChecked();
        else if ("textSizeClickListener".equals(property)) bindTextSizeClick();
        else if ("inkCompleteClickListener".equals(property)) bindInkCompleteClick();
        else if ("inkBrushWidthClickListener".equals(property)) bindInkBrushWidthClick();
        else if ("editTextBarVisibility".equals(property)) updateEditTextBarVisibility();
        else if ("inkColor".equals(property)) updateInkColor();
        else if ("inkColorClickListener".equals(property)) bindInkColorClick();
        else if ("addAudioClickListener".equals(property)) bindAddAudioClick();
        else if ("attachmentsExpandButtonVisibility".equals(property)) updateAttachmentsExpandVisibility();
        else if ("addImageClickListener".equals(property)) bindAddImageClick();
        else if ("textColor".equals(property)) updateTextColor();
        else if ("audioTimerVisibility".equals(property)) updateAudioTimerVisibility();
        else if ("paragraphTypeClickListener".equals(property)) bindParagraphTypeClick();
        else if ("webChromeClient".equals(property)) bindWebChromeClient();
        else if ("searchQuery".equals(property)) updateSearchQuery();
        else if ("attachmentsCount".equals(property)) updateAttachmentsExpandButtonText();
        else if ("textSizeImage".equals(property)) updateTextSizeIcon();
        else if ("addTextClickListener".equals(property)) bindAddTextClick();
        else if ("inkUndoClickListener".equals(property)) bindInkUndoClick();
        else if ("inkClearClickListener".equals(property)) bindInkClearClick();
        else if ("textEditMoveCursorLeftClickListener".equals(property)) bindTextEditMoveCursorLeftClick();
        else if ("attachmentItemClickListener".equals(property)) bindAttachmentItemClick();
        else if ("editingBarVisibility".equals(property)) updateEditingBarVisibility();
        else if ("attachmentExpandClickListener".equals(property)) bindAttachmentsExpandClick();
        else if ("textEditMoveCursorRightClickListener".equals(property)) bindTextEditMoveCursorRightClick();
        else if ("inksBarVisibility".equals(property)) updateInksBarVisibility();
        else if ("attachmentCollapseClickListener".equals(property)) bindAttachmentCollapseClick();
        else if ("attachmentsVisibility".equals(property)) updateAttachmentsPanelVisibility();
        else if ("textStyleClickListener".equals(property)) bindTextStyleClick();
        else if ("textColorClickListener".equals(property)) bindTextColorClick();
        else if ("audioTimerText".equals(property)) updateAudioTimerText();
        else if ("inkUndoButtonEnabled".equals(property)) updateInkUndoEnabled();
        else if ("foundOccurencesCount".equals(property)) updateFoundOccurencesCount();
        else if ("attachmentsAdapter".equals(property)) bindAttachmentsAdapter();
    }
}
