package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.NonspecificMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.record.IdsToRecordsConverter;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchService;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

/**
 * Sends SDI mails: to the user of each active SDI request, the records found by the request's query among the
 * records created (or published) since the last sending of the request (or since its creation). At most one mail a day, week or month
 * per request, as its periodicity says (days in {@link #withTimeZone(ZoneId) the time zone}); a request without new
 * records gets no mail.
 */
@Slf4j
@RequiredArgsConstructor
public class SdiService {

    public static final String MAIL_TOPIC = "SDI";

    @NonNull private final SdiRequestLoader sdiRequestLoader;
    @NonNull private final SdiSendingLoader sdiSendingLoader;
    @NonNull private final IdsToRecordsConverter idsToRecordsConverter;
    @NonNull private final SearchService<InternalSearchResult<String, MapBackedParams, RangePaging>, MapBackedParams> recordSearchService;
    @NonNull private final MailService mailService;
    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordsConverter;
    @NonNull private final Translator<Department> translator;
    @NonNull private final ContextualProvider<Department, Locale> defaultLocaleProvider;
    @NonNull private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, UUID> recordOperationRecordIdSearchLoader;
    @NonNull private final Provider<Department> rootDepartmentProvider;
    @NonNull private final CacheDeletableById recordCache;
    @NonNull private final ContextualProvider<Department, Converter<UUID, @NonNull String>> recordIdToRecordDetailUrlConverterProvider;
    @NonNull private final SdiSendingCreator sdiSendingCreator;
    private ZoneId timeZone = ZoneId.systemDefault();

    public SdiService withTimeZone(@NonNull ZoneId timeZone) {
        this.timeZone = timeZone;
        return this;
    }

    public void sendAllSendable(@NonNull UserAuthentication currentAuth) {
        for (SdiRequest request : sdiRequestLoader.getAllActive()) {
            // One failing request must not stop the others.
            try {
                sendIfSendable(request, currentAuth);
            } catch (Exception e) {
                log.error("Cannot send SDI request {}", request.getId(), e);
            }
        }
    }

    public void sendIfSendable(@NonNull SdiRequest request, @NonNull UserAuthentication currentAuth) {
        if (isSendable(request)) {
            forceSend(request, currentAuth);
        }
    }

    /**
     * Sends the request's new records now, whether it was sent today or not.
     *
     * @return the sending, empty when there was no new record to send
     */
    public java.util.Optional<SdiSending> forceSend(@NonNull SdiRequest request, @NonNull UserAuthentication currentAuth) {
        Instant since = sdiSendingLoader.getLastByRequest(request).map(SdiSending::getDate).orElse(request.getCreateDate());
        // The sending is dated when its records are looked up, so a record created while the mail goes out is in the next one.
        Instant until = Instant.now();
        List<String> recordIds = findNewRecordIds(request, since, until);
        if (recordIds.isEmpty()) {
            return java.util.Optional.empty();
        }
        sendMail(request, recordIds, currentAuth);
        return java.util.Optional.of(sdiSendingCreator.create(request, recordIds, until));
    }

    /**
     * Sends the records of an earlier sending again (no new sending is recorded); a sending without records mails nothing.
     */
    public void resend(@NonNull SdiSending sending, @NonNull UserAuthentication currentAuth) {
        if (sending.getRecordIds().isEmpty()) {
            return;
        }
        SdiRequest request = sdiRequestLoader.getById(sending.getSdiRequestId());
        sendMail(request, sending.getRecordIds(), currentAuth);
    }

    public boolean isSendable(@NonNull SdiRequest request) {
        Instant now = Instant.now();
        if (!request.isActive() || (request.getTerminationDate() != null && !request.getTerminationDate().isAfter(now))) {
            return false;
        }
        LocalDate today = now.atZone(timeZone).toLocalDate();
        Period period = switch (request.getPeriodicity()) {
            case DAILY -> Period.ofDays(1);
            case WEEKLY -> Period.ofWeeks(1);
            case MONTHLY -> Period.ofMonths(1);
        };
        return sdiSendingLoader.getLastByRequest(request)
                .map(last -> !last.getDate().atZone(timeZone).toLocalDate().plus(period).isAfter(today))
                .orElse(true);
    }

    private List<String> findNewRecordIds(@NonNull SdiRequest request, @NonNull Instant since, @NonNull Instant until) {
        // a record made in the program comes into the catalogue by its publication (AppserverRecordSaver: 15, by a machine 17)
        List<RecordOperationType> creations = List.of(recordOperationTypeLoader.getById(RecordOperationType.ID_CREATION),
                recordOperationTypeLoader.getById(RecordOperationType.ID_PUBLICATION_BY_WEB), recordOperationTypeLoader.getById(RecordOperationType.ID_CREATION_BY_APP));
        Set<String> createdRecordIds = recordOperationRecordIdSearchLoader.getContent(RangePaging.forAll(), params -> {
            params.set(RecordConstants.SearchParams.OPERATION_TYPE, creations);
            // both bounds are inclusive: a record of the sending's very moment (its until) was in that sending
            params.set(CoreSearchParams.FROM_DATE, since.plus(1, ChronoUnit.MICROS));
            params.set(CoreSearchParams.TO_DATE, until);
        }).stream().map(UUID::toString).collect(Collectors.toSet());
        if (createdRecordIds.isEmpty()) {
            return List.of();
        }
        MapBackedParams params = MapBackedParams.createEmpty();
        params.set(CoreSearchParams.RAW_QUERY, request.getQuery());
        // The query runs over the whole catalogue (root department), like the search it was saved from.
        InternalSearchResult<String, MapBackedParams, RangePaging> result = recordSearchService.search(params, Range.forAll(), rootDepartmentProvider.get(), CacheMode.NONE);
        // The search answers kinded ids (D123), the operations record UUIDs: compare by the found records' UUIDs.
        return idsToRecordsConverter.convert(result.content().getItems()).stream()
                .map(record -> record.getId().toString())
                .filter(createdRecordIds::contains)
                .distinct()
                .toList();
    }

    private void sendMail(@NonNull SdiRequest request, @NonNull List<String> recordIds, @NonNull UserAuthentication currentAuth) {
        Department department = request.getDepartment();
        Locale locale = defaultLocaleProvider.getOn(department);
        List<Record> records = idsToRecordsConverter.convert(recordIds);
        List<ViewableRecord> viewableRecords = recordsToViewableRecordsConverter.convert(records, currentAuth, department, locale, List.of(), Map.of());
        Converter<UUID, @NonNull String> urlConverter = recordIdToRecordDetailUrlConverterProvider.getOn(department);
        Map<UUID, String> recordUrls = new LinkedHashMap<>();
        records.forEach(record -> recordUrls.put(record.getId(), urlConverter.convert(record.getId())));

        String title = Texts.ofDefaulted(
                Texts.ofArgumentedMessageCoded("sdi.mail.subject", request.getName()),
                Texts.ofNative("SDI: " + request.getName())
        ).localize(translator, department, locale);

        Map<String, Object> model = new HashMap<>();
        model.put("sdiRequest", request);
        model.put("title", title);
        model.put("records", viewableRecords);
        model.put("recordUrls", recordUrls);
        String body = templateEngine.build(Templates.TEMPLATE_DOCUMENTS_SDI, currentAuth, department, model, locale);

        mailService.sendRawBodyMail(new NonspecificMailSendCommand(MAIL_TOPIC, department, From.system(), To.user(request.getUser()), Texts.ofNative(title), body, List.of(), currentAuth));

        // The records were loaded only for this mail; they need not stay in the record cache.
        records.forEach(record -> recordCache.deleteFromCacheById(record.getId()));
    }
}
