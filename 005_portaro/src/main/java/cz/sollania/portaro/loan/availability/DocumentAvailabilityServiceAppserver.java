/*
 * Works out how available a document is to one requester at one department for a datetime range,
 * and caches the result. On a cache miss it starts local loaders for reservation counts, return
 * and loan dates and download links on the executor. While those run it may post a request to the
 * appserver. It then resolves three loan-request permissions and waits for each loader before
 * caching the assembled result. The class also serves as the appserver call's response handler and
 * error handler: mapResponse turns the XML reply into capability, slot and external-resource data,
 * and handleError wraps an appserver error into the same data type.
 */
package cz.sollania.portaro.loan.availability;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.AppserverErrorChain;
import cz.sollania.portaro.appserver.mapping.AppserverErrorHandler;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.bool.StringToBooleanConverter;
import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.loan.LoanSetting;
import cz.sollania.portaro.loan.availability.appserver.CapabilityExemplarAppserverData;
import cz.sollania.portaro.loan.availability.appserver.DocumentAvailabilityAppserverData;
import cz.sollania.portaro.loan.availability.appserver.DocumentAvailabilityAppserverRequest;
import cz.sollania.portaro.loan.availability.appserver.DocumentAvailabilityCapabilitiesAppserverData;
import cz.sollania.portaro.loan.availability.appserver.SlotAppserverData;
import cz.sollania.portaro.loan.availability.appserver.SlotsContainerAppserverData;
import cz.sollania.portaro.loan.availability.appserver.VisitOrderCapabilityAppserverData;
import cz.sollania.portaro.loan.availability.capability.FlexibooksLoanability;
import cz.sollania.portaro.loan.availability.capability.LevnaknihovnaLoanability;
import cz.sollania.portaro.loan.availability.capability.PalmknihyAudioLoanability;
import cz.sollania.portaro.loan.availability.capability.PalmknihyLoanability;
import cz.sollania.portaro.loan.availability.capability.PalmknihyPdfLoanability;
import cz.sollania.portaro.loan.availability.timeslot.SlotNonCapableReason;
import cz.sollania.portaro.loan.ill.IllLoanSecurityActions;
import cz.sollania.portaro.loan.lending.extern.ExternalLoanRecordFondResolver;
import cz.sollania.portaro.loan.mail.MailLoanSecurityActions;
import cz.sollania.portaro.loan.request.GenericLoanRequest;
import cz.sollania.portaro.loan.request.LoanRequestItem;
import cz.sollania.portaro.record.view.downloadlink.DownloadLinkContextualResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

/**
 * Appserver implementace služby dostupnosti pro dokumenty. Nejprve je volán appserver {@code over_reze} pro získání údajů o dostupnosti
 * a následně je vyskládán výsledek z těch dat.
 */
@Slf4j
@RequiredArgsConstructor
public class DocumentAvailabilityServiceAppserver implements DocumentAvailabilityService,
        AppserverResponseHandler<DocumentAvailabilityAppserverData>,
        AppserverErrorHandler<DocumentAvailabilityAppserverData>,
        CacheCleaner, CacheDeletableById {

    /**
     * Appserver path that getDocumentAvailability posts to, only when exemplar data is to be
     * loaded.
     */
    private static final String PATH = "/over_reze";

    /**
     * Parses slot start_time and end_time attributes without seconds; day, month and hour may have
     * one or two digits, so "9:05" and "14:30" both parse.
     */
    private static final DateTimeFormatter LOCAL_DATE_TIME_WITHOUT_SECONDS_FORMATTER = DateTimeFormatter.ofPattern("d.M.yyyy H:mm");

    @NonNull
    private final MappingAppserverService mappingAppserver;
    @NonNull
    private final DynamicCache<DocumentAvailability> documentAvailabilityCache;
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    private final Converter<String, Department> elementTextToDepartmentConverter;
    @NonNull
    private final Converter<String, List<Department>> elementTextToDepartmentsConverter;
    @NonNull
    private final LastReturnDateLoader lastReturnDateLoader;
    @NonNull
    private final LastUserLoanDateLoader lastUserLoanDateLoader;
    @NonNull
    private final ReservationsCountLoader reservationsCountLoader;
    /**
     * Counts a record's loans that are prepared or ready to prepare at a department; feeds the
     * sent-or-unsent reservations count.
     */
    @NonNull
    private final ContextualFunction<cz.sollania.portaro.record.Record, Department, Integer> preparedOrReadyToPrepareLoansCountProvider;
    @NonNull
    private final ContextualProvider<Department, LoanSetting> loanSettingProvider;
    /**
     * Runs the five loader tasks alongside the appserver call; getDocumentAvailability blocks on
     * each of them before caching.
     */
    @NonNull
    private final ExecutorService executorService;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final DownloadLinkContextualResolver<Department> downloadLinkResolver;
    @NonNull
    private final ExternalLoanRecordFondResolver externalLoanRecordFondResolver;
    @NonNull
    private final ObjectMapper xmlMapper;
    /**
     * Turns the trimmed text of an external-resource element into its integer id; mapResponse
     * rejects a null result.
     */
    @NonNull
    private final Converter<String, Integer> stringToExternalLoanRecordIdConverter = new StringToIntegerConverter();
    /**
     * Zone used to turn the start instant of the requested range into the calendar date sent to
     * the appserver.
     */
    @NonNull
    private final Provider<ZoneId> timeZoneProvider;

    @Override
    public DocumentAvailability getDocumentAvailability(
            final DocumentAvailabilityRequest request
    ) throws DataAccessException {
        // Precondition: the record type must be "document", otherwise an IllegalStateException is
        // thrown before any cache lookup or loading.
        Assert.state(request.document().getType().equals("document"), "Cannot resolve real document availability for not-document record (record is not instance of Document)");
        final cz.sollania.portaro.record.Record document = request.document();
        final User requester = request.requester();

        // Cache key built from document id, requester id and datetime range, so repeating the same
        // triple returns the same cached object.
        final String id = AppserverDataBackedDocumentAvailability.createId(document.getId(), requester.getId(), request.datetimeRange());

        // True when the fond has exemplars or is an external-record fond, and is not periodical;
        // when false there is no appserver call, the count loaders yield 0, the date loaders yield
        // null and data stays null.
        final boolean loadExemplarData = (document.getFond().isWithExemplars() || externalLoanRecordFondResolver.isExternalRecord(document.getFond())) && ! document.getFond().isPeriodical();

        // The cache is checked before any task is submitted, so a hit skips all loading and all
        // permission checks.
        final Optional<DocumentAvailability> cached = documentAvailabilityCache.findById(id);
        if (cached.isPresent()) {
            return cached.get();
        }

        // All tasks are submitted before the blocking appserver call so their work overlaps it.
        final Future<Integer> reservationsInQueueCountFuture = executorService.submit(() -> loadExemplarData ? reservationsCountLoader.getReservationsInQueueCount(document.getId()) : 0);
        final Future<Integer> sentOrUnsentReservationsCountFuture = executorService.submit(() -> loadExemplarData ? preparedOrReadyToPrepareLoansCountProvider.getOn(document, request.requestDepartment()) : 0);
        final Future<Date> lastReturnDateFuture = executorService.submit(() -> loadExemplarData ? lastReturnDateLoader.getLastReturnDateOfDocument(document.getId()).orElse(null) : null);
        // The requester's last loan date is loaded only for users holding ReaderRole; everyone
        // else gets null.
        final Future<Date> lastUserLoanDateFuture = executorService.submit(() -> {
            if (loadExemplarData && requester.hasRole(ReaderRole.class)) {
                return lastUserLoanDateLoader.getLastUserLoanDate(document.getId(), requester.getId()).orElse(null);
            }
            return null;
        });
        // Download links are resolved whether or not exemplar data is loaded.
        final Future<List<Link>> downloadLinksFuture = executorService.submit(() -> downloadLinkResolver.resolveLinks(document, request.requestDepartment()));

        final DocumentAvailabilityAppserverRequest req;
        // The requester id is sent only for an evided requester, otherwise null; the department id
        // is always sent.
        req = new DocumentAvailabilityAppserverRequest(document.getId(),
                requester.isEvided() ? requester.getId() : null,
                request.requestDepartment().getId(),
                // appserver nemá nahlížet na celý rozsah, nýbrž
                // jen na 1. den (= od-datum), ve kterém by užvatel obdržel výpůjčku
                LocalDate.ofInstant(request.datetimeRange().inclusiveFromDate(), timeZoneProvider.get()));

        // This instance is passed as both response handler and error handler, so data comes either
        // from mapResponse or from handleError.
        final DocumentAvailabilityAppserverData data = loadExemplarData
                ? mappingAppserver.call(
                        XmlAppserverRequest.byPost(PATH, req, xmlMapper),
                        this,
                        this)
                : null;

        // The loan setting comes from the request department, not from the requester.
        AppserverDataBackedDocumentAvailability av = new AppserverDataBackedDocumentAvailability(
                id,
                loanSettingProvider.getOn(request.requestDepartment()),
                requester,
                data);

        // The same single-item request drives the standard and interlibrary permission checks; the
        // mail check passes null instead.
        final LoanRequestItem loanRequestItem = new LoanRequestItem(document);
        // Each PermissionResult is converted into the availability permission type by
        // AppserverExemplarAvailabilityService.
        final PermissionResult standardPermission = securityManager.resolve(LoanSecurityActions.LOAN_REQUEST_STANDARD, authenticationHolder.getCurrentAuth(), request.requestDepartment(), GenericLoanRequest.ofSingleItemAnywhere(loanRequestItem, requester));
        av.setStandardLoanRequestPermitted(AppserverExemplarAvailabilityService.securityToAvailabilityPermission(standardPermission));

        final PermissionResult mailPermission = securityManager.resolve(MailLoanSecurityActions.ANY_LOAN_REQUEST_MAIL, authenticationHolder.getCurrentAuth(), request.requestDepartment(), null);
        av.setMailLoanRequestPermitted(AppserverExemplarAvailabilityService.securityToAvailabilityPermission(mailPermission));

        final PermissionResult mvsPermission = securityManager.resolve(IllLoanSecurityActions.SEEKING_PROVISION_REQUEST_CREATE, authenticationHolder.getCurrentAuth(), request.requestDepartment(), GenericLoanRequest.ofSingleItemAnywhere(loanRequestItem, requester));
        av.setMvsLoanRequestPermitted(AppserverExemplarAvailabilityService.securityToAvailabilityPermission(mvsPermission));

        // Each call blocks until its task ends; a failed task yields null, so counts and dates may
        // be null on the cached object.
        av.setReservationsInQueueCount(getFutureCatchingException(reservationsInQueueCountFuture));
        av.setSentOrUnsentReservationsCount(getFutureCatchingException(sentOrUnsentReservationsCountFuture));
        av.setLastReturnDate(getFutureCatchingException(lastReturnDateFuture));
        av.setLastUserLoanDate(getFutureCatchingException(lastUserLoanDateFuture));
        av.setDownloadLinks(getFutureCatchingException(downloadLinksFuture));

        // The object is cached only after every future has resolved, so a cache hit returns a
        // complete object; an exception from the appserver or a permission check leaves nothing
        // cached.
        documentAvailabilityCache.add(id, av);

        return av;
    }

    /**
     * Blocks on the future; on ExecutionException or InterruptedException it logs the error and
     * returns null instead of throwing.
     */
    private <E> E getFutureCatchingException(Future<E> future) {
        try {
            return future.get();
        } catch (ExecutionException | InterruptedException e) {
            log.error("Error while loading {}", future, e);
            return null;
        }
    }

    @Override
    public void clearCache() {
        // Removes every cached availability, for all documents and requesters.
        documentAvailabilityCache.clear();
    }

    @Override
    public void deleteFromCacheById(Object id) {
        // The id must be in the form built by AppserverDataBackedDocumentAvailability.createId to
        // match an entry.
        documentAvailabilityCache.deleteFromCacheById(id);
    }

    /**
     * Reads four children of the root: ABS and PREZ through the same capability parser, slots
     * through mapSlots, and the optional externi_zdroje.
     */
    @Override
    public DocumentAvailabilityAppserverData mapResponse(Document response) {
        final Element absElem = response.getRootElement().getChild("ABS");
        final DocumentAvailabilityCapabilitiesAppserverData abs = parseCapabilities(absElem);

        final Element prezElem = response.getRootElement().getChild("PREZ");
        final DocumentAvailabilityCapabilitiesAppserverData prez = parseCapabilities(prezElem);

        final Element slotElement = response.getRootElement().getChild("slots");
        final SlotsContainerAppserverData slotsContainerAppserverData = mapSlots(slotElement);

        PalmknihyLoanability palmknihyLoanability = null;
        PalmknihyAudioLoanability palmknihyAudioLoanability = null;
        PalmknihyPdfLoanability palmknihyPdfLoanability = null;
        FlexibooksLoanability flexibooksLoanability = null;
        LevnaknihovnaLoanability levnaknihovnaLoanability = null;

        // The external-resources element is optional; without it all five external loanabilities
        // stay null.
        final Element extResourcesElem = response.getRootElement().getChild("externi_zdroje");
        if (extResourcesElem != null) {
            final List<Element> extResIdElems = extResourcesElem.getChildren();
            for (final Element extResElem : extResIdElems) {
                // The provider attribute picks one of five loanability variables; a value matching
                // no case is skipped, and a repeated provider overwrites the earlier entry.
                final String provider = extResElem.getAttributeValue("poskytovatel");

                switch (provider) {
                    case "EREADING" -> {
                        String url = extResElem.getAttributeValue("url");
                        // The element text is the resource id; a null conversion result throws
                        // NullPointerException and aborts the whole mapping.
                        Integer id = Objects.requireNonNull(stringToExternalLoanRecordIdConverter.convert(extResElem.getTextTrim()));
                        palmknihyLoanability = new PalmknihyLoanability(id, url);
                    }
                    case "PALMKNIHY_AUDIO" -> {
                        String url = extResElem.getAttributeValue("url");
                        Integer id = Objects.requireNonNull(stringToExternalLoanRecordIdConverter.convert(extResElem.getTextTrim()));
                        palmknihyAudioLoanability = new PalmknihyAudioLoanability(id, url);
                    }
                    case "PALMKNIHY_PDF" -> {
                        String url = extResElem.getAttributeValue("url");
                        Integer id = Objects.requireNonNull(stringToExternalLoanRecordIdConverter.convert(extResElem.getTextTrim()));
                        palmknihyPdfLoanability = new PalmknihyPdfLoanability(id, url);
                    }
                    case "FLEXIBOOKS" -> {
                        String url = extResElem.getAttributeValue("url");
                        Integer id = Objects.requireNonNull(stringToExternalLoanRecordIdConverter.convert(extResElem.getTextTrim()));
                        flexibooksLoanability = new FlexibooksLoanability(id, url);
                    }
                    case "LEVNA_KNIHOVNA" -> {
                        String url = extResElem.getAttributeValue("url");
                        Integer id = Objects.requireNonNull(stringToExternalLoanRecordIdConverter.convert(extResElem.getTextTrim()));
                        levnaknihovnaLoanability = new LevnaknihovnaLoanability(id, url);
                    }
                }
            }
        }

        return new DocumentAvailabilityAppserverData(abs, prez, slotsContainerAppserverData,
                null, palmknihyLoanability, palmknihyAudioLoanability, palmknihyPdfLoanability, flexibooksLoanability, levnaknihovnaLoanability);
    }

    /**
     * Builds three department lists from the LZE_* tag texts and two counts; POCET_PUJCITELNYCH
     * and POCET_VOLNYCH must hold integers, or Integer.parseInt throws NumberFormatException.
     */
    private DocumentAvailabilityCapabilitiesAppserverData parseCapabilities(Element parentElem) {
        return new DocumentAvailabilityCapabilitiesAppserverData(
                parseDepartments(parentElem, "LZE_VYZVEDNOUT"),
                parseDepartments(parentElem, "LZE_OBJED"),
                parseDepartments(parentElem, "LZE_REZE"),
                Integer.parseInt(parentElem.getChildText("POCET_PUJCITELNYCH")),
                Integer.parseInt(parentElem.getChildText("POCET_VOLNYCH")));
    }

    /**
     * Vezme text potomka daného uzlu se zadaným názvem tagu a převede ho na departmenty-pobočky.
     *
     * @param elem uzel, pod kterým je hledán potomek s pobočkami
     * @param nazevTagu název potomka pod {@code elem}, jehož text bude konvertován na seznam poboček
     * @return seznam poboček
     * @throws NullPointerException kterýkoliv z argumentů je {@code null}
     */
    private List<Department> parseDepartments(@NonNull Element elem, @NonNull String nazevTagu) {
        // Uses the trimmed child text; when the tag is absent, getChildTextTrim yields null, and
        // that null goes to the converter.
        final String buildingsInString = elem.getChildTextTrim(nazevTagu);
        return elementTextToDepartmentsConverter.convert(buildingsInString);
    }

    /**
     * Mapuje XML podstrom začínající uzlem {@code <slots>} na slotové kontejnery.
     *
     * @param slotsElement element začínající uzlem {@code <slots>} bez závislosti, zda jsou dále nějaké přímé potomky
     * @return výsledek převodu, nikdy ne {@code null}
     * @throws NullPointerException argument je {@code null}
     */
    private SlotsContainerAppserverData mapSlots(@NonNull Element slotsElement) {
        // Boolean.parseBoolean yields true only for "true" in any letter case, and false when
        // enabled is absent; min and max must be integer attributes.
        return new SlotsContainerAppserverData(
                Boolean.parseBoolean(slotsElement.getAttributeValue("enabled")),
                Integer.parseInt(slotsElement.getAttributeValue("min")),
                Integer.parseInt(slotsElement.getAttributeValue("max")),
                ListUtil.convert(slotsElement.getChildren("slot"), slot -> mapSlot((Element) slot)));
    }

    /**
     * Maps one slot: its id, its time window and the capabilities listed under it.
     */
    private SlotAppserverData mapSlot(@NonNull Element slotElement) {
        final String id = slotElement.getAttributeValue("id");
        final String startTimeString = slotElement.getAttributeValue("start_time");
        final String endTimeString = slotElement.getAttributeValue("end_time");
        // Start is inclusive and end exclusive, so start "9:00" and end "9:30" on the same day
        // give a half-hour range that contains 9:00 but not 9:30.
        final LocalDateTime inclusiveFromDate = LocalDateTime.parse(startTimeString, LOCAL_DATE_TIME_WITHOUT_SECONDS_FORMATTER);
        final LocalDateTime exclusiveToDate = LocalDateTime.parse(endTimeString, LOCAL_DATE_TIME_WITHOUT_SECONDS_FORMATTER);
        // Slot times are read in the fixed Czech zone constant, not in the zone from
        // timeZoneProvider.
        final NotEmptyBoundedDatetimeRange period = DatetimeRange.of(inclusiveFromDate, exclusiveToDate, CoreConstants.CZECH_TIME_ZONE_ID).toNotEmptyBounded();

        final Element capabilitiesElement = slotElement.getChild("capabilities");
        // A slot without a capabilities element gets an empty capability list.
        final List<Element> capabilityElements = capabilitiesElement == null ? List.of() : capabilitiesElement.getChildren();
        return new SlotAppserverData(id, period, ListUtil.convert(capabilityElements, capability -> mapCapability((Element) capability)));
    }

    /**
     * Namapuje element {@code <visit_order>} konkretního slotu podle tagu s kapacitami na slotech na objekt kapacit.
     *
     * @param capabilityElement element {@code <visit_order>}
     * @return XML namapovaná na objekt
     * @throws NullPointerException parametr je {@code null}
     */
    private VisitOrderCapabilityAppserverData mapCapability(@NonNull Element capabilityElement) {
        // Only visit_order children are supported; any other element name throws
        // IllegalStateException and fails the whole response mapping.
        Assert.state(capabilityElement.getName().equals("visit_order"), "Element %s is not supported".formatted(capabilityElement.getName()));
        // fail_reason_code is optional; when present it is looked up in the SlotNonCapableReason
        // codebook, and when absent the reason is null.
        final Optional<SlotNonCapableReason> nonCapableReason = Optional.ofNullable(capabilityElement.getAttributeValue("fail_reason_code"))
                .map(SlotNonCapableReason.CODEBOOK::getById);
        // The capable attribute must be present, and department_id must convert to a non-null
        // department; every child of visit_order is mapped as an exemplar.
        return new VisitOrderCapabilityAppserverData(
                Objects.requireNonNull(StringToBooleanConverter.notAllowingNullSource().convert(capabilityElement.getAttributeValue("capable"))),
                nonCapableReason.orElse(null),
                Objects.requireNonNull(elementTextToDepartmentConverter.convert(capabilityElement.getAttributeValue("department_id"))),
                ListUtil.convert(capabilityElement.getChildren(), exemplar -> mapExemplar((Element) exemplar)));
    }

    private CapabilityExemplarAppserverData mapExemplar(@NonNull Element exemplarElement) {
        // The exemplar is reduced to its integer id attribute; a missing or non-numeric id throws
        // NumberFormatException.
        return new CapabilityExemplarAppserverData(Integer.parseInt(exemplarElement.getAttributeValue("id")));
    }

    @Override
    public DocumentAvailabilityAppserverData handleError(int errorNumber, String errorMessage, Document response, AppserverErrorChain<DocumentAvailabilityAppserverData> chain) {
        // Wraps the error number and message into the result without consulting the response or
        // passing control on to the chain.
        return DocumentAvailabilityAppserverData.ofError(errorNumber, errorMessage);
    }
}
