/*
 * Declares the operations the application calls on the Ziskej service. Each one takes a
 * caller-chosen SCOPE value as its first argument, so a single implementation works against
 * whichever scope each call names. The calls fall into groups: registering callback URLs for
 * ticket, ZK subticket and DK subticket updates; reading and creating tickets and setting their
 * reader, pickup info and DK selection (manual, automatic or an automatic order); ticket workflow
 * actions such as assignment, prepare, lend sync and close; and ZK and DK subticket reads and
 * actions. Tickets and ZK subtickets can be cancelled, and each cancel method sits beside a method
 * that reads the matching cancel status.
 */
package cz.sollania.portaro.ext.ziskej;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.ext.ziskej.client.CannotGetAutoSuggestionException;
import cz.sollania.portaro.ext.ziskej.json.TicketCancelStatus;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketCancelStatus;
import cz.sollania.portaro.ext.ziskej.model.AutoSuggestion;
import cz.sollania.portaro.ext.ziskej.model.ZiskejDk;
import cz.sollania.portaro.ext.ziskej.model.ZiskejDkSubticket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketAutoDkOrderSetCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketAutoDkSetCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketCancellationCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketCreationCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketCreationResult;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketManualDkSetCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketReaderPickupInfoSetCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketReaderSetCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejZkSubticket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejZkSubticketCancellationCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejZkSubticketTransitionPerformCommand;

import jakarta.annotation.Nullable;

import java.time.LocalDate;
import java.util.List;

import lombok.NonNull;

public interface ContextualZiskejClient<SCOPE> {

    /**
     * The three register methods take the same arguments and differ only in the kind of update
     * their name gives: tickets, ZK subtickets or DK subtickets.
     */
    void registerTicketUpdateCallback(@NonNull SCOPE scope, @NonNull String callbackUrl);

    void registerZkSubticketUpdateCallback(@NonNull SCOPE scope, @NonNull String callbackUrl);

    void registerDkSubticketUpdateCallback(@NonNull SCOPE scope, @NonNull String callbackUrl);

    /**
     * Returns identifiers only, while getTickets and getTicket return converted ZiskejTicket
     * models.
     */
    @NonNull
    List<String> getTicketIds(@NonNull SCOPE scope);

    /**
     * open is a boxed Boolean, so callers can pass null as well as true and false. The expanded ZK
     * and DK subticket listings take the same kind of argument.
     */
    @NonNull
    List<ZiskejTicket> getTickets(@NonNull SCOPE scope, @Nullable Boolean open);

    @NonNull
    ZiskejTicket getTicket(@NonNull SCOPE scope, @NonNull String ticketId);

    ZiskejTicketCreationResult createTicket(@NonNull SCOPE scope, @NonNull ZiskejTicketCreationCommand command);

    void setTicketReader(@NonNull SCOPE scope, @NonNull ZiskejTicketReaderSetCommand command);

    List<ZiskejDk> getTicketManualDks(@NonNull SCOPE scope, @NonNull String ticketId);

    void setTicketDkManual(@NonNull SCOPE scope, @NonNull ZiskejTicketManualDkSetCommand command);

    void setTicketDkAuto(@NonNull SCOPE scope, @NonNull ZiskejTicketAutoDkSetCommand command);

    /**
     * Takes the whole ticket instead of its id and declares the checked
     * CannotGetAutoSuggestionException, so every caller must catch or rethrow that failure.
     */
    List<AutoSuggestion> getTicketAutoSuggestionBlocking(@NonNull SCOPE scope, @NonNull ZiskejTicket ticket)
            throws CannotGetAutoSuggestionException;

    void setTicketDkAutoOrder(@NonNull SCOPE scope, @NonNull ZiskejTicketAutoDkOrderSetCommand command);

    @NonNull
    ZiskejZkSubticket performTicketAssignmentAndGetSubticket(
            @NonNull SCOPE scope,
            @NonNull String ticketId,
            @NullableNotBlank String note
    );

    void performTicketPrepare(@NonNull SCOPE scope, @NonNull String ticketId, @NullableNotBlank String note);

    /**
     * Both flags are primitive booleans, so every call must give a value for each.
     */
    void performTicketLendSync(
            @NonNull SCOPE scope,
            @NonNull String ticketId,
            boolean lendRequested,
            boolean returnRequested
    );

    void performTicketClose(@NonNull SCOPE scope, @NonNull String ticketId, @NullableNotBlank String note);

    void setTicketReaderPickupInfo(@NonNull SCOPE scope, @NonNull ZiskejTicketReaderPickupInfoSetCommand command);

    TicketCancelStatus getTicketCancelStatus(@NonNull SCOPE scope, @NonNull String ticketId);

    void cancelTicket(@NonNull SCOPE scope, @NonNull ZiskejTicketCancellationCommand command);

    @NonNull
    List<ZiskejZkSubticket> getExpandedZkSubtickets(@NonNull SCOPE scope, @Nullable Boolean open);

    @NonNull
    ZiskejZkSubticket getZkSubticket(@NonNull SCOPE scope, @NonNull String subticketId);

    void performZkSubticketTransition(@NonNull SCOPE scope, @NonNull ZiskejZkSubticketTransitionPerformCommand command);

    @NonNull
    ZkSubticketCancelStatus getZkSubticketCancelStatus(@NonNull SCOPE scope, @NonNull String subticketId);

    void cancelZkSubticket(@NonNull SCOPE scope, @NonNull ZiskejZkSubticketCancellationCommand command);

    @NonNull
    List<ZiskejDkSubticket> getExpandedDkSubtickets(@NonNull SCOPE scope, @Nullable Boolean open);

    @NonNull
    ZiskejDkSubticket getDkSubticket(@NonNull SCOPE scope, @NonNull String subticketId);

    void performDkSubticketAccept(@NonNull SCOPE scope, @NonNull String subticketId);

    /**
     * There are six accept variants: a plain one and five conditional ones. The higher-fee,
     * another-edition, later-send-date and shorter-loan-period variants carry the condition value,
     * and the in-place-only variant carries none.
     */
    void performDkSubticketAcceptWithHigherFeeCondition(
            @NonNull SCOPE scope,
            @NonNull String subticketId,
            @NonNull Integer fee
    );

    void performDkSubticketAcceptWithAnotherEditionCondition(
            @NonNull SCOPE scope,
            @NonNull String subticketId,
            @NonNull String edition
    );

    void performDkSubticketAcceptWithLaterSendDateCondition(
            @NonNull SCOPE scope,
            @NonNull String subticketId,
            @NonNull LocalDate sendDate
    );

    void performDkSubticketAcceptWithInPlaceOnlyCondition(@NonNull SCOPE scope, @NonNull String subticketId);

    void performDkSubticketAcceptWithShorterLoanPeriodCondition(
            @NonNull SCOPE scope,
            @NonNull String subticketId,
            @NonNull Integer loanPeriod
    );

    /**
     * Send and close take only the subticket id, like the plain accept.
     */
    void performDkSubticketSend(@NonNull SCOPE scope, @NonNull String subticketId);

    void performDkSubticketClose(@NonNull SCOPE scope, @NonNull String subticketId);
}
