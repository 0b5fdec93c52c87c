/*
 * Wraps one Attachment for display: the name passes through, the extension comes from the file
 * path, and SizeFormatter formats the size with the app resources.
 */
package unnamed;

import android.content.res.Resources;

/**
 * One row of the attachments list: the attachment's name, extension and size as shown.
 */
public final class AttachmentItem extends AbstractTask {
    private final Attachment attachment;
    private final Resources resources;

    public AttachmentItem(Attachment attachment, Resources resources) {
        this.attachment = attachment;
        this.resources = resources;
    }

    public final CharSequence getName() {
        return attachment.getName();
    }

    public final CharSequence getExtension() {
        String path = attachment.getPath();
        // With no stored path, the extension is taken from the attachment's name.
        return SizeFormatter.extensionOf(path != null ? path : attachment.getName());
    }

    public final CharSequence getSize() {
        return SizeFormatter.format(attachment.getSize(), resources);
    }
}
