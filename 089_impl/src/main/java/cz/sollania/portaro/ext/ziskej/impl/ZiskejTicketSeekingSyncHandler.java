/*
 * Turns a Ziskej interlibrary-loan ticket into a local Seeking and saves it, either building a new
 * one or updating one that already exists. For each call it fetches every subticket of the ticket
 * from the Ziskej client and maps it to an activated provision. It derives pending provisions from
 * a manually selected library or from auto-suggestions, then picks the active provision by the
 * ticket's subticket id. Existing provisions are matched and reused so their identifiers and some
 * recorded dates survive repeated syncs. For an existing seeking, the lent and returned state is
 * pushed back to Ziskej after saving.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.ConversionException;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.scan.Scannable;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.validation.uppercase.Uppercase;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.cpk.ContextualCpkClient;
import cz.sollania.portaro.ext.cpk.model.CpkRecord;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.ext.ziskej.ZiskejSubticketToProvisionProviderAcceptDateConverter;
import cz.sollania.portaro.ext.ziskej.client.CannotGetAutoSuggestionException;
import cz.sollania.portaro.ext.ziskej.json.LibrarySentTypeZiskejRequest;
import cz.sollania.portaro.ext.ziskej.model.AutoSuggestion;
import cz.sollania.portaro.ext.ziskej.model.ZiskejDocument;
import cz.sollania.portaro.ext.ziskej.model.ZiskejExemplar;
import cz.sollania.portaro.ext.ziskej.model.ZiskejSubticketStatus;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketStatus;
import cz.sollania.portaro.ext.ziskej.model.ZiskejUser;
import cz.sollania.portaro.ext.ziskej.model.ZiskejZkSubticket;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.loan.ill.IllSeekingProvisionList;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.loan.ill.SeekingDesiredExemplar;
import cz.sollania.portaro.loan.ill.SeekingProvision;
import cz.sollania.portaro.loan.ill.SeekingProvisionDeliveryChannel;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.UserByContextualIdentifierLoader;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

import static lombok.AccessLevel.PRIVATE;

@FieldDefaults(makeFinal = true, level = PRIVATE)
@RequiredArgsConstructor
@Slf4j
public class ZiskejTicketSeekingSyncHandler {

    /**
     * Asked for a fresh id only when no existing seeking is given; updates reuse the seeking's own
     * id.
     */
    @NonNull ContextualProvider<Department, @NonNull Integer> seekingIdGenerator;

    @NonNull ByIdLoadable<BasicUser, String> stringIdBasicUserLoader;
    @NonNull UserByBasicUserLoader userLoader;
    @NonNull Saver<Seeking, Seeking> seekingSaver;
    /**
     * May yield null, in which case the seeking is stored without a seeker institution.
     */
    @NonNull ContextualProvider<Department, Institution> nullableInstitutionContextualProvider;
    /**
     * Used to find the requester by the reader's Lid only when the reader has no AksId.
     */
    @NonNull UserByContextualIdentifierLoader<BasicUser> userByZiskejLidIdentifierLoader;
    @NonNull ContextualCpkClient<Department> contextualCpkClient;
    @NonNull AuthenticatedContextualFunction<CpkRecord, Department, RecordEditation> cpkRecordToRecordEditationConverter;
    @NonNull AuthenticatedContextualFunction<String, Department, RecordEditation> ziskejBibliographicReferenceToRecordEditationConverter;
    @NonNull ContextualZiskejClient<Department> contextualZiskejClient;
    @NonNull ContextualFunction<String, Department, BasicUser> newLibraryCreatingContextualLibraryBySiglaLoader;

    /**
     * Read on every startOfDay call, so every LocalDate from Ziskej becomes midnight in this zone.
     */
    @NonNull Provider<@NonNull ZoneId> ziskejTimeZoneIdProvider;

    @NonNull ZiskejSubticketToAcceptConditionTextConverter<Department> ziskejSubticketToAcceptConditionTextConverter;
    @NonNull ZiskejSubticketToProvisionProviderAcceptDateConverter<Department> ziskejSubticketToProvisionProviderAcceptDateConverter;

    /**
     * Builds a seeking with a newly generated id, then saves it. No lend sync runs here, so Ziskej
     * is not told about lending for a ticket seen for the first time.
     */
    @NonNull
    public Seeking handleNew(@NonNull ZiskejTicket ziskejTicket, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        final Seeking seeking = convertTicketToSeeking(ziskejTicket, null, ctx, currentAuth);
        return seekingSaver.save(seeking);
    }

    /**
     * The given seeking is mutated in place and then saved. The lend sync runs after the save, so
     * it reads the lent and returned flags of the saved instance.
     */
    @NonNull
    public Seeking handleExisting(@NonNull ZiskejTicket ziskejTicket, @NonNull Seeking seeking, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        final Seeking savingSeeking = convertTicketToSeeking(ziskejTicket, seeking, ctx, currentAuth);
        final Seeking savedSeeking = seekingSaver.save(savingSeeking);
        syncZiskejTicketLendingWhenSeekingIsLent(ziskejTicket, ctx, savedSeeking);
        return savedSeeking;
    }

    @NonNull
    private Seeking convertTicketToSeeking(@NonNull ZiskejTicket ziskejTicket, @Nullable Seeking existingSeeking, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        try {
            // Example: updating a seeking with id 42 keeps 42 for it and its new provisions; a new
            // seeking draws its id from the generator for this department.
            final Integer seekingId = (existingSeeking != null ? existingSeeking.getId() : seekingIdGenerator.getOn(ctx));

            // Activated provisions must be built before the active one is chosen, because the
            // choice searches this list. Each one has its sync id set from its subticket id in
            // mapActivatedProvision.
            final List<SeekingProvision> activatedExternalProvisions = fetchAndMapActivatedExternalIllSeekingProvisions(ziskejTicket, existingSeeking, ctx, seekingId);
            final @NullableNotBlank String activeZiskejSubticketId = ziskejTicket.subticketId();
            // When the ticket has no current subticket id, there is no active provision and null
            // is passed on as the active provision id.
            final SeekingProvision activeExternalProvision = activeZiskejSubticketId == null ? null : ListUtil.getSingleMatchingOrThrow(
                    activatedExternalProvisions,
                    externalProvision -> externalProvision.ziskejSubticketSyncId().equals(activeZiskejSubticketId),
                    SeekingProvision.class,
                    activeZiskejSubticketId);

            // Pending provisions are computed after the activated ones. Any ItemNotFoundException,
            // lookup failure or client error from any step is rethrown by the catch below as a
            // ConversionException carrying the ticket id.
            final List<SeekingProvision> pendingExternalProvisions = getPendingExternalProvisions(ziskejTicket, existingSeeking, ctx, seekingId);

            if(existingSeeking != null) {
                // Both branches receive the same provision lists; they differ only in whether a
                // Seeking object is mutated or constructed.
                return updateSeeking(ziskejTicket, existingSeeking, ctx, activatedExternalProvisions, pendingExternalProvisions, activeExternalProvision, seekingId);
            } else {
                return createSeeking(ziskejTicket, ctx, activatedExternalProvisions, pendingExternalProvisions, activeExternalProvision, seekingId, currentAuth);
            }
        } catch (Exception e) {
            throw new ConversionException("Cannot convert ZiskejTicket %s to IllSeekingAcceptationCommand due to: %s".formatted(ziskejTicket.id(), e.getMessage()), e);
        }
    }

    private Seeking updateSeeking(@NonNull ZiskejTicket ziskejTicket, @NonNull Seeking existingSeeking, @NonNull Department ctx, @NonNull List<SeekingProvision> activatedExternalProvisions, @NonNull List<SeekingProvision> pendingExternalProvisions, @Nullable SeekingProvision activeExternalProvision, @NonNull Integer seekingId) {
        existingSeeking.setRequester(getRequester(ziskejTicket, ctx));
        // Requester and seeker are recomputed on every sync, so a changed reader on the ticket
        // changes the requester of the existing seeking.
        existingSeeking.setSeeker(getMeAsSeeker(ctx));

        //Pouze první vzdálená výpůjčka umožňuje nastavit strategii pro příště
        existingSeeking.setEventuallyPhotocopyable(existingSeeking.isEventuallyPhotocopyable());
        // Together with the line above, these setters write each eventually flag back with its
        // current value, so a sync leaves the flags set at creation unchanged (all false when
        // createSeeking built the seeking).
        existingSeeking.setEventuallyReservable(existingSeeking.isEventuallyReservable());
        existingSeeking.setEventuallyOnSiteLendable(existingSeeking.isEventuallyOnSiteLendable());
        existingSeeking.setEventuallyAbroadDeliverable(existingSeeking.isEventuallyAbroadDeliverable());

        existingSeeking.setNote(getNote(ziskejTicket));
        // Passing the existing seeking keeps its current reference id.
        existingSeeking.setSeekerReferenceId(getSeekerReferenceId(existingSeeking));
        existingSeeking.setRequesterObtainDeadlineDate(getRequesterObtainDeadlineDate(ziskejTicket));
        existingSeeking.setDepartment(ctx);
        // Create and commence dates come from the existing seeking, not from the ticket, so they
        // stay fixed after the first sync.
        existingSeeking.setCreateDate(getCreateDate(ziskejTicket, existingSeeking));
        existingSeeking.setCommenceDate(getCommenceDate(ziskejTicket, existingSeeking));
        existingSeeking.setCancelled(getCancelled(ziskejTicket));

        existingSeeking.setZiskejTicketId(ziskejTicket.id());

        // The whole provision list is replaced by the freshly mapped lists. Reused provisions keep
        // their ids because they were found in the old list before this call. The desired exemplar
        // is never touched on update.
        existingSeeking.touchProvisionList(originalProvisionList -> originalProvisionList.replaceAll(activatedExternalProvisions, pendingExternalProvisions, ObjectUtil.getIdOrNull(activeExternalProvision)));

        return existingSeeking;
    }

    private Seeking createSeeking(@NonNull ZiskejTicket ziskejTicket, @NonNull Department ctx, @NonNull List<SeekingProvision> activatedExternalProvisions, @NonNull List<SeekingProvision> pendingExternalProvisions, @Nullable SeekingProvision activeExternalProvision, @NonNull Integer seekingId, @NonNull UserAuthentication currentAuth) {
        // The same seekingId is passed for the first two constructor arguments and to the
        // provision list. The four eventually flags start false, the seeker reference id starts
        // null, and both create and commence dates take the ticket's create date. The desired
        // document is resolved and saved as a record before the seeking exists.
        return new Seeking(
                seekingId,
                seekingId,
                false,
                getRequester(ziskejTicket, ctx),
                getMeAsSeeker(ctx),
                null,
                new SeekingDesiredExemplar(extractAndSaveDocumentFromZiskejDocument(ziskejTicket.document(), ctx, currentAuth), null, null, null),

                false,
                false,
                false,
                false,

                getNote(ziskejTicket),
                getSeekerReferenceId(null),
                getRequesterObtainDeadlineDate(ziskejTicket),
                ctx,
                getCreateDate(ziskejTicket, null),
                getCommenceDate(ziskejTicket, null),
                getCancelled(ziskejTicket),
                ziskejTicket.id(),
                IllSeekingProvisionList.of(seekingId, activatedExternalProvisions, pendingExternalProvisions, ObjectUtil.getIdOrNull(activeExternalProvision))
        );
    }

    /**
     * Chooses pending provisions by priority: a manually selected library wins and gives exactly
     * one provision; otherwise confirmed auto-suggested libraries, matched to loaded suggestions
     * by docId; otherwise every eligible suggestion. If suggestions cannot be loaded and no
     * library was chosen manually, the result is empty, even when confirmed libraries are listed.
     */
    private List<SeekingProvision> getPendingExternalProvisions(@NonNull ZiskejTicket ziskejTicket, @Nullable Seeking existingSeeking, @NonNull Department ctx, @NonNull Integer seekingId) {
        if(ziskejTicket.manuallySelectedLibrary() != null) {
            // The delivery channel follows the reader's choice recorded on the manual selection.
            final SeekingProvisionDeliveryChannel deliveryChannel = mapLibrarySentToDeliveryChannel(ziskejTicket.manuallySelectedLibrary().lbManualLibrarySent());
            return List.of(getOrCreatePendingExternalProvisionSelection(ziskejTicket.manuallySelectedLibrary().sigla(), deliveryChannel, existingSeeking, ctx, seekingId));
        }

        // Loaded only after the manual branch has returned, so a manual selection skips the remote
        // call.
        final Optional<List<AutoSuggestion>> autoSuggestions = tryToLoadAutoSuggestions(ziskejTicket, ctx);

        if(autoSuggestions.isPresent() && ziskejTicket.confirmedAutoSuggestedLibraries() != null) {
            // Example: confirmed libraries with docIds X and Y become two provisions, one per
            // confirmed entry, each using the sigla of the first suggestion with the same docId
            // and its own requested delivery channel. A docId without a matching suggestion makes
            // the lookup fail, and the whole conversion fails.
            return ziskejTicket.confirmedAutoSuggestedLibraries()
                    .stream()
                    .map(confirmedAutoSuggestedLibrary -> {
                        final AutoSuggestion autoSuggestion = ListUtil.getFirstMatchingOrThrow(
                                autoSuggestions.get(),
                                suggestion -> confirmedAutoSuggestedLibrary.docId().equals(suggestion.docId()),
                                AutoSuggestion.class,
                                confirmedAutoSuggestedLibrary.docId()
                        );

                        final SeekingProvisionDeliveryChannel deliveryChannel = mapLibrarySentToDeliveryChannel(confirmedAutoSuggestedLibrary.lbManualLibrarySent());

                        return getOrCreatePendingExternalProvisionSelection(autoSuggestion.sigla(), deliveryChannel, existingSeeking, ctx, seekingId);
                    })
                    .toList();
        }

        if(autoSuggestions.isPresent()) {
            // Without confirmation, only suggestions that report themselves eligible are kept, and
            // all of them use the default-provider delivery channel.
            return autoSuggestions.get()
                    .stream()
                    .filter(AutoSuggestion::isEligible)
                    .map(autoSuggestion -> getOrCreatePendingExternalProvisionSelection(autoSuggestion.sigla(), SeekingProvisionDeliveryChannel.DEFAULT_PROVIDER.get(), existingSeeking, ctx, seekingId))
                    .toList();
        }

        return List.of();
    }

    /**
     * Only CannotGetAutoSuggestionException is absorbed and logged as a warning, turning into an
     * empty Optional; any other exception from the blocking call still aborts the conversion.
     */
    private Optional<List<AutoSuggestion>> tryToLoadAutoSuggestions(ZiskejTicket ziskejTicket, Department ctx) {
        try {
            return Optional.of(contextualZiskejClient.getTicketAutoSuggestionBlocking(ctx, ziskejTicket));
        } catch (CannotGetAutoSuggestionException e) {
            log.warn("Could not load auto suggestions: {}", e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Called only from handleExisting. Nothing is sent while the seeking was never lent; once
     * lent, every sync resends the lent flag, which is true here, together with the current
     * returned flag.
     */
    private void syncZiskejTicketLendingWhenSeekingIsLent(ZiskejTicket ziskejTicket, Department ctx, Seeking seeking) {
        if(seeking.wasLent()) {
            contextualZiskejClient.performTicketLendSync(ctx, ziskejTicket.id(), seeking.wasLent(), seeking.isReturned());
        }
    }

    /**
     * Keeps an existing pending provision whose provider library has the same sigla, replacing
     * only its delivery channel, so its id and other data survive the sync. Otherwise it builds a
     * new provision with a fresh UUID, the library for the sigla, the given channel, and every
     * other field null.
     */
    private SeekingProvision getOrCreatePendingExternalProvisionSelection(@NonNull @Uppercase String sigla, @NonNull SeekingProvisionDeliveryChannel deliveryChannel, @Nullable Seeking existingSeeking, Department ctx, @NonNull Integer seekingId) {
        SeekingProvision existingProvision = null;
        if(existingSeeking != null) {
            final Optional<? extends SeekingProvision> matchingPendingProvision = existingSeeking.getProvisionList().findPendingBy(provisionMatchesExternalLibrarySelectionPredicate(sigla));
            if (matchingPendingProvision.isPresent()) {
                existingProvision = matchingPendingProvision.get();
            }
        }

        if(existingProvision != null) {
            return existingProvision.withDeliveryChannel(deliveryChannel);
        } else {
            return new SeekingProvision(
                    UuidGenerator.forIdentifier(),
                    seekingId,
                    getProviderLibrary(sigla, ctx),
                    null,
                    deliveryChannel,

                    null,
                    null,
                    null,
                    null,
                    null,

                    null,
                    null,
                    null,
                    null,

                    null,
                    null,
                    null,
                    null,
                    null,

                    null,
                    null,
                    null
            );
        }
    }

    /**
     * A switch expression over an enum without a default must cover every constant, so this maps
     * all values of LibrarySentTypeZiskejRequest: SENT to POST and PICK to PICKUP.
     */
    private static SeekingProvisionDeliveryChannel mapLibrarySentToDeliveryChannel(@NonNull LibrarySentTypeZiskejRequest librarySent) {
        return switch(librarySent) {
            case SENT -> SeekingProvisionDeliveryChannel.POST;
            case PICK -> SeekingProvisionDeliveryChannel.PICKUP;
        };
    }

    /**
     * Loads the provider of each tested provision as a Library and compares siglas exactly. The
     * comparison is case-sensitive, so callers pass siglas already in upper case.
     */
    private Predicate<SeekingProvision> provisionMatchesExternalLibrarySelectionPredicate(@NonNull @Uppercase String sigla) {
        return provision -> userLoader.getUser(provision.knownProvider(), Library.class).getSigla().equals(sigla);
    }


    private List<SeekingProvision> fetchAndMapActivatedExternalIllSeekingProvisions(ZiskejTicket ziskejTicket, Seeking existingSeeking, Department ctx, Integer seekingId) {
        // The subticket id list is reversed before fetching. For example, ids [s3, s2, s1] are
        // fetched and mapped in the order s1, s2, s3, and the activated list keeps that order.
        final List<String> correctlyOrderedSubticketIds = ListUtil.toReversed(ziskejTicket.subticketIds());

        // One remote getZkSubticket call per subticket id, on every sync, whether or not the
        // subticket changed.
        final List<ZiskejZkSubticket> ziskejZkSubtickets = ListUtil.convertStrict(correctlyOrderedSubticketIds, subticketId -> contextualZiskejClient.getZkSubticket(ctx, subticketId));

        return ListUtil.convertStrict(ziskejZkSubtickets, subticket -> mapActivatedProvision(ziskejTicket, subticket, existingSeeking, seekingId, ctx));
    }

    /**
     * An existing seeking keeps its stored create date; only a new seeking takes the ticket's.
     */
    private static Instant getCreateDate(ZiskejTicket ziskejTicket, Seeking existingSeeking) {
        return existingSeeking == null ? ziskejTicket.createDate() : existingSeeking.getCreateDate();
    }

    /**
     * A new seeking's commence date is also the ticket's create date; an existing one keeps its
     * own value.
     */
    private static Instant getCommenceDate(ZiskejTicket ziskejTicket, Seeking existingSeeking) {
        return existingSeeking == null ? ziskejTicket.createDate() : existingSeeking.getCommenceDate();
    }

    @Nullable
    private Institution getMeAsSeeker(Department ctx) {
        return nullableInstitutionContextualProvider.getOn(ctx);
    }

    /**
     * Returns null for a new seeking (null argument) and the stored reference id for an existing
     * one; Ziskej never supplies this value.
     */
    private String getSeekerReferenceId(Seeking existingSeeking) {
        return ObjectUtil.elvis(existingSeeking, Seeking::getSeekerReferenceId);
    }

    /**
     * A null deadline from the ticket stays null; otherwise the date becomes midnight in the
     * Ziskej time zone.
     */
    private Instant getRequesterObtainDeadlineDate(ZiskejTicket ziskejTicket) {
        return ObjectUtil.elvis(ziskejTicket.requesterObtainDeadlineDate(), this::startOfDay);
    }

    /**
     * The reader's note from the ticket overwrites the seeking's note on every sync.
     */
    private String getNote(ZiskejTicket ziskejTicket) {
        return ziskejTicket.readerNote();
    }

    /**
     * Reuses the existing activated provision with the same subticket sync id and refreshes nearly
     * every field from the subticket, clearing its department. Otherwise it builds a new provision
     * with a fresh UUID. In both cases the seeker receive date and both cancel dates consult the
     * existing provision, so values already recorded are kept.
     */
    private SeekingProvision mapActivatedProvision(@NonNull ZiskejTicket ziskejTicket, @NonNull ZiskejZkSubticket subticket, @Nullable Seeking existingSeeking, @NonNull Integer seekingId, @NonNull Department ctx) {
        SeekingProvision existingProvision = null;
        if(existingSeeking != null) {
            final Optional<? extends SeekingProvision> matchingPendingProvision = existingSeeking.getProvisionList().findActivatedBy(provision -> subticket.id().equals(provision.ziskejSubticketSyncId()));
            if (matchingPendingProvision.isPresent()) {
                existingProvision = matchingPendingProvision.get();
            }
        }

        if(existingProvision != null) {
            return existingProvision
                    .withProvider(getProviderLibrary(subticket.siglaDk(), ctx))
                    .withDepartment(null)
                    .withDeliveryChannel(getProvisionDeliveryChannel(subticket))

                    .withZiskejSubticketSyncId(subticket.id())
                    .withProviderReferenceId(getProvisionProviderReferenceId(subticket))
                    .withPrice(getProvisionPrice(subticket))

                    .withExemplarIdentifiers(getProvisionExemplarIdentifiers(subticket))

                    .withSeekerActivateDate(getProvisionSeekerActivateDate(subticket))

                    .withProviderAcceptDate(ziskejSubticketToProvisionProviderAcceptDateConverter.getOn(subticket, ctx))
                    .withProviderAcceptCondition(ziskejSubticketToAcceptConditionTextConverter.getOn(subticket, ctx))
                    .withSeekerAcceptDate(getProvisionSeekerAcceptDate(subticket))

                    .withProviderReserveDate(getProvisionProviderReserveDate(subticket))

                    .withProviderSendDate(getProvisionProviderSendDate(subticket))
                    .withSeekerReceiveDate(getProvisionSeekerReceiveDate(ziskejTicket, subticket, existingProvision))
                    .withSeekerSendDate(getProvisionSeekerSendDate(ziskejTicket, subticket, existingProvision))
                    .withProviderReceiveDate(getProvisionProviderReceiveDate(subticket))

                    .withSeekerCancelDate(getProvisionSeekerCancelDate(subticket, existingProvision))
                    .withProviderCancelDate(getProvisionProviderCancelDate(subticket, existingProvision));
        } else {
            return new SeekingProvision(
                    UuidGenerator.forIdentifier(),
                    seekingId,
                    getProviderLibrary(subticket.siglaDk(), ctx),
                    null,
                    getProvisionDeliveryChannel(subticket),

                    subticket.id(),
                    getProvisionProviderReferenceId(subticket),
                    getProvisionPrice(subticket),

                    null,
                    getProvisionExemplarIdentifiers(subticket),

                    null,
                    getProvisionSeekerActivateDate(subticket),

                    ziskejSubticketToProvisionProviderAcceptDateConverter.getOn(subticket, ctx),
                    ziskejSubticketToAcceptConditionTextConverter.getOn(subticket, ctx),
                    getProvisionSeekerAcceptDate(subticket),

                    getProvisionProviderReserveDate(subticket),

                    getProvisionProviderSendDate(subticket),
                    getProvisionSeekerReceiveDate(ziskejTicket, subticket, null),
                    getProvisionSeekerSendDate(ziskejTicket, subticket, null),
                    getProvisionProviderReceiveDate(subticket),

                    getProvisionSeekerCancelDate(subticket, null),
                    getProvisionProviderCancelDate(subticket, null)
            );
        }
    }

    /**
     * The provision's activation on the seeker side is taken as the moment the subticket was
     * created.
     */
    private Instant getProvisionSeekerActivateDate(ZiskejZkSubticket subticket) {
        return subticket.createDate();
    }

    /**
     * The price is the subticket's feeDk as given, with no conversion.
     */
    private Price getProvisionPrice(ZiskejZkSubticket subticket) {
        return subticket.feeDk();
    }

    /**
     * Null when the subticket carries no exemplar; otherwise the exemplar's scannable identifiers.
     */
    private Set<Scannable> getProvisionExemplarIdentifiers(ZiskejZkSubticket subticket) {
        return ObjectUtil.elvis(subticket.exemplar(), ZiskejExemplar::scannableIdentifiers);
    }

    /**
     * Rendered with String.valueOf, so for example a humanReadableId of 1234 becomes the text
     * "1234".
     */
    private String getProvisionProviderReferenceId(ZiskejZkSubticket subticket) {
        return String.valueOf(subticket.humanReadableId());
    }

    /**
     * A snail-mail subticket means POST delivery; any other subticket is treated as PICKUP.
     */
    private SeekingProvisionDeliveryChannel getProvisionDeliveryChannel(ZiskejZkSubticket subticket) {
        return subticket.snailMail() ? SeekingProvisionDeliveryChannel.POST : SeekingProvisionDeliveryChannel.PICKUP;
    }

    /**
     * The full acceptance date of the subticket marks when the seeker accepted, converted to
     * midnight in the Ziskej zone.
     */
    private @Nullable Instant getProvisionSeekerAcceptDate(@NonNull ZiskejZkSubticket ziskejZkSubticket) {
        if(ziskejZkSubticket.fullAcceptDate() != null) {
            return startOfDay(ziskejZkSubticket.fullAcceptDate());
        } else {
            return null;
        }
    }

    private @Nullable Instant getProvisionProviderReserveDate(@NonNull ZiskejZkSubticket ziskejZkSubticket) {
        return null;
    }

    /**
     * Null until Ziskej reports a send date; then midnight of that day in the Ziskej zone.
     */
    private @Nullable Instant getProvisionProviderSendDate(@NonNull ZiskejZkSubticket ziskejZkSubticket) {
        if(ziskejZkSubticket.providerSendDate() != null) {
            return startOfDay(ziskejZkSubticket.providerSendDate());
        } else {
            return null;
        }
    }

    /**
     * For a new provision this is always null, because there is no earlier value to keep and
     * Ziskej supplies none.
     */
    private @Nullable Instant getProvisionSeekerReceiveDate(@NonNull ZiskejTicket ziskejTicket, @NonNull ZiskejZkSubticket ziskejZkSubticket, @Nullable SeekingProvision existingProvision) {
        return ObjectUtil.elvis(existingProvision, SeekingProvision::seekerReceiveDate); //ponechává se již známá hodnota
    }

    /**
     * The send-back date comes from sendToProviderDate at midnight, but is raised to the receive
     * date when it would be earlier. Example: received at the start of day 10 and reported sent
     * back on day 8 gives day 10. With no known receive date, the Ziskej date is used unchanged.
     */
    private @Nullable Instant getProvisionSeekerSendDate(@NonNull ZiskejTicket ziskejTicket, @NonNull ZiskejZkSubticket ziskejZkSubticket, @Nullable SeekingProvision existingProvision) {
        if(ziskejZkSubticket.sendToProviderDate() == null) {
            return null;
        }

        final Instant sendBackDateFromZiskejApi = startOfDay(ziskejZkSubticket.sendToProviderDate());
        final Instant provisionSeekerReceiveDate = getProvisionSeekerReceiveDate(ziskejTicket, ziskejZkSubticket, existingProvision);

        //datum zpětného odeslání nesmí předcházet datu přijetí
        if(provisionSeekerReceiveDate != null && sendBackDateFromZiskejApi.isBefore(provisionSeekerReceiveDate)) {
            return provisionSeekerReceiveDate;
        }

        return sendBackDateFromZiskejApi;
    }

    /**
     * The subticket's close date is taken as the moment the provider received the item back.
     */
    private @Nullable Instant getProvisionProviderReceiveDate(@NonNull ZiskejZkSubticket ziskejZkSubticket) {
        if(ziskejZkSubticket.closeDate() == null) {
            return null;
        } else {
            return startOfDay(ziskejZkSubticket.closeDate());
        }
    }

    /**
     * A refusal without a reason, or a cancellation, counts as cancelled by the seeker. An already
     * recorded cancel time is kept, otherwise the current time is used, so repeated syncs keep the
     * first time seen.
     */
    private @Nullable Instant getProvisionSeekerCancelDate(@NonNull ZiskejZkSubticket ziskejZkSubticket, @Nullable SeekingProvision existingProvision) {
        if(ziskejZkSubticket.status() == ZiskejSubticketStatus.REFUSED && ziskejZkSubticket.refuseReason() == null) {
            return ObjectUtil.firstNotNull(ObjectUtil.elvis(existingProvision, SeekingProvision::seekerCancelDate), Instant.now());
        }

        if(ziskejZkSubticket.status() == ZiskejSubticketStatus.CANCELLED) {
            return ObjectUtil.firstNotNull(ObjectUtil.elvis(existingProvision, SeekingProvision::seekerCancelDate), Instant.now());
        }

        return null;
    }

    /**
     * A refusal with a reason, or a cancellation, counts as cancelled by the provider. A CANCELLED
     * subticket therefore sets both cancel dates. Existing times win over Instant.now() as in the
     * seeker variant.
     */
    private @Nullable Instant getProvisionProviderCancelDate(@NonNull ZiskejZkSubticket ziskejZkSubticket, @Nullable SeekingProvision existingProvision) {
        if(ziskejZkSubticket.status() == ZiskejSubticketStatus.REFUSED && ziskejZkSubticket.refuseReason() != null) {
            return ObjectUtil.firstNotNull(ObjectUtil.elvis(existingProvision, SeekingProvision::providerCancelDate), Instant.now());
        }

        if(ziskejZkSubticket.status() == ZiskejSubticketStatus.CANCELLED) {
            return ObjectUtil.firstNotNull(ObjectUtil.elvis(existingProvision, SeekingProvision::providerCancelDate), Instant.now());
        }

        return null;
    }

    /**
     * A ticket without a reader fails here, and so does a reader with neither id. The AksId is
     * looked up by plain string id; the Lid goes through the department-scoped loader, which
     * throws ItemNotFoundException when no user matches.
     */
    private BasicUser getRequester(@NonNull ZiskejTicket ziskejTicket, @NonNull Department ctx) {
        final ZiskejUser ziskejUser = Objects.requireNonNull(ziskejTicket.reader(), () -> "Field reader in ZiskejTicket is null - this sync should be skipped, but is not (%s)".formatted(ziskejTicket));
        if(ziskejUser.readerAksId() != null) {
            return stringIdBasicUserLoader.getById(ziskejUser.readerAksId());
        } else {
            final String readerLid = Objects.requireNonNull(ziskejUser.readerLid(), () -> "Both fields ZiskejTicket.reader.readerAksId and ZiskejTicket.reader.readerLid are null (%s)".formatted(ziskejUser));
            return userByZiskejLidIdentifierLoader.getByCtxAndIdentifier(ctx, readerLid).orElseThrow(() -> new ItemNotFoundException(BasicUser.class, "ziskejReaderLid %s".formatted(readerLid)));
        }
    }

    /**
     * Called only when creating a seeking. The record is persisted only if the editation reports
     * changes, and the record is returned either way so the desired exemplar can point at it.
     */
    private cz.sollania.portaro.record.Record extractAndSaveDocumentFromZiskejDocument(@NonNull ZiskejDocument ziskejDocument, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        final RecordEditation recordEditation = extractDocumentEditationFromZiskejDocument(ziskejDocument, ctx, currentAuth);
        recordEditation.saveIfModified(ctx, currentAuth);
        return recordEditation.getRecord();
    }

    /**
     * A CPK id takes precedence: the record is fetched from CPK and converted. Only without one is
     * the free-text bibliographic reference used, and it must then be present or the conversion
     * fails.
     */
    private RecordEditation extractDocumentEditationFromZiskejDocument(@NonNull ZiskejDocument ziskejDocument, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        if(ziskejDocument.cpkId() != null) {
            final CpkRecord cpkRecord = contextualCpkClient.getRecordById(ctx, ziskejDocument.cpkId());
            return cpkRecordToRecordEditationConverter.getOn(cpkRecord, currentAuth, ctx);
        } else {
            final String bibliographicReference = Objects.requireNonNull(ziskejDocument.bibliographicReference(), () -> "Both fields ZiskejTicket.document.cpkId and ZiskejTicket.document.bibliographicReference are null (%s)".formatted(ziskejDocument));
            return ziskejBibliographicReferenceToRecordEditationConverter.getOn(bibliographicReference, currentAuth, ctx);
        }
    }

    /**
     * Every provider library, pending or activated, is resolved from its sigla through this single
     * department-scoped loader.
     */
    private BasicUser getProviderLibrary(@NonNull @Uppercase String sigla, @NonNull Department ctx) {
        return newLibraryCreatingContextualLibraryBySiglaLoader.getOn(sigla, ctx);
    }

    /**
     * True exactly when the ticket status belongs to the set returned by
     * ZiskejTicketStatus.allCancelled().
     */
    private Boolean getCancelled(ZiskejTicket ziskejTicket) {
        return ZiskejTicketStatus.allCancelled().contains(ziskejTicket.status());
    }

    /**
     * Converts a Ziskej calendar date to the instant at its start in the configured Ziskej time
     * zone, which is read from the provider on each call.
     */
    private Instant startOfDay(@NonNull LocalDate localDate) {
        return DateUtils.localDateToStartOfDayInstant(localDate, ziskejTimeZoneIdProvider.get());
    }

}
