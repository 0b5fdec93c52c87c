/*
 * Turns dated page-editing actions into Command objects addressed to one page. The constructor
 * fills a map from each supported action class to a converter, and convert looks up the item's
 * runtime class and delegates to that converter. Each converter checks the fields it needs and
 * returns null if any is missing. Otherwise it builds a Command stamped with the page's timestamp
 * as page id, a fixed command type and the item's date, then adds arguments. Results come back in
 * a ConvertResult that carries either one command or an ordered list. A text split is the one case
 * that produces a list of two commands.
 */
package com.gallevia.mobilenoter.ui.screens.page.customeditor;

import android.text.Spannable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.PageItem;
import unnamed.PageElement;
import unnamed.Preconditions;
import unnamed.FeedEntry;
import unnamed.TextLayoutAttacher;
import unnamed.MediaItem;
import unnamed.MediaDeleteAction;
import unnamed.InsertedFileEdit;
import unnamed.OutlineAction;
import unnamed.BulletAction;
import unnamed.InkCommandBuilder;
import unnamed.TextEditAction;
import unnamed.ContentSerializer;
import unnamed.EditAction;
import unnamed.BitmapClip;
import unnamed.ImageDeleteAction;
import unnamed.OutlineItem;
import unnamed.SplitTextAction;
import unnamed.InkImageAction;
import unnamed.InkDrawingItem;
import unnamed.MediaFileItem;
import unnamed.Command;
import unnamed.TextDeleteAction;
import unnamed.ImageAddAction;
import unnamed.DatedItem;
import unnamed.TagCompletionAction;
import unnamed.ElementNode;
import unnamed.BlockMoveAction;

/**
 * Holds one converter per supported action class, all bound to the same page.
 */
public final class CommandConverters {

    /**
     * Page whose timestamp becomes the page id of every command built here; it is checked for null
     * in the constructor.
     */
    private final FeedEntry page;
    /**
     * Keyed by exact action class; the values are raw Converter types, so convert can pass any
     * DatedItem to whichever converter is found.
     */
    private final HashMap<Class<? extends DatedItem>, Converter> converters;

    /**
     * The page must be assigned before registerConverters runs, because each inner converter
     * passes the outer page field to its super constructor and would otherwise capture null.
     */
    public CommandConverters(FeedEntry page) {
        converters = new HashMap<>();
        Preconditions.checkNotNull(page, "page is null");
        this.page = page;
        registerConverters();
    }

    /**
     * Lookup uses the exact runtime class, so a subclass of a registered type finds no entry and
     * yields null. A null item throws on getClass. For example, a TextEditAction reaches
     * TextEditConverter and returns a single TextEdit command.
     */
    public final ConvertResult convert(DatedItem item) {
        Converter converter = converters.get(item.getClass());
        // Null means either that no converter is registered or that the converter rejected the
        // item for missing data.
        return converter != null ? converter.convert(item) : null;
    }

    /**
     * Register all converters for each supported features.
     */
    private void registerConverters() {
        // Outline
        converters.put(OutlineAction.class, new OutlineConverter());

        // Text
        converters.put(SplitTextAction.class, new SplitTextConverter());
        converters.put(TextEditAction.class, new TextEditConverter());
        converters.put(BulletAction.class, new BulletConverter());
        // TextLayoutAttacher goes to ParagraphConverter, which resets an element to an unindented
        // plain paragraph.
        converters.put(TextLayoutAttacher.class, new ParagraphConverter());

        // Move
        converters.put(BlockMoveAction.class, new BlockMoveConverter());

        // Tag
        converters.put(TagCompletionAction.class, new TagCompletionConverter());

        // Ink
        converters.put(InkImageAction.class, new InkImageConverter());

        // Image
        converters.put(ImageAddAction.class, new ImageAddConverter());

        // Files (media)
        converters.put(MediaFileItem.class, new MediaFileConverter());

        // Delete
        ObjectDeleteConverter converter = new ObjectDeleteConverter();
        // One stateless ObjectDeleteConverter instance is shared by all five delete-style classes,
        // so each of them produces an ObjectDelete command carrying only an id.
        converters.put(TextDeleteAction.class, converter);
        converters.put(MediaDeleteAction.class, converter);
        converters.put(InkDrawingItem.class, converter);
        converters.put(InsertedFileEdit.class, converter);
        converters.put(ImageDeleteAction.class, converter);
    }

    /**
     * Base command converter. 
     */
    private static abstract class Converter<T extends DatedItem> {

        /**
         * Page and command name are fixed per converter, so one instance can convert any number of
         * items.
         */
        private final FeedEntry page;
        private final String commandName;

        Converter(FeedEntry page, String commandName) {
            this.page = page;
            this.commandName = commandName;
        }

        /**
         * Returns null when the item lacks the data the command needs, instead of throwing.
         */
        public abstract ConvertResult convert(T item);

        /**
         * Fills only the header: page id, command type and the item's date. Callers add the
         * type-specific arguments afterwards.
         */
        final Command newCommand(T item) {
            Command command = new Command();
            command.setPageId(page.getTimestamp());
            command.setType(commandName);
            command.setDate(item.getDate());
            return command;
        }

        /**
         * Used only for readable logging and debugging output.
         */
        @Override
        public String toString() {
            return "CommandConverter{" +
                    "name='" + commandName + '\'' +
                    '}';
        }
    }

    /**
     * Emits a TextAdd that creates an empty paragraph inside an outline, placed at the outline's
     * position and size.
     */
    private final class OutlineConverter extends Converter<OutlineAction> {

        public OutlineConverter() {
            super(page, "TextAdd");
        }

        @Override
        public ConvertResult convert(OutlineAction item) {
            OutlineItem outlineItem = item.getOutline();
            ElementNode node = item.getTextElement();

            // Check for null values and missing objectIDs
            if (node != null && node.elementData != null && node.elementData.objectID != null && outlineItem != null
                    && outlineItem.outlineData != null && outlineItem.outlineData.objectID != null
                    && outlineItem.outlineData.Position != null && outlineItem.outlineData.Size != null) {
                // Reached only when the element id, outline id, position and size are all present.
                Command command = newCommand(item);
                command.putArgument("id", node.elementData.objectID);
                command.putArgument("outline", outlineItem.outlineData.objectID);
                // Coordinates and size are sent as strings through String.valueOf.
                command.putArgument("outlineX", String.valueOf(outlineItem.outlineData.Position.x));
                command.putArgument("outlineY", String.valueOf(outlineItem.outlineData.Position.y));
                command.putArgument("outlineZ", String.valueOf(outlineItem.outlineData.Position.z));
                command.putArgument("outlineWidth", String.valueOf(outlineItem.outlineData.Size.width));
                command.putArgument("outlineHeight", String.valueOf(outlineItem.outlineData.Size.height));
                // A new outline always starts with one empty, unindented plain paragraph.
                command.putArgument("indent", "0");
                command.putArgument("listType", "paragraph");
                command.putArgument("content", "");
                return new ConvertResult(command);
            }
            return null;
        }
    }

    /**
     * This converter creates and writes two commands:
     * Command 1: Change content of the source text.
     * Command 2: Adds a new paragraph after the source.
     */
    private final class SplitTextConverter extends Converter<SplitTextAction> {

        /**
         * The TextAdd type applies only to the second command, which is built with newCommand. The
         * first command is built by hand as TextEdit.
         */
        public SplitTextConverter() {
            super(page, "TextAdd");
        }

        @Override
        public ConvertResult convert(SplitTextAction item) {
            ElementNode sourceNode = item.getSourceElement();
            ElementNode newNode = item.getNewElement();

            // Check for null values and missing objectIDs
            if ((newNode == null || newNode.elementData == null || newNode.elementData.objectID == null)
                    || (sourceNode == null || sourceNode.elementData == null || sourceNode.elementData.objectID == null)
                    || item.getPrefix() == null || item.getRemainder() == null) {
                return null;
            }

            // List of commands to return.
            ArrayList<Command> commands = new ArrayList<>(2);

            // Initialize command 1
            Command command1 = new Command();
            // Built manually because newCommand would stamp it with this converter's TextAdd type.
            command1.setPageId(page.getTimestamp());
            command1.setType("TextEdit");
            command1.setDate(item.getDate());
            command1.putArgument("id", item.getSourceElement().elementData.objectID);
            // The prefix is serialized at the source node's level.
            String prefix = ContentSerializer.serialize(item.getPrefix(),
                    item.getSourceElement().level).toString();
            command1.putArgument("content", prefix);
            Log.d("MobileNoter", "TextEdit command content: " + prefix);
            commands.add(command1);

            // Initialize command 2
            ElementNode addedNode = item.getNewElement();
            ElementNode afterNode = item.getSourceElement();
            Command command2 = newCommand(item);
            command2.putArgument("id", addedNode.elementData.objectID);
            // The after argument names the source id, so the new paragraph is placed directly
            // after the edited text.
            command2.putArgument("after", afterNode.elementData.objectID);
            command2.putArgument("indent", "0");
            command2.putArgument("listType", listTypeName(item.getListMode()));
            // The remainder is serialized at the new node's level, which can differ from the
            // source's level.
            CharSequence remainder = ContentSerializer.serialize(item.getRemainder(),
                    addedNode.level);
            command2.putArgument("content", remainder.toString());
            Log.d("MobileNoter", "AddTextAfter command content: " + remainder);
            commands.add(command2);

            return new ConvertResult(commands);
        }

        /**
         * Builds the same TextEdit command as the first step of convert.
         */
        private Command newTextEditCommand(SplitTextAction item) {
            Command command1 = new Command();
            command1.setPageId(page.getTimestamp());
            command1.setType("TextEdit");
            command1.setDate(item.getDate());
            command1.putArgument("id", item.getSourceElement().elementData.objectID);
            String prefix = ContentSerializer.serialize(item.getPrefix(),
                    item.getSourceElement().level).toString();
            command1.putArgument("content", prefix);
            Log.d("MobileNoter", "TextEdit command content: " + prefix);
            return command1;
        }

        /**
         * Builds the same TextAdd-after command as the second step of convert.
         */
        private Command newAddTextAfterCommand(SplitTextAction item) {
            ElementNode newNode = item.getNewElement();
            ElementNode sourceNode = item.getSourceElement();

            Command command2 = newCommand(item);
            command2.putArgument("id", newNode.elementData.objectID);
            command2.putArgument("after", sourceNode.elementData.objectID);
            command2.putArgument("indent", "0");
            command2.putArgument("listType", listTypeName(item.getListMode()));
            CharSequence remainder = ContentSerializer.serialize(item.getRemainder(), newNode.level);
            command2.putArgument("content", remainder.toString());
            Log.d("MobileNoter", "AddTextAfter command content: " + remainder);
            return command2;
        }

        /**
         * Mode 1 maps to bullet and 2 maps to number. Any other value, such as 0 or -1, falls back
         * to paragraph.
         */
        private static String listTypeName(int listMode) {
            switch (listMode) {
                case 1:
                    return "bullet";
                case 2:
                    return "number";
                default:
                    return "paragraph";
            }
        }
    }

    /**
     * Replaces the whole content of one element with its serialized text.
     */
    private final class TextEditConverter extends Converter<TextEditAction> {

        public TextEditConverter() {
            super(page, "TextEdit");
        }

        @Override
        public ConvertResult convert(TextEditAction item) {
            ElementNode node = item.getEditedElement();
            Spannable content = item.getContent();

            // Check for null values and missing objectIDs
            if (node == null || node.elementData == null || node.elementData.objectID == null
                    || content == null) {
                return null;
            }

            Command command = newCommand(item);
            command.putArgument("id", node.elementData.objectID);
            // The node's level is passed so the serializer can encode the content for that depth.
            String substring = ContentSerializer.serialize(content,
                    node.level).toString();
            command.putArgument("content", substring);
            Log.d("MobileNoter", "TextEdit command content: " + substring);
            return new ConvertResult(command);
        }
    }

    /**
     * Always sets indent 1 and the bullet list type, whatever the paragraph's previous state.
     */
    private final class BulletConverter extends Converter<BulletAction> {

        public BulletConverter() {
            super(page, "OEEdit");
        }

        @Override
        public ConvertResult convert(BulletAction item) {
            ElementNode node = item.getParagraphNode();
            // Check for null values and missing objectIDs
            if (node == null || node.elementData == null || node.elementData.objectID == null) {
                return null;
            }

            Command command = newCommand(item);
            command.putArgument("id", node.elementData.objectID);
            command.putArgument("indent", "1");
            command.putArgument("listType", "bullet");
            return new ConvertResult(command);
        }
    }

    /**
     * Sets indent 0 and plain paragraph, undoing what BulletConverter applies.
     */
    private final class ParagraphConverter extends Converter<TextLayoutAttacher> {

        public ParagraphConverter() {
            super(page, "OEEdit");
        }

        @Override
        public ConvertResult convert(TextLayoutAttacher item) {
            ElementNode node = item.getLayoutNode();
            // Check for null values and missing objectIDs
            if (node == null || node.elementData == null || node.elementData.objectID == null) {
                return null;
            }

            Command command = newCommand(item);
            command.putArgument("id", node.elementData.objectID);
            command.putArgument("indent", "0");
            command.putArgument("listType", "paragraph");
            return new ConvertResult(command);
        }
    }

    /**
     * Moves a page object, identified through pageObject rather than elementData, to the x and y
     * taken from the action.
     */
    private final class BlockMoveConverter extends Converter<BlockMoveAction> {

        public BlockMoveConverter() {
            super(page, "BlockMove");
        }

        @Override
        public ConvertResult convert(BlockMoveAction item) {
            PageElement node = item.getPageElement();

            // Check for null values and missing objectIDs
            if (node == null || node.pageObject == null || node.pageObject.objectID == null) {
                return null;
            }

            Command command = newCommand(item);
            command.putArgument("id", node.pageObject.objectID);
            command.putArgument("x", item.getX());
            command.putArgument("y", item.getY());
            return new ConvertResult(command);
        }
    }

    /**
     * Reports a tag's completion state to the server side.
     */
    private final class TagCompletionConverter extends Converter<TagCompletionAction> {

        public TagCompletionConverter() {
            super(page, "SetTagCompletion");
        }

        @Override
        public ConvertResult convert(TagCompletionAction item) {
            PageItem complete = item.getTagItem();

            // Check for null values and missing objectIDs
            if (complete == null || complete.ownerId == null
                    || complete.tag == null || complete.tag.index == null) {
                return null;
            }

            Command command = newCommand(item);
            // The id is formed with ownerId + tag index, so it depends on both values.
            command.putArgument("id", complete.ownerId + complete.tag.index);
            command.putArgument("ownerID", complete.ownerId);
            // The boolean is sent as the literal string "true" or "false".
            command.putArgument("completed", complete.tag.completed ? "true" : "false");
            command.putArgument("index", complete.tag.index);
            return new ConvertResult(command);
        }
    }

    /**
     * Does not use newCommand: InkCommandBuilder produces the command from the stroke geometry,
     * points and color index.
     */
    private final class InkImageConverter extends Converter<InkImageAction> {

        public InkImageConverter() {
            super(page, "AddInk");
        }

        @Override
        public ConvertResult convert(InkImageAction action) {
            // Date, points and path are required; the numeric bounds are copied as they are.
            if (action == null || action.getDate() == null || action.getPoints() == null
                    || action.getPath() == null) {
                return null;
            }

            InkCommandBuilder builder = new InkCommandBuilder();
            builder.setDate(action.getDate());
            builder.setPath(action.getPath());
            builder.setLeft(action.getLeftPt());
            builder.setTop(action.getTopPt());
            builder.setWidth(action.getWidthPt());
            builder.setHeight(action.getHeightPt());
            builder.setStrokeCount(action.getStrokeCount());
            builder.setRight(action.getRightPt());
            builder.setColorIndex(action.getColorIndex());
            builder.setPoints(action.getPoints());

            Command command = builder.build();
            // The page id is set after build because the builder is never given the page.
            command.setPageId(page.getTimestamp());
            return new ConvertResult(command);
        }
    }

    /**
     * Sends the image id, its placement and size, and the source it was loaded from.
     */
    private final class ImageAddConverter extends Converter<ImageAddAction> {

        public ImageAddConverter() {
            super(page, "ImageAdd");
        }

        @Override
        public ConvertResult convert(ImageAddAction item) {
            BitmapClip image = item.getImage();
            String src = item.getSource();

            // Check for null values and missing objectIDs
            if (image == null || image.imageData == null || image.imageData.objectID == null
                    || src == null) {
                return null;
            }

            Command command = newCommand(item);
            command.putArgument("id", image.imageData.objectID);
            command.putArgument("x", item.getX());
            command.putArgument("y", item.getY());
            command.putArgument("width", item.getWidth());
            command.putArgument("height", item.getHeight());
            command.putArgument("src", src);
            return new ConvertResult(command);
        }
    }

    private final class MediaFileConverter extends Converter<MediaFileItem> {

        public MediaFileConverter() {
            super(page, "AddMedia");
        }

        @Override
        public ConvertResult convert(MediaFileItem item) {
            MediaItem mediaItem = item.getMediaItem();
            String path = item.getPath();

            // Check for null values and missing objectIDs
            if (mediaItem == null || mediaItem.media == null || mediaItem.media.objectID == null
                    || mediaItem.media.preferredName == null || path == null) {
                return null;
            }

            Command command = newCommand(item);
            command.putArgument("id", mediaItem.media.objectID);
            command.putArgument("x", item.getWidthInPoints());
            command.putArgument("y", item.getHeightInPoints());
            // The width and height are fixed at 54 by 63 for every media item.
            command.putArgument("width", 54f);
            command.putArgument("height", 63.0f);
            command.putArgument("source", path);
            command.putArgument("name", mediaItem.media.preferredName);
            // The media objectID is sent both as the command id and as mediaId.
            command.putArgument("mediaId", mediaItem.media.objectID);
            return new ConvertResult(command);
        }
    }

    /**
     * Every class registered for this converter must be an EditAction, because the generic bridge
     * method casts the item to EditAction before this code runs.
     */
    private final class ObjectDeleteConverter extends Converter<EditAction> {

        public ObjectDeleteConverter() {
            super(page, "ObjectDelete");
        }

        @Override
        public ConvertResult convert(EditAction item) {
            Command command = newCommand(item);
            command.putArgument("id", item.getDeletedObject().objectData.objectID);
            return new ConvertResult(command);
        }
    }

    /**
     * An object is assigned to a command or a list of commands if multiple commands are needed.
     */
    public static final class ConvertResult {

        /**
         * Exactly one of command and commands is non-null, and single tells callers which one to
         * read.
         */
        final Command command;
        final ArrayList<Command> commands;
        final boolean single;

        ConvertResult(Command command) {
            this.command = command;
            this.commands = null;
            this.single = true;
        }

        /**
         * The list keeps insertion order, so SplitTextConverter's edit-then-add sequence reaches
         * the caller intact.
         */
        ConvertResult(ArrayList<Command> commands) {
            this.commands = commands;
            this.command = null;
            this.single = false;
        }
    }
}
