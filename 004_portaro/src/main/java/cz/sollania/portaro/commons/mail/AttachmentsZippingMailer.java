/*
 * Wraps another mailer so that a mail with more attachments than a configured limit is sent with
 * those attachments packed into one temporary zip file. send asks hasToBeCompressed, builds the
 * archive with compressAttachments, and hands the rewritten mail to the target mailer. It then
 * deletes the zip whether sending succeeded or threw. Mails at or under the limit pass through
 * untouched.
 */
package cz.sollania.portaro.commons.mail;

import cz.sollania.portaro.commons.io.FileZipper;
import cz.sollania.portaro.commons.util.ListUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.FileSystemResource;

@AllArgsConstructor
@Slf4j
public class AttachmentsZippingMailer<CTX> implements Mailer<CTX> {

    private final static String ZIPPED_ATTACHMENT_NAME = "attachment";

    @NonNull
    private final Integer maximumNonZippedAttachments;

    @NonNull
    private final Mailer<CTX> target;

    @NonNull
    private final FileZipper fileZipper;

    @Override
    public void send(Mail<CTX> mail) {

        if (!this.hasToBeCompressed(mail)) {
            this.target.send(mail);
            return;
        }

        // The zip is created before the try block, so a failure while zipping skips the finally
        // and never reaches the target mailer.
        File compressedAtt = this.compressAttachments(mail.attachments());

        try {
            Mail<CTX> compressedAttachmentMail = mail.withAttachments(
                    List.of(compressedAtt)
            );
            this.target.send(
                    compressedAttachmentMail
            );
        } finally {
            // Doing this in finally removes the temp zip even when the target mailer throws.
            quietlyTryDeleteTempZipFile(compressedAtt);
        }

    }

    private File compressAttachments(List<File> originalFiles) {

        File groupedZipFile = null;
        FileOutputStream zipFileWrite;
        try {
            groupedZipFile = File.createTempFile(ZIPPED_ATTACHMENT_NAME, ".zip");
            // This is a fallback for when the explicit delete after sending fails or is never
            // reached.
            groupedZipFile.deleteOnExit();
            zipFileWrite = new FileOutputStream(groupedZipFile);
        } catch (IOException e) {
            // groupedZipFile is still null if createTempFile itself failed, which the helper
            // tolerates.
            quietlyTryDeleteTempZipFile(groupedZipFile);
            throw new RuntimeException(e);
        }

        log.debug(String.format("Zipping %s files to %s", originalFiles.size(), groupedZipFile));
        // Each file is wrapped as a Spring FileSystemResource, and the zipper writes into the temp
        // file's stream.
        this.fileZipper.zipFiles(ListUtil.convertStrict(originalFiles, FileSystemResource::new), zipFileWrite);

        return groupedZipFile;

    }

    private boolean hasToBeCompressed(Mail<?> mail) {
        List<File> originalFiles = mail.attachments();
        // Example: with a limit of 3, five attachments are zipped into one file, while three are
        // sent as they are.
        return ListUtil.hasLength(originalFiles) && originalFiles.size() > this.maximumNonZippedAttachments;
    }

    private void quietlyTryDeleteTempZipFile(File zipFile) {
        try {
            if (zipFile != null)
                zipFile.delete();
        } catch (Exception e) {
            log.warn(String.format("Cannot delete temp file %s after mail send", zipFile));
            // ignore, it is temp file
        }
    }

}
