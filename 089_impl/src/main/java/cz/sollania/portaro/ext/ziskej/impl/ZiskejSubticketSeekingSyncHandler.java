/*
 * Turns a Ziskej DK subticket into a Seeking that holds one active provision supplied by the
 * current department, then saves it. handleNew and handleExisting both go through
 * convertTicketToSeeking. With no existing seeking it builds a new one: it generates an id and
 * resolves the desired document record. With an existing seeking it refreshes that object in
 * place. Each provision lifecycle date comes from the subticket status and dates through a small
 * helper, and calendar dates become start-of-day instants in the Ziskej time zone. Any exception
 * thrown during conversion is rethrown as a ConversionException that names the subticket id.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.ConversionException;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Throolean;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.uppercase.Uppercase;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.cpk.ContextualCpkClient;
import cz.sollania.portaro.ext.cpk.CpkDedupIdLocalDbRecordIdResolver;
import cz.sollania.portaro.ext.cpk.model.CpkRecord;
import cz.sollania.portaro.ext.ziskej.ZiskejSubticketToProvisionProviderAcceptDateConverter;
import cz.sollania.portaro.ext.ziskej.model.ZiskejDkSubticket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejDocument;
import cz.sollania.portaro.ext.ziskej.model.ZiskejExemplar;
import cz.sollania.portaro.ext.ziskej.model.ZiskejSubticketStatus;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.loan.ill.IllSeekingProvisionList;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.loan.ill.SeekingDesiredExemplar;
import cz.sollania.portaro.loan.ill.SeekingProvision;
import cz.sollania.portaro.loan.ill.SeekingProvisionDeliveryChannel;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Institution;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Lombok's all-args constructor takes the fields in declaration order, and these names are matched
 * to its parameters by position, so reordering the fields also requires reordering this list.
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
    "seekingIdGenerator", "seekingSaver",
    "cpkExportEnabledProvider", "cpkDedupIdLocalDbRecordIdResolver", "ziskejBibliographicReferenceToRecordEditationConverter",
    "newLibraryCreatingContextualLibraryBySiglaLoader",
    "ziskejSubticketToAcceptConditionTextConverter", "ziskejSubticketToProvisionProviderAcceptDateConverter",
    "nullableInstitutionContextualProvider", "ziskejTimeZoneIdProvider",
    "contextualCpkClient", "recordLoader"})))
public class ZiskejSubticketSeekingSyncHandler {

  // Called once per new seeking; the one value becomes both leading Seeking constructor arguments,
  // the provision list's seeking id and the provision's seeking id.
  private final @NonNull ContextualProvider<Department, @NonNull Integer> seekingIdGenerator;
  private final @NonNull Saver<Seeking, Seeking> seekingSaver;

  // Gates the CPK lookup path: when it yields false, a document's cpkId is ignored and the
  // bibliographic reference is used instead.
  private final @NonNull ContextualProvider<Department, @NonNull Boolean> cpkExportEnabledProvider;
  private final @NonNull CpkDedupIdLocalDbRecordIdResolver<Department> cpkDedupIdLocalDbRecordIdResolver;
  private final @NonNull AuthenticatedContextualFunction<String, Department, RecordEditation> ziskejBibliographicReferenceToRecordEditationConverter;
  private final @NonNull ContextualFunction<@Uppercase String, Department, BasicUser> newLibraryCreatingContextualLibraryBySiglaLoader;

  private final @NonNull ZiskejSubticketToAcceptConditionTextConverter<Department> ziskejSubticketToAcceptConditionTextConverter;
  private final @NonNull ZiskejSubticketToProvisionProviderAcceptDateConverter<Department> ziskejSubticketToProvisionProviderAcceptDateConverter;
  // Its result may be null, in which case the provision is stored without a provider institution.
  private final @NonNull ContextualProvider<Department,Institution> nullableInstitutionContextualProvider;
  // Read on every startOfDay call, so each date conversion uses whatever zone it currently
  // supplies.
  private final @NonNull Provider<@NonNull ZoneId> ziskejTimeZoneIdProvider;

  private final @NonNull ContextualCpkClient<Department> contextualCpkClient;
  private final @NonNull ByIdLoadable<Record, UUID> recordLoader;

  // Passing null as the existing seeking makes convertTicketToSeeking take its creation branch, so
  // a new id and a new provision UUID are generated on each call.
  public @NonNull Seeking handleNew(@NonNull ZiskejDkSubticket ziskejDkSubticket, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
    final Seeking existingProvision = null;
    final Seeking savingSeeking = convertTicketToSeeking(ziskejDkSubticket, existingProvision, ctx, currentAuth);
    return seekingSaver.save(savingSeeking);
  }

  // The passed seeking is modified in place and that same instance is handed to the saver.
  // Conversion errors come back as ConversionException, but saver errors are not wrapped because
  // the save runs outside the conversion try block.
  public @NonNull Seeking handleExisting(@NonNull ZiskejDkSubticket ziskejDkSubticket, @NonNull Seeking existingProvision, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
    final Seeking savingSeeking = convertTicketToSeeking(ziskejDkSubticket, existingProvision, ctx, currentAuth);
    return seekingSaver.save(savingSeeking);
  }

  // The existingSeeking argument selects between refreshing a stored seeking and building a fresh
  // one. Every exception from either branch, including the document-resolution ones, is caught
  // below and rewrapped.
  private @NonNull Seeking convertTicketToSeeking(
      final @NonNull ZiskejDkSubticket ziskejDkSubticket, final @Nullable Seeking existingSeeking, final @NonNull Department ctx, final @NonNull UserAuthentication currentAuth
  ) {
    try {
      if (existingSeeking != null) {
        // On each sync the requester, note, seeker reference id, obtain deadline and department
        // are reset to null. The desired exemplar is left untouched, so the document record is
        // resolved only when the seeking is first created.
        existingSeeking.setRequester(null);
        existingSeeking.setSeeker(extractSeekerLibraryFromSubticket(ziskejDkSubticket, ctx));

        // Each flag is set to its own current value, so the four eventual flags keep whatever the
        // stored seeking already holds.
        existingSeeking.setEventuallyPhotocopyable(existingSeeking.isEventuallyPhotocopyable());
        existingSeeking.setEventuallyReservable(existingSeeking.isEventuallyReservable());
        existingSeeking.setEventuallyOnSiteLendable(existingSeeking.isEventuallyOnSiteLendable());
        existingSeeking.setEventuallyAbroadDeliverable(existingSeeking.isEventuallyAbroadDeliverable());

        existingSeeking.setNote(null);
        existingSeeking.setSeekerReferenceId(null);
        existingSeeking.setRequesterObtainDeadlineDate(null);
        existingSeeking.setDepartment(null);

        existingSeeking.setCreateDate(getSeekingCreateDate(ziskejDkSubticket));
        existingSeeking.setCommenceDate(getCommenceDate(ziskejDkSubticket));
        existingSeeking.setCancelled(getCancelled(ziskejDkSubticket));
        existingSeeking.setZiskejTicketId(ziskejDkSubticket.ticketId());

        // The lambda's argument is passed as existingProvision to the date helpers, which lets
        // getSeekerAcceptDate keep an already recorded seeker accept date and lets
        // getProviderSendDate check for an active loan. getProviderReceiveDate depends only on the
        // subticket.
        existingSeeking.touchActiveProvision(av -> av
            .withProvider(getMeAsProvider(ctx))
            .withDepartment(ctx)
            .withDeliveryChannel(getDeliveryChannel(ziskejDkSubticket))
            .withZiskejSubticketSyncId(ziskejDkSubticket.id())
            .withPrice(ziskejDkSubticket.feeDk())
            .withExemplarIdentifiers(ObjectUtil.elvis(ziskejDkSubticket.exemplar(), ZiskejExemplar::scannableIdentifiers))
            .withSeekerActivateDate(ziskejDkSubticket.createDate())
            .withProviderAcceptDate(ziskejSubticketToProvisionProviderAcceptDateConverter.getOn(ziskejDkSubticket, ctx))
            .withProviderAcceptCondition(ziskejSubticketToAcceptConditionTextConverter.getOn(ziskejDkSubticket, ctx))
            .withSeekerAcceptDate(getSeekerAcceptDate(ziskejDkSubticket, av, ctx))
            .withProviderSendDate(getProviderSendDate(ziskejDkSubticket, av))
            .withSeekerReceiveDate(getSeekerReceiveDate(ziskejDkSubticket, av))
            .withSeekerSendDate(getSeekerSendDate(ziskejDkSubticket, av))
            .withProviderReceiveDate(getProviderReceiveDate(ziskejDkSubticket))
            .withSeekerCancelDate(getSeekerCancelDate(ziskejDkSubticket, av))
            .withProviderCancelDate(getProviderCancelDate(ziskejDkSubticket, av))
        );
        return existingSeeking;
      } else {
        // Creation branch: the generated id is reused for the seeking's first two constructor
        // arguments and for the single provision.
        final Integer seekingId = seekingIdGenerator.getOn(ctx);

        // New seekings start with all four eventual flags false and a desired exemplar carrying
        // only the resolved record. The provision list holds exactly one active provision with a
        // fresh UUID. Because every date helper here receives a null existing provision, the
        // provider send date is set only once the subticket is already closed.
        return new Seeking(
            seekingId,
            seekingId,
            true,
            null,
            extractSeekerLibraryFromSubticket(ziskejDkSubticket, ctx),
            null,
            new SeekingDesiredExemplar(
                extractDocumentFromZiskejDocument(ziskejDkSubticket.document(), ctx, currentAuth),
                null,
                null,
                null
            ),
            false,
            false,
            false,
            false,
            null,
            null,
            null,
            null,
            getSeekingCreateDate(ziskejDkSubticket),
            getCommenceDate(ziskejDkSubticket),
            getCancelled(ziskejDkSubticket),
            ziskejDkSubticket.ticketId(),
            IllSeekingProvisionList.ofOnlyOneActive(seekingId, new SeekingProvision(
                UuidGenerator.forIdentifier(),
                seekingId,
                getMeAsProvider(ctx),
                ctx,
                getDeliveryChannel(ziskejDkSubticket),
                ziskejDkSubticket.id(),
                null,
                ziskejDkSubticket.feeDk(),
                null,
                ObjectUtil.elvis(ziskejDkSubticket.exemplar(), ZiskejExemplar::scannableIdentifiers),
                null,
                ziskejDkSubticket.createDate(),
                ziskejSubticketToProvisionProviderAcceptDateConverter.getOn(ziskejDkSubticket, ctx),
                ziskejSubticketToAcceptConditionTextConverter.getOn(ziskejDkSubticket, ctx),
                getSeekerAcceptDate(ziskejDkSubticket, null, ctx),
                null,
                getProviderSendDate(ziskejDkSubticket, null),
                getSeekerReceiveDate(ziskejDkSubticket, null),
                getSeekerSendDate(ziskejDkSubticket, null),
                getProviderReceiveDate(ziskejDkSubticket),
                getSeekerCancelDate(ziskejDkSubticket, null),
                getProviderCancelDate(ziskejDkSubticket, null)
            ))
        );
      }
    } catch (Exception e) {
      // The message is built from the subticket id and the cause's message, and the original
      // exception is kept as the cause.
      throw new ConversionException("Cannot convert ZiskejDkSubticket %s to IllSeeking due to: %s".formatted(ziskejDkSubticket.id(), e.getMessage()), e);
    }
  }

  // A true snailMail flag maps to POST delivery and anything else to PICKUP.
  private static SeekingProvisionDeliveryChannel getDeliveryChannel(ZiskejDkSubticket ziskejDkSubticket) {
    return ziskejDkSubticket.snailMail()?SeekingProvisionDeliveryChannel.POST:SeekingProvisionDeliveryChannel.PICKUP;
  }

  // The commence date and the seeking create date both take the subticket's createDate.
  private Instant getCommenceDate(ZiskejDkSubticket ziskejDkSubticket) {
    return ziskejDkSubticket.createDate();
  }

  private Instant getSeekingCreateDate(ZiskejDkSubticket ziskejDkSubticket) {
    return ziskejDkSubticket.createDate();
  }

  // If the status reports acceptance as TRUE, the result is the existing seeker accept date, else
  // the converted provider accept date, else the current time. So a seeking first synced as
  // accepted without a provider date is stamped with that sync's time and keeps it later.
  // Otherwise the provider accept date wins. With UNKNOWN an existing seeker date is kept, and
  // with FALSE the result is null.
  private @Nullable Instant getSeekerAcceptDate(
      final @NonNull ZiskejDkSubticket ziskejDkSubticket, final @Nullable SeekingProvision existingProvision, final @NonNull Department ctx
  ) {
    if (ziskejDkSubticket.status().wasAcceptedIncludingConditionally() == Throolean.TRUE) {
      if ((existingProvision != null) && (existingProvision.seekerAcceptDate() != null)) {
        return existingProvision.seekerAcceptDate();
      }
      // Computed after the existing-date check so that a stored seeker accept date is never
      // overwritten while the subticket stays accepted.
      final Instant providerAcceptDate = ziskejSubticketToProvisionProviderAcceptDateConverter.getOn(ziskejDkSubticket, ctx);
      if (providerAcceptDate != null) {
        return providerAcceptDate;
      }
      return Instant.now();
    } else {
      final Instant providerAcceptDate = ziskejSubticketToProvisionProviderAcceptDateConverter.getOn(ziskejDkSubticket, ctx);
      if (providerAcceptDate != null) {
        return providerAcceptDate;
      }
      // Only UNKNOWN reaches here with an existing date kept; a definite non-acceptance with no
      // provider accept date clears the seeker accept date.
      if ((ziskejDkSubticket.status().wasAcceptedIncludingConditionally() == Throolean.UNKNOWN) && (existingProvision != null) && (existingProvision.seekerAcceptDate() != null)) {
        return existingProvision.seekerAcceptDate();
      }
    }
    return null;
  }

  // A send date is reported only when the subticket has one and either the existing provision has
  // an active loan or getProviderReceiveDate is non-null, that is, the status is at or after
  // CLOSED. For example, a subticket with a send date but status before CLOSED on its first sync
  // yields null.
  private @Nullable Instant getProviderSendDate(
      final @NonNull ZiskejDkSubticket ziskejDkSubticket, final @Nullable SeekingProvision existingProvision
  ) {
    if (ziskejDkSubticket.sendDate() == null) {
      return null;
    } else if ((existingProvision != null) && existingProvision.hasActiveLoan()) {
      return startOfDay(ziskejDkSubticket.sendDate());
    } else if (getProviderReceiveDate(ziskejDkSubticket) != null) {
      return startOfDay(ziskejDkSubticket.sendDate());
    }
    return null;
  }

  // Mirrors the seeker send date, so seeker receive and seeker send always carry the same instant.
  private @Nullable Instant getSeekerReceiveDate(
      final @NonNull ZiskejDkSubticket ziskejDkSubticket, final @Nullable SeekingProvision existingProvision
  ) {
    return getSeekerSendDate(ziskejDkSubticket, existingProvision);
  }

  // Derived from the subticket's sendToProviderDate, mapped through startOfDay by
  // ObjectUtil.elvis.
  private @Nullable Instant getSeekerSendDate(
      final @NonNull ZiskejDkSubticket ziskejDkSubticket, final @Nullable SeekingProvision existingProvision
  ) {
    return ObjectUtil.elvis(ziskejDkSubticket.sendToProviderDate(), this::startOfDay);
  }

  // Uses the status ordering in ZiskejSubticketStatus: at or after CLOSED, the close date at start
  // of day becomes the provider receive date; before that the result is null.
  private Instant getProviderReceiveDate(ZiskejDkSubticket ziskejDkSubticket) {
    if (ziskejDkSubticket.status().isEqualOrAfter(ZiskejSubticketStatus.CLOSED)) {
      return ObjectUtil.elvis(ziskejDkSubticket.closeDate(), this::startOfDay);
    }
    return null;
  }

  // Shares the subticket's closeDate with the other close-based helpers and differs only in the
  // status threshold checked.
  private @Nullable Instant getSeekerCancelDate(
      final @NonNull ZiskejDkSubticket ziskejDkSubticket, final @Nullable SeekingProvision existingProvision
  ) {
    if (ziskejDkSubticket.status().isEqualOrAfter(ZiskejSubticketStatus.CANCELLED)) {
      return ObjectUtil.elvis(ziskejDkSubticket.closeDate(), this::startOfDay);
    }
    return null;
  }

  // Same pattern with REFUSED as the threshold; whether this overlaps the cancel and close checks
  // depends on the order of statuses in ZiskejSubticketStatus.
  private @Nullable Instant getProviderCancelDate(
      final @NonNull ZiskejDkSubticket ziskejDkSubticket, final @Nullable SeekingProvision existingProvision
  ) {
    if (ziskejDkSubticket.status().isEqualOrAfter(ZiskejSubticketStatus.REFUSED)) {
      return ObjectUtil.elvis(ziskejDkSubticket.closeDate(), this::startOfDay);
    }
    return null;
  }

  // Exact membership test rather than an ordering check: only CANCELLED and REFUSED mark the
  // seeking cancelled.
  private Boolean getCancelled(ZiskejDkSubticket ziskejDkSubticket) {
    return Set.of(ZiskejSubticketStatus.CANCELLED, ZiskejSubticketStatus.REFUSED).contains(ziskejDkSubticket.status());
  }

  // Resolution order: a filled dkId throws. A cpkId with CPK export enabled is first looked up
  // locally as a dedup id, then the CPK record is fetched and its dedup ids are tried, and if none
  // match an IllegalStateException is thrown. Otherwise, including a cpkId with export disabled, a
  // record is built from the bibliographic reference.
  private Record extractDocumentFromZiskejDocument(@NonNull ZiskejDocument ziskejDocument, final @NonNull Department ctx, final @NonNull UserAuthentication currentAuth) {
    if (ziskejDocument.dkId() != null) {
      throw new UnsupportedOperationException("We finally got ILL Ziskej subticket with ZiskejDkSubticket.document.dkId filled, value is: '%s'".formatted(ziskejDocument.dkId()));
    }
    if ((ziskejDocument.cpkId() != null) && cpkExportEnabledProvider.getOn(ctx)) {
      final Optional<UUID> recordId = cpkDedupIdLocalDbRecordIdResolver.find(ziskejDocument.cpkId(), ctx);
      if (recordId.isPresent()) {
        return recordLoader.getById(recordId.get());
      }
      // Remote CPK call, reached only when the direct local lookup by cpkId finds nothing.
      final CpkRecord cpkRecord = contextualCpkClient.getRecordById(ctx, ziskejDocument.cpkId());
      final List<String> cpkDedupIds = cpkRecord.dedupIds();
      final Optional<UUID> bydedupId = cpkDedupIdLocalDbRecordIdResolver.find(cpkDedupIds, ctx);
      if (bydedupId.isEmpty()) {
        throw new IllegalStateException("We got ILL Ziskej subticket with ZiskejDkSubticket.document.cpkId filled (%s), but this is not our record (also for its dedupIds %s)".formatted(ziskejDocument.cpkId(), cpkDedupIds));
      }
      return recordLoader.getById(bydedupId.get());
    } else {
      return extractAndSaveDocumentFromZiskejDocument(ziskejDocument, ctx, currentAuth);
    }
  }

  // Fails with NullPointerException when the reference is null; convertTicketToSeeking turns that
  // into a ConversionException. The editation is saved only if the converter left it modified, and
  // its record is returned either way.
  private Record extractAndSaveDocumentFromZiskejDocument(@NonNull ZiskejDocument ziskejDocument, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
    final String bibliographicReference = Objects.requireNonNull(ziskejDocument.bibliographicReference(), "All of bibliographicReference, dkId and cpkId (of ZiskejDkSubticket.document) are null, this should not happen");
    final RecordEditation recordEditation = ziskejBibliographicReferenceToRecordEditationConverter.getOn(bibliographicReference, currentAuth, ctx);
    recordEditation.saveIfModified(ctx, currentAuth);
    return recordEditation.getRecord();
  }

  // The library loader receives the subticket's siglaZk unchanged, and its parameter is marked
  // @Uppercase.
  private BasicUser extractSeekerLibraryFromSubticket(@NonNull ZiskejDkSubticket ziskejDkSubticket, @NonNull Department ctx) {
    final String sigla = ziskejDkSubticket.siglaZk();
    return newLibraryCreatingContextualLibraryBySiglaLoader.getOn(sigla, ctx);
  }

  private @Nullable Institution getMeAsProvider(final @NonNull Department ctx) {
    return nullableInstitutionContextualProvider.getOn(ctx);
  }

  // Turns a calendar date into the instant at the start of that day in the Ziskej time zone, so
  // all date-only subticket fields share one zone.
  private Instant startOfDay(final @NonNull LocalDate localDate) {
    return DateUtils.localDateToStartOfDayInstant(localDate, ziskejTimeZoneIdProvider.get());
  }


}
