/*
 * Holds the integer identifiers that the rest of the program uses to name its resources, with one
 * nested class per kind: attributes, drawables, dimensions, view styling groups, strings, menus,
 * styles, layouts, view IDs, arrays, XML files and colors. Every field is static final, and no
 * method or initializer runs here, so callers only read values and nothing is shared or changed.
 * The one link between groups is Styleable: its int arrays list Attr values, and its index
 * constants give each attribute's position in its array. Outside Styleable's small index
 * constants, each group's values share a high part that no other group uses. As a result, the same
 * simple name can appear in two groups with different numbers.
 */
package com.gallevia.mobilenoter;

/**
 * Serves only as a namespace, so a value is written as Resources2.Group.name, for example
 * Resources2.Layout2.screen_page. Each int field has a constant initializer, so the Java compiler
 * copies its value into every class that reads it. A changed number here takes effect in those
 * classes only after they are recompiled as well.
 */
public final class Resources2 {

    /**
     * Thirty attribute IDs that fill 0x7f010000 through 0x7f01001d with no gaps and no repeats,
     * though they are declared out of numeric order. Each value appears in exactly one Styleable
     * array. An attribute's number here must therefore stay equal to the entry at its Styleable
     * index; for example, rotationSpeed, 0x7f01000e, is element 1 of
     * Styleable.RotationAnimatedImage.
     */
    public static final class Attr {

        public static final int position=0x7f010010;
        public static final int rotationSpeed=0x7f01000e;
        public static final int content=0x7f010012;
        public static final int additionalDrawable=0x7f010003;
        /**
         * closedHandle, 0x7f010016, and openedHandle, 0x7f010015, are separate attributes from
         * handle, 0x7f010011. All three are indexed by Styleable.SlidingPanel, at positions 7, 6
         * and 2.
         */
        public static final int closedHandle=0x7f010016;
        public static final int centerImage=0x7f01000a;
        public static final int imageVerticalShift=0x7f01000b;
        public static final int toolPanelBackground=0x7f010008;
        /**
         * drawer_content, 0x7f010018, is a different attribute from content, 0x7f010012.
         * CustomSlidingDrawer indexes the first and SlidingPanel the second, so swapping the two
         * names reads another array's slot.
         */
        public static final int drawer_content=0x7f010018;
        public static final int allowSingleTap=0x7f01001b;
        public static final int handle=0x7f010011;
        public static final int popupOffsetFromToolPanel=0x7f010007;
        public static final int indicatorFrame=0x7f010002;
        public static final int indicatorSize=0x7f010001;
        public static final int bottomOffset=0x7f010019;
        public static final int openedHandle=0x7f010015;
        public static final int toolPanelPadding=0x7f010009;
        public static final int animateOnClick=0x7f01001c;
        public static final int topOffset=0x7f01001a;
        public static final int popupPanelBackground=0x7f010005;
        /**
         * weight, 0x7f010014, belongs to SlidingPanel at index 5, while drawer_weight, 0x7f01001d,
         * belongs to CustomSlidingDrawer at index 6. The two are not interchangeable.
         */
        public static final int weight=0x7f010014;
        public static final int alignAdditionalDrawableRight=0x7f010004;
        public static final int image=0x7f01000d;
        /**
         * drawer_handle, 0x7f010017, opens the CustomSlidingDrawer array at index 0. It is
         * distinct from handle, which sits at index 2 of SlidingPanel.
         */
        public static final int drawer_handle=0x7f010017;
        public static final int linearFlying=0x7f010013;
        public static final int imageHorizontalShift=0x7f01000c;
        public static final int drawer_weight=0x7f01001d;
        /**
         * indicatorPadding holds the lowest attribute value, 0x7f010000, and is element 0 of
         * Styleable.ColorIndicator.
         */
        public static final int indicatorPadding=0x7f010000;
        public static final int popupPanelPadding=0x7f010006;
        /**
         * animationDuration, 0x7f01000f, is the lowest of SlidingPanel's eight attributes, which
         * is why SlidingPanel_animationDuration is 0.
         */
        public static final int animationDuration=0x7f01000f;
    };

    /**
     * Drawable IDs, all of the form 0x7f02xxxx, from anialiased_i_search at 0x7f020000 up to
     * toggle_button_highlight_small at 0x7f0200a7. Fields are not declared in numeric order, so
     * the next free value cannot be read off the last line. Several families below have
     * consecutive values, noted where each family first appears.
     */
    public static final class Drawable2 {

        public static final int dialog_sync_target_wifi_icon=0x7f02001d;
        public static final int b_pages_page=0x7f02000c;
        public static final int notebooks_list_background_tile=0x7f02008a;
        public static final int arrow_up_icon=0x7f020003;
        public static final int button_edit_inks_clear=0x7f020016;
        /**
         * i_edit_text_10, 11, 12, 14 and 16 take the consecutive values 0x7f020047 to 0x7f02004b.
         * The number in each name is therefore not an offset: i_edit_text_14 is 0x7f02004a, one
         * above i_edit_text_12 rather than two.
         */
        public static final int i_edit_text_10=0x7f020047;
        public static final int i_color_sample_23=0x7f02002b;
        public static final int i_edit_text_12=0x7f020049;
        public static final int i_search=0x7f020071;
        public static final int background=0x7f02000d;
        public static final int panel_frame=0x7f02008b;
        /**
         * The five brush-width drawables numbered 0 to 4 fill 0x7f020039 to 0x7f02003d, so width_n
         * equals i_edit_ink_brush_width_0 plus n. For n = 1 this gives 0x7f02003a, as declared.
         * Only these particular values make that hold; nothing in the type keeps it true.
         */
        public static final int i_edit_ink_brush_width_1=0x7f02003a;
        public static final int text_cursor_holo_light=0x7f0200a6;
        public static final int edit_panel_popup_selected_button=0x7f020020;
        /**
         * section_NN for NN 01 to 16 runs from 0x7f020092 to 0x7f0200a1, one step per number. Each
         * sits 0x37 above the i_notebooks_NN with the same number and colour word; for example,
         * section_15_redchalk at 0x7f0200a0 pairs with i_notebooks_15_redchalk at 0x7f020069.
         */
        public static final int section_15_redchalk=0x7f0200a0;
        public static final int toggle_button_highlight_small=0x7f0200a7;
        public static final int i_attach_page=0x7f02002a;
        public static final int i_edit_ink_brush_width_4=0x7f02003d;
        public static final int i_tags=0x7f020076;
        public static final int menu_item_highlight=0x7f020088;
        public static final int button_edit_inks_undo=0x7f020017;
        /**
         * Each i_notebooks_NN for NN 01 to 16 equals i_notebooks, 0x7f02005a, plus NN; for
         * example, 03 gives 0x7f02005d. i_notebooks_48, at 0x7f02006b, does not follow that rule,
         * since it is simply the next value after _16. Code that computes one of these IDs by
         * adding to i_notebooks depends on these exact numbers.
         */
        public static final int i_notebooks_03_green=0x7f02005d;
        public static final int i_dialog_cloud=0x7f02002c;
        public static final int menu_refresh=0x7f020089;
        public static final int i_recent=0x7f020070;
        public static final int section_11_tan=0x7f02009c;
        public static final int half_tone_black=0x7f020026;
        public static final int i_edit_move_cursor_right=0x7f020044;
        public static final int i_notebooks_02_yellow=0x7f02005c;
        public static final int dialog_sync_target_cloud_icon=0x7f02001c;
        public static final int gradient_edit_panel=0x7f020023;
        public static final int attachments_handle_button=0x7f020007;
        public static final int i_notebooks_01_blue=0x7f02005b;
        /**
         * btn_default_normal, _pressed and _selected are three separate IDs, 0x7f02000e to
         * 0x7f020010. The small-button pair btn_small_pressed and btn_small_selected follows at
         * 0x7f020014 and 0x7f020015.
         */
        public static final int btn_default_pressed=0x7f02000f;
        public static final int anialiased_i_search=0x7f020000;
        public static final int tag_icon_base=0x7f0200a4;
        public static final int i_edit_text_11=0x7f020048;
        public static final int i_menu_select_text=0x7f020056;
        public static final int section_05_purple=0x7f020096;
        public static final int i_edit_text_style_strikethrough=0x7f02004f;
        public static final int screen_main_divider=0x7f02008e;
        public static final int check_icon=0x7f02001b;
        public static final int i_notebooks_13_apple=0x7f020067;
        public static final int section_06_cyan=0x7f020097;
        public static final int antialiased_i_recent=0x7f020001;
        public static final int i_edit_add_image_card=0x7f020031;
        public static final int gradient_search_bar=0x7f020024;
        public static final int btn_default_selected=0x7f020010;
        public static final int progress_bar_background=0x7f02008c;
        public static final int menu_forward=0x7f020084;
        public static final int i_edit_btn_delete_pressed=0x7f020036;
        public static final int i_sync=0x7f020075;
        public static final int attachment_icon_small=0x7f020005;
        public static final int section_12_lemon=0x7f02009d;
        /**
         * i_edit_text_style is 0x7f02004c. Its bold, italic, strikethrough and underline variants
         * follow at 0x7f02004d to 0x7f020050 in that order, which differs from the order of
         * declaration here.
         */
        public static final int i_edit_text_style_bold=0x7f02004d;
        public static final int menu_highlight_disabled=0x7f020085;
        public static final int i_edit_text_style_underline=0x7f020050;
        public static final int screen_main_divider_vertical=0x7f02008f;
        public static final int i_edit_bullet_list=0x7f020037;
        public static final int i_edit_inks_clear=0x7f02003f;
        public static final int section_09_bluemist=0x7f02009a;
        public static final int i_edit_ink_brush_width_2=0x7f02003b;
        public static final int i_menu_expand_all=0x7f020053;
        public static final int menu_back=0x7f020083;
        public static final int screen_tags_header_gradient=0x7f020091;
        public static final int i_pages_section=0x7f02006e;
        public static final int i_attach_collapse=0x7f020029;
        public static final int section_04_red=0x7f020095;
        public static final int section_08_magenta=0x7f020099;
        /**
         * Drawable2.icon, 0x7f02007b, and Id.icon, 0x7f06004b, share a simple name but not a
         * value. Only the qualified form picks the intended one.
         */
        public static final int icon=0x7f02007b;
        public static final int section_02_yellow=0x7f020093;
        public static final int btn_small_selected=0x7f020015;
        public static final int tag_gallery=0x7f0200a3;
        public static final int screen_dashboard_button_stub_drawable=0x7f02008d;
        public static final int attachments_right_corner=0x7f02000b;
        public static final int section_07_orange=0x7f020098;
        public static final int btn_small_pressed=0x7f020014;
        public static final int i_toolbar_settings=0x7f020078;
        public static final int i_notebooks_14_teal=0x7f020068;
        public static final int i_edit_text_style_italic=0x7f02004e;
        public static final int i_menu_collapse_all=0x7f020051;
        public static final int i_edit_ink_brush_width_0=0x7f020039;
        public static final int attachment_icon=0x7f020004;
        public static final int i_notebook=0x7f020059;
        public static final int i_edit_text_style=0x7f02004c;
        public static final int attachments_panel_header_background=0x7f02000a;
        public static final int section_16_silver=0x7f0200a1;
        public static final int list_open_button=0x7f02007f;
        public static final int section_10_purplemist=0x7f02009b;
        public static final int list_open_left_corner=0x7f020080;
        public static final int i_attach=0x7f020028;
        public static final int section_13_apple=0x7f02009e;
        public static final int screen_notebook_header_gradient=0x7f020090;
        public static final int list_selector=0x7f020081;
        public static final int i_accept=0x7f020027;
        public static final int edit_panel_popup_background=0x7f02001e;
        public static final int file_icon=0x7f020021;
        /**
         * btn_delete, btn_delete_normal and btn_delete_pressed are 0x7f020011 to 0x7f020013.
         * i_edit_btn_delete has its own trio at 0x7f020034 to 0x7f020036, so the two sets are
         * separate IDs and must not be mixed.
         */
        public static final int btn_delete_pressed=0x7f020013;
        public static final int btn_default_normal=0x7f02000e;
        public static final int logo=0x7f020082;
        public static final int i_menu_sync=0x7f020057;
        public static final int antialiased_i_tags=0x7f020002;
        public static final int btn_delete_normal=0x7f020012;
        public static final int btn_delete=0x7f020011;
        public static final int i_menu_group=0x7f020054;
        public static final int i_edit_ink_thickness=0x7f02003e;
        public static final int i_edit=0x7f02002e;
        public static final int menu_highlight_pressed=0x7f020086;
        public static final int section_03_green=0x7f020094;
        public static final int folder_icon=0x7f020022;
        public static final int attachments_panel_background=0x7f020009;
        public static final int i_toolbar_sync=0x7f020079;
        public static final int i_toolbar_tags=0x7f02007a;
        public static final int list_elements_separator_dark=0x7f02007d;
        public static final int section_14_teal=0x7f02009f;
        public static final int i_edit_ink_brush_width_3=0x7f02003c;
        public static final int i_menu_pair=0x7f020055;
        public static final int i_edit_text_14=0x7f02004a;
        public static final int button_highlight_small=0x7f020019;
        public static final int list_elements_separator=0x7f02007c;
        public static final int i_notebooks_04_red=0x7f02005e;
        public static final int i_edit_add_text=0x7f020033;
        public static final int i_dialog_wifi=0x7f02002d;
        public static final int i_edit_text_16=0x7f02004b;
        /**
         * i_edit_inks_clear, _clear_disabled, _undo and _undo_disabled occupy 0x7f02003f to
         * 0x7f020042. button_edit_inks_clear and button_edit_inks_undo, at 0x7f020016 and
         * 0x7f020017, are different IDs.
         */
        public static final int i_edit_inks_undo_disabled=0x7f020042;
        public static final int i_edit_plain_text=0x7f020046;
        public static final int i_edit_move_cursor_left=0x7f020043;
        public static final int button_highlight_opaque=0x7f020018;
        public static final int i_edit_add_ink=0x7f020032;
        public static final int section_01_blue=0x7f020092;
        public static final int i_edit_complete=0x7f020038;
        public static final int attachments_list_divider=0x7f020008;
        public static final int i_notebooks_12_lemon=0x7f020066;
        public static final int i_notebooks_16_silver=0x7f02006a;
        public static final int i_edit_add_audio=0x7f02002f;
        public static final int i_notebooks_15_redchalk=0x7f020069;
        public static final int i_edit_numbered_list=0x7f020045;
        public static final int i_notebooks_11_tan=0x7f020065;
        public static final int i_notebooks_09_bluemist=0x7f020063;
        public static final int i_popup_arrow=0x7f02006f;
        public static final int i_notebooks_10_purplemist=0x7f020064;
        public static final int i_notebooks_08_magenta=0x7f020062;
        public static final int attachments_border=0x7f020006;
        public static final int button_highlight_transparent=0x7f02001a;
        public static final int edit_panel_popup_button_highlight=0x7f02001f;
        public static final int gradient_window_title=0x7f020025;
        public static final int i_edit_add_image_camera=0x7f020030;
        public static final int i_edit_btn_delete=0x7f020034;
        public static final int i_edit_btn_delete_normal=0x7f020035;
        public static final int i_edit_inks_clear_disabled=0x7f020040;
        public static final int i_edit_inks_undo=0x7f020041;
        public static final int i_menu_delete=0x7f020052;
        public static final int i_menu_wifi_pin=0x7f020058;
        public static final int i_notebooks=0x7f02005a;
        public static final int i_notebooks_05_purple=0x7f02005f;
        public static final int i_notebooks_06_cyan=0x7f020060;
        public static final int i_notebooks_07_orange=0x7f020061;
        public static final int i_notebooks_48=0x7f02006b;
        public static final int i_pages_expander_closed=0x7f02006c;
        public static final int i_pages_group=0x7f02006d;
        public static final int i_search_close=0x7f020072;
        public static final int i_search_next=0x7f020073;
        public static final int i_search_prev=0x7f020074;
        public static final int i_toolbar_search=0x7f020077;
        public static final int list_open_border=0x7f02007e;
        public static final int menu_highlight_selected=0x7f020087;
        public static final int splash=0x7f0200a2;
        /**
         * At 0x7f0200a5, only text_cursor_holo_light, 0x7f0200a6, and
         * toggle_button_highlight_small, 0x7f0200a7, are higher in this group.
         */
        public static final int tag_list_expander=0x7f0200a5;
    };
    /**
     * Twenty-one dimension IDs filling 0x7f070000 to 0x7f070014 with no gaps or repeats.
     * screen_dashboard_buttons_text_size is the lowest and
     * dialog_sync_target_choose_title_icon_size the highest.
     */
    public static final class Dimen {

        public static final int common_list_child_item_shift=0x7f070003;
        public static final int dialog_sync_target_choose_title_elements_size=0x7f070013;
        public static final int dialog_sync_target_choose_title_icon_size=0x7f070014;
        /**
         * notebooks_list_item_content_height, 0x7f070007, is a separate ID from
         * notebooks_list_item_height, 0x7f070006, which sits one below it.
         */
        public static final int notebooks_list_item_content_height=0x7f070007;
        public static final int pages_list_section_name_text_size=0x7f07000c;
        public static final int screen_search_record_text_size=0x7f070010;
        public static final int notebooks_list_item_height=0x7f070006;
        public static final int screen_page_edit_bar_buttons_margin=0x7f07000f;
        /**
         * The left and right content paddings are adjacent, 0x7f070008 and 0x7f070009, and
         * notebooks_list_item_text_padding_from_icon follows at 0x7f07000a.
         */
        public static final int notebooks_list_item_content_left_padding=0x7f070008;
        public static final int pages_list_page_name_text_size=0x7f07000d;
        public static final int screen_search_record_path_text_size=0x7f070011;
        public static final int pages_list_group_name_text_size=0x7f07000b;
        public static final int common_list_expander_margin=0x7f070004;
        public static final int screen_page_attachments_panel_height=0x7f07000e;
        public static final int common_space_size=0x7f070002;
        public static final int notebooks_list_item_text_padding_from_icon=0x7f07000a;
        public static final int screen_search_record_item_height=0x7f070012;
        public static final int notebooks_list_item_content_right_padding=0x7f070009;
        public static final int screen_dashboard_buttons_margin=0x7f070001;
        public static final int screen_dashboard_buttons_text_size=0x7f070000;
        public static final int screen_dashboard_buttons_icon_port_vertical_shift=0x7f070005;
    };
    /**
     * Groups Attr IDs into one int array per view kind, each followed by index constants named
     * Array_attr. Each index is the position of that attribute in its array, so Array[Array_attr]
     * equals Attr.attr for every pair shown. For example, SlidingPanel_weight is 5, and element 5
     * of SlidingPanel is 0x7f010014, which is Attr.weight. Every array lists its values in
     * ascending order, and together the seven arrays hold each Attr value exactly once.
     */
    public static final class Styleable {

        /**
         * Eight entries, Attr 0x7f01000f to 0x7f010016. Adding or removing an entry shifts every
         * later position, so the index constants below must be renumbered with it; a value
         * inserted before position, for example, would move position from 1 to 2.
         */
        public static final int[] SlidingPanel = { 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016 };
        /**
         * The index constants are written in hex but are plain positions 0 to 7. They are declared
         * out of order, so closedHandle, 7, comes before content, 3.
         */
        public static final int SlidingPanel_animationDuration = 0x00000000;
        public static final int SlidingPanel_closedHandle = 0x00000007;
        public static final int SlidingPanel_content = 0x00000003;
        public static final int SlidingPanel_handle = 0x00000002;
        public static final int SlidingPanel_linearFlying = 0x00000004;
        public static final int SlidingPanel_openedHandle = 0x00000006;
        public static final int SlidingPanel_position = 0x00000001;
        public static final int SlidingPanel_weight = 0x00000005;
        /**
         * Three attributes, Attr 0x7f01000a to 0x7f01000c. imageVerticalShift takes index 1 and
         * imageHorizontalShift index 2 because their Attr values ascend in that order.
         */
        public static final int[] ButtonWithCenteredImage = { 0x7f01000a, 0x7f01000b, 0x7f01000c };
        public static final int ButtonWithCenteredImage_centerImage = 0x00000000;
        public static final int ButtonWithCenteredImage_imageVerticalShift = 0x00000001;
        public static final int ButtonWithCenteredImage_imageHorizontalShift = 0x00000002;
        /**
         * Holds the three lowest Attr values, 0x7f010000 to 0x7f010002, so each index here equals
         * the low part of its attribute value. That match holds for no other array in this class.
         */
        public static final int[] ColorIndicator = { 0x7f010000, 0x7f010001, 0x7f010002 };
        public static final int ColorIndicator_indicatorPadding = 0x00000000;
        public static final int ColorIndicator_indicatorSize = 0x00000001;
        public static final int ColorIndicator_indicatorFrame = 0x00000002;
        /**
         * Five attributes from 0x7f010005 to 0x7f010009. The popup panel's background, padding and
         * offset take indexes 0 to 2 because their Attr values are lower than those of the tool
         * panel's two attributes.
         */
        public static final int[] ComboToolPanel = { 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009 };
        public static final int ComboToolPanel_popupPanelBackground = 0x00000000;
        public static final int ComboToolPanel_popupPanelPadding = 0x00000001;
        public static final int ComboToolPanel_popupOffsetFromToolPanel = 0x00000002;
        public static final int ComboToolPanel_toolPanelBackground = 0x00000003;
        public static final int ComboToolPanel_toolPanelPadding = 0x00000004;
        /**
         * Seven attributes from 0x7f010017 up to 0x7f01001d, the highest Attr value. drawer_weight
         * at index 6 is the last element, so index 7 would fall past the end and throw
         * ArrayIndexOutOfBoundsException.
         */
        public static final int[] CustomSlidingDrawer = { 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d };
        public static final int CustomSlidingDrawer_drawer_handle = 0x00000000;
        public static final int CustomSlidingDrawer_drawer_content = 0x00000001;
        /**
         * bottomOffset is 2 and topOffset is 3, following their Attr values 0x7f010019 and
         * 0x7f01001a rather than a top-before-bottom order.
         */
        public static final int CustomSlidingDrawer_bottomOffset = 0x00000002;
        public static final int CustomSlidingDrawer_topOffset = 0x00000003;
        public static final int CustomSlidingDrawer_allowSingleTap = 0x00000004;
        public static final int CustomSlidingDrawer_animateOnClick = 0x00000005;
        public static final int CustomSlidingDrawer_drawer_weight = 0x00000006;
        /**
         * Two entries, 0x7f010003 and 0x7f010004. Index 0 reads additionalDrawable and index 1
         * reads alignAdditionalDrawableRight.
         */
        public static final int[] DoubleImageButton = { 0x7f010003, 0x7f010004 };
        public static final int DoubleImageButton_additionalDrawable = 0x00000000;
        public static final int DoubleImageButton_alignAdditionalDrawableRight = 0x00000001;
        /**
         * image, 0x7f01000d, is at index 0 and rotationSpeed, 0x7f01000e, at index 1. The field is
         * a final reference, but Java does not fix array elements, so these indexes match only
         * while each element keeps the value shown.
         */
        public static final int[] RotationAnimatedImage = { 0x7f01000d, 0x7f01000e };
        public static final int RotationAnimatedImage_image = 0x00000000;
        public static final int RotationAnimatedImage_rotationSpeed = 0x00000001;
    };
    /**
     * 131 string IDs spanning 0x7f080000 to 0x7f080082. This nested class's name hides
     * java.lang.String throughout Resources2 and all its nested classes, so any code added here
     * that needs text must write java.lang.String in full.
     */
    public static final class String {

        public static final int screen_settings_account_category_title=0x7f080050;
        public static final int sync_keep_loaded_data_cancelled=0x7f08007e;
        public static final int screen_tags_oom_dialog_title=0x7f080068;
        public static final int screen_page_delete_outline_cancel_button=0x7f08002c;
        public static final int screen_settings_pairing_is_in_progress=0x7f08004f;
        /**
         * Has the same simple name as Id.screen_page_menu_text_selection, 0x7f0600b1, but a
         * different value, 0x7f08001f. The group prefix is what tells them apart; the expand_all
         * and collapse_all names are shared between the groups the same way.
         */
        public static final int screen_page_menu_text_selection=0x7f08001f;
        /**
         * application_name holds the lowest string value, 0x7f080000, and tags_search_hint follows
         * at 0x7f080001.
         */
        public static final int application_name=0x7f080000;
        public static final int screen_page_add_audio_record_button=0x7f08002f;
        public static final int screen_settings_pin_dialog_not_paired_text=0x7f08004a;
        public static final int screen_dashboard_button_recent_text=0x7f08000b;
        public static final int notebooks_list_header_text=0x7f080002;
        public static final int screen_settings_page_editor_change_is_not_allowed_message=0x7f080066;
        public static final int error_need_to_tags_resync_due_db_update=0x7f08000a;
        public static final int screen_settings_menu_drop_data_title=0x7f080049;
        /**
         * The sync_progress_dialog_ IDs run from button_cancel at 0x7f08006c through failed,
         * failed_no_space_in_phone_memory, canceled and finished_with_errors to success at
         * 0x7f080071.
         */
        public static final int sync_progress_dialog_failed=0x7f08006d;
        public static final int screen_dashboard_menu_sync_title=0x7f080010;
        public static final int sync_cancel_options_dialog_confirm_text=0x7f08007c;
        public static final int screen_settings_menu_pair_title=0x7f080048;
        public static final int screen_tags_oom_dialog_message=0x7f080069;
        /**
         * The error_ strings take 0x7f080004 to 0x7f08000a in this order:
         * image_resource_not_found, operation_failed, no_sd_card, need_to_resync_due_db_update,
         * not_enough_app_memory, db_open_fail, then need_to_tags_resync_due_db_update.
         */
        public static final int error_need_to_resync_due_db_update=0x7f080007;
        public static final int error_not_enough_app_memory=0x7f080008;
        public static final int screen_settings_pin_dialog_ok_button=0x7f08004d;
        /**
         * The unit strings byte, kilobyte, megabyte and gigabyte run from 0x7f080037 to
         * 0x7f08003a, one step per unit, directly after screen_page_attachment_size_format at
         * 0x7f080036. Kilobyte is byte plus 1, and gigabyte is byte plus 3.
         */
        public static final int screen_page_attachment_size_byte=0x7f080037;
        public static final int screen_settings_hide_qsg_title=0x7f08005e;
        public static final int screen_settings_notebooks_location_title=0x7f080056;
        public static final int screen_page_enter_audio_record_name_message=0x7f08002e;
        public static final int screen_notebook_menu_collapse_all=0x7f080019;
        public static final int screen_settings_use_old_page_editing_title=0x7f080064;
        public static final int screen_dashboard_menu_help_title=0x7f080011;
        public static final int screen_settings_option_sync_target_title=0x7f080045;
        public static final int screen_dashboard_button_tags_text=0x7f08000d;
        public static final int screen_settings_password_title=0x7f080053;
        public static final int error_image_resource_not_found=0x7f080004;
        public static final int tags_search_hint=0x7f080001;
        public static final int screen_page_could_not_open_link=0x7f08001c;
        public static final int screen_settings_audio_quality_not_supported_message=0x7f080063;
        public static final int screen_dashboard_button_notebooks_text=0x7f08000e;
        public static final int tags_grouping_menu_title=0x7f08006b;
        public static final int screen_page_cancel_audio_record_button=0x7f080030;
        /**
         * The pin dialog strings are not_paired_text 0x7f08004a, text 0x7f08004b, title 0x7f08004c
         * and ok_button 0x7f08004d. screen_settings_pairing_failed sits just after them at
         * 0x7f08004e.
         */
        public static final int screen_settings_pin_dialog_title=0x7f08004c;
        public static final int recent_screen_header_title=0x7f08003b;
        public static final int screen_tags_oom_dialog_button_text=0x7f08006a;
        public static final int sync_aborted=0x7f080072;
        public static final int screen_notebook_menu_expand_all=0x7f080018;
        public static final int message_operation_is_in_progress=0x7f080003;
        public static final int screen_page_content_no_content=0x7f08001b;
        public static final int searching_for_label=0x7f080042;
        public static final int screen_settings_audio_category_title=0x7f080060;
        public static final int sync_wi_fi_server=0x7f080075;
        public static final int screen_settings_lan_server_ip_summary=0x7f080059;
        public static final int screen_dashboard_button_search_text=0x7f08000c;
        public static final int screen_page_edit_panel_take_a_picture=0x7f080034;
        public static final int sync_sync_target_choose_title=0x7f080078;
        public static final int screen_settings_audio_quality_title=0x7f080061;
        public static final int screen_settings_pin_dialog_text=0x7f08004b;
        public static final int screen_dashboard_help_dialog_title=0x7f080017;
        public static final int screen_page_audio_stopped_because_of_little_space_left=0x7f080031;
        public static final int sync_no_space_on_sd_card=0x7f080073;
        /**
         * The recent_ group titles ascend from today, 0x7f08003d, through yesterday and this week
         * to last week, 0x7f080040. recent_no_items sits just below them at 0x7f08003c.
         */
        public static final int recent_yesterday_group_title=0x7f08003e;
        /**
         * The drop-all-data dialog's positive button, negative button and title are 0x7f080080,
         * 0x7f080081 and 0x7f080082; the title is the highest string value.
         */
        public static final int sync_drop_all_data_confirm_dialog_title=0x7f080082;
        public static final int error_db_open_fail=0x7f080009;
        public static final int screen_page_delete_outline_confirm_message=0x7f08002a;
        public static final int screen_settings_wifi_category_title=0x7f080051;
        public static final int screen_page_sdcard_space_close_to_end_warning_message=0x7f080032;
        public static final int screen_page_default_audio_record_name=0x7f08002d;
        public static final int screen_page_message_no_page=0x7f080024;
        public static final int screen_dashboard_menu_show_settings_title=0x7f08000f;
        public static final int sync_failed_to_keep_loaded_data=0x7f08007d;
        public static final int screen_settings_pairing_failed=0x7f08004e;
        public static final int screen_page_attachment_size_kilobyte=0x7f080038;
        public static final int sync_sync_target_warning_wifi_off=0x7f080079;
        public static final int screen_tags_header_title=0x7f080067;
        public static final int screen_settings_option_sync_target_summary=0x7f080046;
        public static final int sync_cloud_server=0x7f080074;
        public static final int sync_error_no_lan_server_ip=0x7f08007b;
        public static final int error_operation_failed=0x7f080005;
        public static final int screen_settings_hide_qsg_summary=0x7f08005f;
        public static final int screen_page_could_not_open_attachment=0x7f08001d;
        public static final int screen_settings_db_open_failure=0x7f080065;
        public static final int sync_drop_all_data_confirm_dialog_positive_button_title=0x7f080080;
        public static final int screen_page_edit_panel_from_sd_card=0x7f080035;
        public static final int screen_page_message_out_of_memory=0x7f080025;
        public static final int screen_settings_other_category_title=0x7f080055;
        public static final int sync_dialog_title=0x7f080076;
        public static final int sync_dialog_message=0x7f080077;
        public static final int screen_page_menu_next_page=0x7f080020;
        public static final int error_no_sd_card=0x7f080006;
        public static final int screen_settings_cloud_encryption_password_title=0x7f08005c;
        public static final int screen_settings_lan_server_ip_title=0x7f080058;
        public static final int search_hint=0x7f080043;
        public static final int search_nothing_found=0x7f080041;
        public static final int recent_no_items=0x7f08003c;
        public static final int screen_settings_general_category_title=0x7f080054;
        public static final int screen_settings_lan_server_my_name_title=0x7f08005a;
        public static final int search_screen_header_title=0x7f080044;
        public static final int screen_dashboard_help_dialog_button_overview_text=0x7f080012;
        public static final int recent_last_week_group_title=0x7f080040;
        public static final int screen_page_menu_complete_editing=0x7f080028;
        public static final int screen_settings_audio_quality_summary=0x7f080062;
        public static final int screen_settings_cloud_encryption_password_summary=0x7f08005d;
        public static final int sync_progress_dialog_canceled=0x7f08006f;
        public static final int screen_settings_user_name_title=0x7f080052;
        public static final int screen_page_message_loading_page=0x7f080022;
        public static final int recent_this_week_group_title=0x7f08003f;
        public static final int screen_page_message_saving_page=0x7f080023;
        public static final int sync_performing_keep=0x7f08007f;
        public static final int screen_page_menu_enable_editing=0x7f080027;
        public static final int sync_progress_dialog_finished_with_errors=0x7f080070;
        public static final int sync_progress_dialog_failed_no_space_in_phone_memory=0x7f08006e;
        public static final int screen_settings_menu_show_pairing_pin_title=0x7f080047;
        public static final int screen_page_menu_prev_page=0x7f080021;
        public static final int sync_progress_dialog_success=0x7f080071;
        public static final int screen_settings_lan_server_my_name_summary=0x7f08005b;
        public static final int recent_today_group_title=0x7f08003d;
        public static final int screen_page_delete_outline_ok_button=0x7f08002b;
        public static final int sync_progress_dialog_button_cancel=0x7f08006c;
        public static final int screen_page_attachment_size_format=0x7f080036;
        public static final int screen_page_message_failed_to_load_page=0x7f080026;
        public static final int screen_dashboard_help_dialog_button_privacy_policy_text=0x7f080015;
        public static final int screen_page_attachments_panel_header=0x7f08001a;
        public static final int screen_dashboard_help_dialog_button_support_text=0x7f080014;
        /**
         * The help dialog button texts overview, qsg, support, privacy_policy and terms_of_service
         * run from 0x7f080012 to 0x7f080016. The help_dialog_button_ view IDs in Id follow the
         * same order.
         */
        public static final int screen_dashboard_help_dialog_button_qsg_text=0x7f080013;
        public static final int screen_dashboard_help_dialog_button_terms_of_service_text=0x7f080016;
        public static final int screen_page_attachment_size_gigabyte=0x7f08003a;
        public static final int screen_page_microphone_not_available_message=0x7f080033;
        public static final int screen_page_found_count_label=0x7f08001e;
        public static final int screen_page_saved_message=0x7f080029;
        public static final int screen_page_attachment_size_megabyte=0x7f080039;
        public static final int screen_settings_notebooks_location_summary=0x7f080057;
        public static final int sync_sync_target_error_no_wifi_settings_screen=0x7f08007a;
        public static final int sync_drop_all_data_confirm_dialog_negative_button_title=0x7f080081;
    };
    /**
     * Eight menu IDs, 0x7f0b0000 to 0x7f0b0007 with no gaps. menu_page_view is the lowest and
     * menu_screen_tags_list the highest.
     */
    public static final class Menu2 {

        public static final int menu_screen_dashboard=0x7f0b0001;
        public static final int menu_screen_page_qsg=0x7f0b0005;
        public static final int menu_screen_settings=0x7f0b0006;
        public static final int menu_screen_notebook=0x7f0b0002;
        public static final int menu_screen_tags_list=0x7f0b0007;
        public static final int menu_page_view=0x7f0b0000;
        public static final int menu_screen_page=0x7f0b0003;
        /**
         * menu_screen_page, menu_screen_page_custom_editor and menu_screen_page_qsg are three
         * separate menus at 0x7f0b0003 to 0x7f0b0005, not variants of one ID.
         */
        public static final int menu_screen_page_custom_editor=0x7f0b0004;
    };
    /**
     * Thirty-five style IDs filling 0x7f0a0000 to 0x7f0a0022 with no gaps.
     * ApplicationTitleBackground is the lowest and notebooks_list_header_text_style the highest.
     */
    public static final class Style {

        public static final int screen_page_popup_panel_style = 0x7f0a0017;
        public static final int screen_recent_pages_date_style = 0x7f0a001a;
        public static final int screen_page_tool_panel_style = 0x7f0a0016;
        public static final int screen_page_attachments_button_style = 0x7f0a000c;
        public static final int screen_dashboard_button_style = 0x7f0a000a;
        public static final int screen_header_icon_style = 0x7f0a0008;
        public static final int screen_tags_search_query_style = 0x7f0a001e;
        public static final int screen_dashboard_buttons_row_style = 0x7f0a000b;
        public static final int screen_recent_pages_no_items_style = 0x7f0a0018;
        public static final int screen_header_title_text_style = 0x7f0a0007;
        public static final int screen_header_text_style = 0x7f0a0006;
        public static final int screen_page_attachments_total_size_style = 0x7f0a000e;
        public static final int ApplicationTheme = 0x7f0a0001;
        public static final int list_group_title_text_style = 0x7f0a0005;
        /**
         * style_edit_panel_toggle_button, 0x7f0a0015, sits one above
         * style_edit_panel_button_style, 0x7f0a0014. The two are separate styles despite their
         * similar names.
         */
        public static final int style_edit_panel_toggle_button = 0x7f0a0015;
        public static final int screen_tags_nothing_found_label_style = 0x7f0a001d;
        public static final int style_button_big_transparent = 0x7f0a0002;
        public static final int screen_page_attachments_panel_header_style = 0x7f0a000d;
        public static final int screen_page_no_content_label_style = 0x7f0a0013;
        public static final int screen_page_search_panel_info_style = 0x7f0a0010;
        public static final int screen_page_attachments_item_name_style = 0x7f0a0011;
        public static final int style_button_small = 0x7f0a0004;
        public static final int notebooks_list_header_text_style = 0x7f0a0022;
        public static final int screen_dashboard_help_dialog_button_style = 0x7f0a0009;
        public static final int screen_tags_parent_page_path_style = 0x7f0a001c;
        public static final int pages_list_page_text_style = 0x7f0a0021;
        public static final int screen_page_search_panel_label_style = 0x7f0a000f;
        public static final int screen_page_attachments_item_extension_style = 0x7f0a0012;
        public static final int pages_list_group_text_style = 0x7f0a001f;
        public static final int ApplicationTitleBackground = 0x7f0a0000;
        public static final int screen_tags_tag_text_style = 0x7f0a001b;
        public static final int style_button_big_opaque = 0x7f0a0003;
        public static final int pages_list_section_text_style = 0x7f0a0020;
        public static final int screen_recent_pages_page_title_style = 0x7f0a0019;
        public static final int style_edit_panel_button_style = 0x7f0a0014;
    };
    /**
     * Forty layout IDs, 0x7f030000 to 0x7f030027 with no gaps. custom_page_view is the lowest and
     * title_simple the highest.
     */
    public static final class Layout2 {

        public static final int screen_page_attachments_item=0x7f03001a;
        public static final int notebooks_list_item=0x7f03000e;
        public static final int screen_recent_pages=0x7f03001c;
        public static final int dialog_help=0x7f030001;
        /**
         * Layout2.list_elements_separator, 0x7f03000a, and Drawable2.list_elements_separator,
         * 0x7f02007c, share a name but not a value. The dark variants also differ, 0x7f03000b
         * against 0x7f02007d.
         */
        public static final int list_elements_separator=0x7f03000a;
        public static final int screen_directories_list_address_bar_item=0x7f030015;
        public static final int pages_list_item=0x7f030012;
        public static final int edit_popup_text_size_picker=0x7f030008;
        public static final int dialog_sync_target=0x7f030002;
        public static final int title_action_bar=0x7f030026;
        public static final int screen_splash=0x7f030022;
        public static final int screen_search=0x7f03001f;
        public static final int edit_popup_paragraph_style=0x7f030007;
        public static final int screen_notebook_header=0x7f030018;
        public static final int edit_popup_ink_brush_width_picker=0x7f030006;
        public static final int screen_directories_list_item=0x7f030016;
        /**
         * The edit_popup_ layouts occupy 0x7f030003 to 0x7f030009 in this order: color_picker,
         * color_picker_item, image_source, ink_brush_width_picker, paragraph_style,
         * text_size_picker, text_style.
         */
        public static final int edit_popup_color_picker_item=0x7f030004;
        public static final int pages_list_group=0x7f030011;
        public static final int screen_dashboard=0x7f030013;
        public static final int edit_popup_image_source=0x7f030005;
        public static final int list_elements_separator_dark=0x7f03000b;
        public static final int notebooks_list_header=0x7f03000d;
        public static final int edit_popup_color_picker=0x7f030003;
        public static final int list_group_expansion_indicator=0x7f03000c;
        public static final int screen_tags=0x7f030023;
        public static final int edit_popup_text_style=0x7f030009;
        public static final int screen_notebook=0x7f030017;
        public static final int screen_page_custom_editor=0x7f03001b;
        public static final int title_simple=0x7f030027;
        public static final int screen_recent_pages_list_item=0x7f03001e;
        public static final int custom_page_view=0x7f030000;
        public static final int screen_page=0x7f030019;
        /**
         * page_list, 0x7f03000f, and page_list_item, 0x7f030010, are distinct from
         * pages_list_group and pages_list_item at 0x7f030011 and 0x7f030012. The names differ by
         * one letter.
         */
        public static final int page_list=0x7f03000f;
        public static final int page_list_item=0x7f030010;
        public static final int screen_recent_pages_group=0x7f03001d;
        public static final int screen_directories_list=0x7f030014;
        public static final int screen_tags_list_group=0x7f030024;
        public static final int screen_tags_list_item=0x7f030025;
        public static final int screen_search_result_list_page=0x7f030021;
        public static final int screen_search_result_list_group=0x7f030020;
    };
    /**
     * View and menu item IDs, all of the form 0x7f06xxxx, from top at 0x7f060000 to menu_group_by
     * at 0x7f0600b8; top, bottom, left and right hold the four lowest values. Every field here is
     * a compile-time constant, so any of them can serve as a switch case label. Two labels with
     * the same value in one switch fail to compile.
     */
    public static final class Id {

        public static final int close_search_button=0x7f060070;
        public static final int screen_notebook_header_rightBorder=0x7f060058;
        public static final int audio_timer_text=0x7f060086;
        public static final int notebooks_list_header_notebooks_count=0x7f060036;
        public static final int main_container=0x7f06005d;
        public static final int insert_image_from_sd_button=0x7f060021;
        public static final int screen_dashboard_button_search=0x7f060045;
        public static final int screen_recent_pages_count=0x7f06008b;
        public static final int item_icon=0x7f060098;
        public static final int attachments_expand_button=0x7f060061;
        public static final int ink_drawer=0x7f06005f;
        public static final int screen_notebook_menu_expand_all=0x7f0600af;
        public static final int ink_complete_button=0x7f060080;
        public static final int pages_list_element_counts=0x7f06003f;
        public static final int screen_page_menu_text_selection=0x7f0600b1;
        public static final int dashboard_menu_sync=0x7f0600ad;
        public static final int pages_list_element_name=0x7f06003e;
        public static final int found_occurences_count=0x7f06006f;
        public static final int screen_page_menu_next=0x7f0600b4;
        public static final int screen_tags_header_icon=0x7f06009b;
        public static final int inks_bar=0x7f06007b;
        /**
         * brush_width_item_0 to _4 are 0x7f060023 to 0x7f060027, so item n equals
         * brush_widths_list, 0x7f060022, plus n plus one; item 4 gives 0x7f060027. This numbering
         * starts at 0, unlike the text_size_item_ IDs.
         */
        public static final int brush_width_item_4=0x7f060027;
        public static final int item_path=0x7f06009a;
        /**
         * The btn_ IDs form their own run from 0x7f060006 to 0x7f060012: add_text, add_image,
         * paragraph_normal, paragraph_list, undo, redo, normal_scale, bold, italic, underline,
         * strikethrough, text_size, text_color. They are distinct from add_text_button at
         * 0x7f060082 and the other IDs ending in _button.
         */
        public static final int btn_add_text=0x7f060006;
        public static final int attachments_panel=0x7f060063;
        public static final int screen_notebook_header_sections_count=0x7f06005a;
        public static final int no_items_label=0x7f06008c;
        public static final int add_text_button=0x7f060082;
        public static final int ink_undo_button=0x7f06007d;
        public static final int notebooks_list_header_icon=0x7f060035;
        public static final int add_ink_button=0x7f060084;
        public static final int brush_width_item_3=0x7f060026;
        public static final int progress_bar=0x7f060062;
        public static final int group_name=0x7f060090;
        public static final int edit_text_bar=0x7f060073;
        public static final int name=0x7f060087;
        public static final int find_next_button=0x7f060071;
        public static final int page_title_bar=0x7f06005c;
        public static final int date=0x7f060093;
        public static final int btn_paragraph_list=0x7f060009;
        public static final int btn_paragraph_normal=0x7f060008;
        public static final int brush_width_item_2=0x7f060025;
        public static final int item_title=0x7f060099;
        public static final int text_mode_bullet_list_button=0x7f060029;
        public static final int btn_strikethrough=0x7f060010;
        public static final int attachments_info=0x7f060067;
        public static final int screen_page_menu_enable_editing=0x7f0600b2;
        public static final int notebooks_list=0x7f060054;
        public static final int brush_width_item_0=0x7f060023;
        public static final int ink_brush_width_button=0x7f06007e;
        public static final int btn_text_size=0x7f060011;
        /**
         * The text_style_ buttons run bold 0x7f060031, italic 0x7f060032, underline 0x7f060033 and
         * strikethrough 0x7f060034. Here underline is below strikethrough, whereas in Drawable2
         * the strikethrough style icon has the lower value.
         */
        public static final int text_style_bold_button=0x7f060031;
        public static final int color_item=0x7f06001f;
        public static final int selectedChilds=0x7f06004d;
        public static final int screen_page_menu_back=0x7f0600b3;
        public static final int extension=0x7f060088;
        public static final int bottom=0x7f060001;
        public static final int dialog_sync_target_wifi_settings_button=0x7f06001b;
        public static final int brush_width_item_1=0x7f060024;
        public static final int screen_search_found_items_count=0x7f060095;
        public static final int add_image_button=0x7f060083;
        public static final int screen_tags_tags_count=0x7f06009c;
        public static final int launch_photo_camera_button=0x7f060020;
        public static final int pages_list_element_icon=0x7f06003d;
        public static final int text_style_italic_button=0x7f060032;
        public static final int panelHandleBorderCorner=0x7f060056;
        public static final int text_mode_numbered_list_button=0x7f06002a;
        /**
         * The help_dialog_button_ IDs 0x7f060014 to 0x7f060018 list overview, qsg, support,
         * privacy_policy and terms_of_service. This is the same order as the matching dashboard
         * help strings, 0x7f080012 to 0x7f080016.
         */
        public static final int help_dialog_button_overview=0x7f060014;
        public static final int tag_icon=0x7f0600a3;
        public static final int no_content_label=0x7f06006a;
        public static final int panelHandle=0x7f060053;
        public static final int paragraph_type_button=0x7f060077;
        public static final int brush_widths_list=0x7f060022;
        public static final int pages_list_element_separator=0x7f060041;
        public static final int separator=0x7f060037;
        public static final int address_bar=0x7f060048;
        public static final int tag_list=0x7f06009e;
        public static final int recent_list=0x7f06008d;
        public static final int editing_bar=0x7f060081;
        public static final int right=0x7f060003;
        public static final int screen_dashboard_button_tags=0x7f060044;
        public static final int tag_item=0x7f060004;
        public static final int help_dialog_button_privacy_policy=0x7f060017;
        public static final int pages_list_element_collapse=0x7f060040;
        public static final int page_name=0x7f060092;
        /**
         * The dialog_sync_target_ IDs are close_button 0x7f060013, then title, title_with_warning,
         * wifi_settings_button, choose_cloud and choose_wifi from 0x7f060019 to 0x7f06001d.
         */
        public static final int dialog_sync_target_choose_wifi=0x7f06001d;
        public static final int tags_group_expander_indicator=0x7f0600a0;
        public static final int text_edit_complete_button=0x7f060074;
        public static final int nothing_found_label=0x7f060096;
        /**
         * text_size_item_1 to _5 run from 0x7f06002c to 0x7f060030 and count from 1, so item n
         * equals text_sizes_list, 0x7f06002b, plus n; item 2 gives 0x7f06002d. A loop shared with
         * brush_width_item_ must shift its index by one.
         */
        public static final int text_size_item_2=0x7f06002d;
        public static final int attachments_header=0x7f060066;
        public static final int text_size_item_1=0x7f06002c;
        public static final int text_size_item_4=0x7f06002f;
        public static final int text_size_item_3=0x7f06002e;
        public static final int left=0x7f060002;
        public static final int dialog_sync_target_title=0x7f060019;
        public static final int attachments_panel_header=0x7f060064;
        public static final int up_button=0x7f060047;
        public static final int ink_color_button=0x7f06007f;
        /**
         * Four separate touch_input_blocker IDs exist: notebook_list 0x7f060051, web_view
         * 0x7f060060, recent_pages_list 0x7f06008e and tags_list 0x7f06009f. Each is its own
         * value.
         */
        public static final int web_view_touch_input_blocker=0x7f060060;
        public static final int path_element=0x7f06004a;
        public static final int file_name=0x7f06004c;
        public static final int attachments_collapse_button=0x7f060069;
        public static final int text_sizes_list=0x7f06002b;
        public static final int dialog_sync_target_choose_cloud=0x7f06001c;
        public static final int size=0x7f060089;
        public static final int btn_undo=0x7f06000a;
        public static final int ink_clear_button=0x7f06007c;
        public static final int found_label=0x7f06006e;
        public static final int dashboard_menu_help=0x7f0600ae;
        public static final int search_label=0x7f06009d;
        public static final int text_edit_move_cursor_right_button=0x7f060076;
        public static final int notebook_list_touch_input_blocker=0x7f060051;
        public static final int help_dialog_button_support=0x7f060016;
        public static final int top=0x7f060000;
        public static final int query_label=0x7f06006c;
        public static final int text_color_button=0x7f06007a;
        public static final int notebook_icon=0x7f060057;
        public static final int dashboard_menu_show_settings=0x7f0600ac;
        public static final int text_edit_move_cursor_left_button=0x7f060075;
        public static final int search_query=0x7f06006d;
        public static final int screen_search_header_icon=0x7f060094;
        public static final int help_dialog_button_qsg=0x7f060015;
        public static final int btn_bold=0x7f06000d;
        public static final int btn_underline=0x7f06000f;
        /**
         * Menu item IDs fill the top of this group, 0x7f0600a9 to 0x7f0600b8. menu_page_view_undo,
         * redo and save come first, then the dashboard_menu_, screen_notebook_menu_ and
         * screen_page_menu_ items. menu_drop_all_data, menu_show_pairing_pin, menu_perform_pairing
         * and menu_group_by come last.
         */
        public static final int menu_page_view_redo=0x7f0600aa;
        public static final int text_mode_plain_button=0x7f060028;
        public static final int direcory_list=0x7f060049;
        public static final int screen_dashboard_button_notebooks=0x7f060043;
        public static final int page_view=0x7f060005;
        public static final int recent_pages_group_expander_indicator=0x7f060091;
        public static final int menu_page_view_save=0x7f0600ab;
        public static final int tag_text=0x7f0600a4;
        public static final int tags_list_touch_input_blocker=0x7f06009f;
        public static final int tags_list_item_content_container=0x7f0600a1;
        public static final int form_pages_header=0x7f06004f;
        public static final int add_audio_button=0x7f060085;
        public static final int menu_perform_pairing=0x7f0600b7;
        /**
         * notebook_image_id, name, section_count, page_count and last_modified_date hold
         * consecutive values, 0x7f060038 to 0x7f06003c.
         */
        public static final int notebook_name_id=0x7f060039;
        public static final int notebook_section_count_id=0x7f06003a;
        public static final int notebook_page_count_id=0x7f06003b;
        public static final int select_button=0x7f06004e;
        public static final int notebook_last_modified_date_id=0x7f06003c;
        public static final int btn_add_image=0x7f060007;
        public static final int find_prev_button=0x7f060072;
        public static final int action_bar_button_settings=0x7f0600a7;
        public static final int action_bar_button_sync=0x7f0600a8;
        public static final int action_bar_button_tags=0x7f0600a6;
        public static final int attachments_icon=0x7f060065;
        public static final int attachments_list=0x7f060068;
        public static final int btn_italic=0x7f06000e;
        public static final int btn_normal_scale=0x7f06000c;
        public static final int btn_redo=0x7f06000b;
        public static final int btn_text_color=0x7f060012;
        public static final int colors_grid=0x7f06001e;
        public static final int dashboard_title_bar=0x7f060042;
        public static final int dialog_sync_target_close_button=0x7f060013;
        public static final int dialog_sync_target_title_with_warning=0x7f06001a;
        public static final int help_dialog_button_terms_of_service=0x7f060018;
        public static final int icon=0x7f06004b;
        public static final int menu_drop_all_data=0x7f0600b5;
        public static final int menu_group_by=0x7f0600b8;
        public static final int menu_page_view_undo=0x7f0600a9;
        public static final int menu_show_pairing_pin=0x7f0600b6;
        public static final int notebook_image_id=0x7f060038;
        public static final int pages_list=0x7f060050;
        public static final int panelHandleOpenButton=0x7f060055;
        public static final int recent_pages_list_touch_input_blocker=0x7f06008e;
        public static final int screen_dashboard_button_recent=0x7f060046;
        public static final int screen_notebook_header_name=0x7f060059;
        public static final int screen_notebook_header_pages_count=0x7f06005b;
        public static final int screen_notebook_menu_collapse_all=0x7f0600b0;
        public static final int screen_recent_header_icon=0x7f06008a;
        public static final int search_panel=0x7f06006b;
        public static final int search_results_list=0x7f060097;
        public static final int tag_icon_frame=0x7f0600a2;
        public static final int tags_group_icon=0x7f06008f;
        public static final int text_size_button=0x7f060079;
        public static final int text_size_item_5=0x7f060030;
        public static final int text_style_button=0x7f060078;
        public static final int text_style_strikethrough_button=0x7f060034;
        public static final int text_style_underline_button=0x7f060033;
        /**
         * title_bar_logo is 0x7f0600a5, and action_bar_button_tags, _settings and _sync follow at
         * 0x7f0600a6 to 0x7f0600a8, just below the menu item IDs.
         */
        public static final int title_bar_logo=0x7f0600a5;
        public static final int topPanel=0x7f060052;
        public static final int web_view=0x7f06005e;
    };
        /**
         * Eight array IDs, 0x7f090000 to 0x7f090007 with no gaps. In both name-and-id pairs the
         * names array is one value below its ids array: 0x7f090004 and 0x7f090005 for audio
         * quality, and 0x7f090002 and 0x7f090003 for sync targets.
         */
        public static final class Array2 {

        public static final int audio_quality_names=0x7f090004;
        public static final int tags_grouping_options=0x7f090006;
        public static final int sync_cancel_options=0x7f090007;
        public static final int audio_quality_ids=0x7f090005;
        public static final int screen_page_ink_brush_widths=0x7f090001;
        public static final int sync_targets_human_readable_names=0x7f090002;
        /**
         * screen_page_text_sizes holds the lowest array value, 0x7f090000, and
         * screen_page_ink_brush_widths comes next at 0x7f090001.
         */
        public static final int screen_page_text_sizes=0x7f090000;
        public static final int sync_targets_ids=0x7f090003;
    };
    /**
     * Three XML IDs, 0x7f040000 to 0x7f040002. searchable and tags_searchable are separate
     * entries, one value apart.
     */
    public static final class Xml {

        public static final int screen_settings=0x7f040000;
        public static final int searchable=0x7f040001;
        public static final int tags_searchable=0x7f040002;
    };
    /**
     * Thirteen color IDs filling 0x7f050000 to 0x7f05000c with no gaps. list_item_text_color is
     * the lowest and screen_search_record_path_text_color the highest.
     */
    public static final class Color {

        public static final int attachment_panel_border=0x7f050008;
        public static final int attachment_panel_header_center=0x7f050005;
        public static final int attachment_panel_header_down=0x7f050006;
        /**
         * The attachment panel header colours ascend from up, 0x7f050004, to center, 0x7f050005,
         * and down, 0x7f050006. main, 0x7f050007, and border, 0x7f050008, follow, though the
         * declaration order differs.
         */
        public static final int attachment_panel_header_up=0x7f050004;
        public static final int attachment_panel_main=0x7f050007;
        public static final int list_item_text_color=0x7f050000;
        public static final int pages_list_page_text_color=0x7f050009;
        public static final int pages_list_section_text_color=0x7f05000a;
        public static final int screen_search_record_path_text_color=0x7f05000c;
        public static final int screen_search_record_text_color=0x7f05000b;
        /**
         * The three text shades ascend from dark to light: text_dark_color 0x7f050001,
         * text_medium_color 0x7f050002, text_light_color 0x7f050003.
         */
        public static final int text_dark_color=0x7f050001;
        public static final int text_light_color=0x7f050003;
        public static final int text_medium_color=0x7f050002;
    };
};
