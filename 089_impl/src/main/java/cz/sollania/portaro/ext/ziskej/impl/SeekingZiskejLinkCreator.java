/*
 * Links a seeking to a new Ziskej ticket and brings the seeking up to date with it. The create
 * method checks that linking is allowed and that the document is acceptable. It then creates the
 * remote ticket from the document's CPK id and dedup ids, saves the seeking with the ticket id,
 * sets the requester as the ticket's reader, and finally fetches the ticket and saves the synced
 * seeking. Each step after ticket creation runs inside a try block: on failure the remote ticket
 * is cancelled and the exception rethrown, so that the transaction rolls back the local saves,
 * which cannot undo the remote ticket.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.cpk.ContextualCpkClient;
import cz.sollania.portaro.ext.cpk.model.CpkRecord;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketCancellationCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketCreationCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketCreationResult;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketReaderSetCommand;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.export.RecordViewFunctions;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor
public class SeekingZiskejLinkCreator {

    @NonNull private final ContextualZiskejClient<Department> contextualZiskejClient;
    @NonNull private final ContextualCpkClient<Department> contextualCpkClient;
    @NonNull private final Provider<@NonNull ZoneId> ziskejTimeZoneIdProvider;
    @NonNull private final ZiskejTicketSeekingSyncHandler ziskejTicketSeekingSyncHandler;
    @NonNull private final Saver<Seeking,Seeking> seekingSaver;
    @NonNull private final UserByBasicUserLoader userLoader;
    @NonNull private final ContextualFunction<BasicUser, Department, String> basicUserToZiskejLidIdentifierConverter;

    @Transactional
    public void create(SeekingZiskejLinkCreationCommand command) {
        // Throws when the seeking's state does not allow a link, before any remote call is made.
        command.seeking().canCreateLink().throwIfCannot();

        Record seekingDocument = command.seeking().getDesiredExemplar().document();
        Record selectedZiskejDocument = command.document();
        // A document other than the seeking's own is accepted only if it has no persisted id, that
        // is, if it comes from the external search rather than from the database; Assert.state
        // otherwise throws IllegalStateException.
        if (!seekingDocument.equals(selectedZiskejDocument)) {
            Assert.state(!DataUtils.isPersistedId(selectedZiskejDocument.getKindedId()),
                    "Cannot select existing (from our db) document other than document from current seeking");
        }

        // The ticket is created outside the try block: if creation fails, no ticket exists, so
        // nothing needs cancelling.
        String ticketId = createTicket(command.ctx(), command);

        try {
            Seeking savingSeeking = command.seeking().createZiskejLink(ticketId, command.date());
            seekingSaver.save(savingSeeking);

            // The reader is set only after the local save has succeeded, so a failed save never
            // leaves a ticket with a reader but no linked seeking.
            setTicketReader(command.ctx(), command.seeking(), ticketId);

            // Fetching the ticket after the reader is set lets the sync see the ticket's current
            // remote state.
            syncTicket(command.ctx(), command.seeking(), ticketId, command.currentAuth());

        } catch (Exception e) {
            log.info("Exception while Ziskej ticket {} saving -> cancelling and rethrowing", ticketId);
            // A ticket already created remotely would otherwise be left without a seeking once the
            // transaction rolls back.
            cancelTicket(command.ctx(), ticketId);
            throw e;
        }

    }

    @NonNull
    private String createTicket(Department ctx, SeekingZiskejLinkCreationCommand linkCreationCommand) {
        // The CPK id is read from the document twice, once directly and once inside
        // getCpkDedupIds, and both reads must succeed before the ticket is created.
        ZiskejTicketCreationCommand ticketCreationCommand = new ZiskejTicketCreationCommand(
                getCpkDocumentId(linkCreationCommand.document()),
                getCpkDedupIds(linkCreationCommand.document(), ctx),
                getRequesterObtainDeadlineDate(linkCreationCommand.seeking()),
                null
        );

        ZiskejTicketCreationResult result = contextualZiskejClient.createTicket(ctx, ticketCreationCommand);
        return result.id();
    }

    private void setTicketReader(Department ctx, @NonNull Seeking seeking, @NonNull String ticketId) {
        // The requester must resolve to a Person, because the reader command needs the person's
        // id, first name and last name.
        User requesterUser = userLoader.getUser(seeking.knownRequester());
        Person requesterPerson = Person.requireUserIsPerson(requesterUser);

        // The reader's LID is produced per department context by the injected converter.
        String readerLid = basicUserToZiskejLidIdentifierConverter.getOn(requesterPerson, ctx);

        ZiskejTicketReaderSetCommand command = new ZiskejTicketReaderSetCommand(
                ticketId,
                readerLid,
                null,
                requesterPerson.getId(),
                requesterPerson.getFirstName(),
                requesterPerson.getLastName(),
                null
        );
        contextualZiskejClient.setTicketReader(ctx, command);
    }

    private void syncTicket(Department ctx, @NonNull Seeking seeking, @NonNull String ticketId,
                            @NonNull UserAuthentication currentAuth) {
        ZiskejTicket ticket = contextualZiskejClient.getTicket(ctx, ticketId);
        // The sync handler builds the seeking to save from the fetched ticket, which is why it is
        // saved a second time.
        Seeking saving = ziskejTicketSeekingSyncHandler.handleExisting(ticket, seeking, ctx, currentAuth);
        seekingSaver.save(saving);
    }

    private void cancelTicket(Department ctx, String ticketId) {
        contextualZiskejClient.cancelTicket(ctx, new ZiskejTicketCancellationCommand(ticketId));
    }

    private String getCpkDocumentId(@NonNull Record document) {
        // A missing primary CPK id aborts with an IllegalArgumentException naming the record and
        // the field type id.
        return RecordViewFunctions.primaryCpkId(document.getDetail())
                .orElseThrow(() -> new IllegalArgumentException(
                        "Given record (%s) does not have CPK ID (field %s)".formatted(document, RecordWellKnownFields.CpkRecordId.Value.TYPE_ID)));
    }

    private List<String> getCpkDedupIds(@NonNull Record document, Department ctx) {
        String documentCpkId = getCpkDocumentId(document);
        // One remote CPK call per ticket, used only to get the record's dedup ids.
        CpkRecord cpkRecord = contextualCpkClient.getRecordById(ctx, documentCpkId);
        return cpkRecord.dedupIds();
    }

    @Nullable
    private LocalDate getRequesterObtainDeadlineDate(@NonNull Seeking seeking) {
        Instant requesterObtainDeadlineDate = seeking.getRequesterObtainDeadlineDate();
        // A missing deadline is passed on as null, so the ticket is created without one.
        if (requesterObtainDeadlineDate == null) {
            return null;
        }
        // The instant becomes a calendar date in Ziskej's time zone, not the server's; an instant
        // late in the UTC evening can fall on the next day in a zone east of UTC.
        return DateUtils.instantToLocalDate(requesterObtainDeadlineDate, ziskejTimeZoneIdProvider.get());
    }

}
