/*
 * Stores files a user uploads as attachments of the user's record and marks the user's discount
 * approval as in progress. save runs under an authentication from the isolator for the command's
 * department, inside a transaction template. It first makes sure the user's record exists via
 * AdhocUserRecordCreatorOrGetter. Then, for each file, it builds file metadata, sets the approval
 * state and saves the bytes against that record. After the loop it sends the discount request mail
 * and returns the original filenames in upload order.
 */
package cz.sollania.portaro.record.binding.user;

import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.ByteArrayLoadedIdentifiedFile;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.IdentifiedFileImpl;
import cz.sollania.portaro.file.filecategory.FileCategoryBySystemTypeLoader;
import cz.sollania.portaro.file.filecategory.FileCategorySystemType;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;
import cz.sollania.portaro.user.discount.DiscountApprovalState;
import cz.sollania.portaro.user.discount.UserDiscountApprovalModifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor
public class UserFilesSaver implements Saver<UploadedUserFilesCommand, List<String>> {

    @NonNull
    private final AdhocUserRecordCreatorOrGetter adhocUserRecordCreatorOrGetter;
    @NonNull
    private final Saver<RecordWithAttachmentSaveCommand, ?> recordWithAttachmentSaver;
    @NonNull
    private final ByIdLoadable<FileAccessType, Integer> fileAccessTypeLoader;
    @NonNull
    private final SideThreadAuthenticationIsolator authIsolator;
    @NonNull
    private final TransactionTemplate transactionTemplate;
    @NonNull
    private final FileCategoryBySystemTypeLoader fileCategoryBySystemTypeLoader;
    @NonNull
    private final UserDiscountApprovalModifier userDiscountApprovalModifier;
    @NonNull
    private final NewDiscountRequestMailSender newDiscountRequestMailSender;


    @Override
    public @NonNull List<String> save(@NonNull UploadedUserFilesCommand command) {
        // The isolated auth is used for record creation and attachment saving, while the file
        // creator id, approval change and mail use command.currentAuth(). A runtime exception in
        // the callback rolls back the whole transaction.
        return authIsolator.getAuthenticated(command.ctx(), auth -> transactionTemplate.execute(status -> {
            // ensure record exists
            val record = adhocUserRecordCreatorOrGetter.createAndPersistOrGetExisting(command.user(), command.ctx(), auth);

            val savedFilenames = new ArrayList<String>();
            for (val file : command.files()) {
                val filename = file.getOriginalFilename();
                // One unnamed file fails the entire upload with IllegalArgumentException, rolling
                // back files already saved in this call.
                Assert.notNull(filename, "Cannot process file without name!");
                // The creator id comes from the caller's active user and is cast to Integer, so
                // any other id type throws ClassCastException.
                val impl = IdentifiedFileImpl.createNewFile(filename, file.getSize(), (Integer) command.currentAuth().getActiveUser().getId());
                // Both defaults are loaded again on every loop pass rather than once per upload.
                impl.setAccessType(command.accessType() != null
                        ? command.accessType()
                        : fileAccessTypeLoader.getById(FileAccessType.EDITOR_ONLY)
                );
                impl.setCategory(command.category() != null
                        ? command.category()
                        : fileCategoryBySystemTypeLoader.singleOrThrow(FileCategorySystemType.IDENTIFICATION)
                );
                // This runs once per file, so an upload of three files sets IN_PROGRESS three
                // times.
                userDiscountApprovalModifier.modify(command.user(), command.ctx(), command.currentAuth(), DiscountApprovalState.IN_PROGRESS);

                try {
                    // getBytes reads the whole upload into memory. An IOException is rethrown as
                    // an unchecked IllegalStateException naming the file, which rolls the
                    // transaction back.
                    val loadedFile = new ByteArrayLoadedIdentifiedFile(impl, file.getBytes());
                    recordWithAttachmentSaver.save(RecordWithAttachmentSaveCommand.ofLoadedFile(record, loadedFile, auth, command.ctx()));
                } catch (IOException e) {
                    throw new IllegalStateException("Error while trying save file %s".formatted(filename), e);
                }

                savedFilenames.add(filename);
            }
            // Sent once per call, after every file is saved and still inside the transaction,
            // whatever the number of files.
            newDiscountRequestMailSender.send(new SendNewDiscountNotificationCommand(
                    command.ctx(), command.currentAuth(), command.user()));
            return savedFilenames;
        }));
    }

}
