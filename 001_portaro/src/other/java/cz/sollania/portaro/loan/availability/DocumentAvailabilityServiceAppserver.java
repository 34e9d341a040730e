/*
 * Builds and caches the loan availability of one document for a given requester, department and
 * date range. getDocumentAvailability returns a cached entry when there is one; otherwise it
 * starts five side loads on the executor, posts a request to the appserver when the document's
 * fond needs exemplar data, and resolves three loan-request permissions. It then joins the side
 * loads into one availability object and stores it in the cache. The appserver's XML reply is
 * handled by mapResponse and its private helpers, which turn capabilities, time slots and external
 * resources into data objects. Appserver errors go through handleError and come back as error data
 * instead of exceptions.
 */
package cz.sollania.portaro.loan.availability;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.ResourceAccessException;
import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.AppserverErrorChain;
import cz.sollania.portaro.appserver.mapping.AppserverErrorHandler;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.StringToBooleanConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.object.Provider;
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
import cz.sollania.portaro.loan.availability.capability.EreadingLoanability;
import cz.sollania.portaro.loan.availability.capability.FlexibooksLoanability;
import cz.sollania.portaro.loan.availability.capability.LevnaknihovnaLoanability;
import cz.sollania.portaro.loan.availability.timeslot.SlotNonCapableReason;
import cz.sollania.portaro.loan.extern.ExternalLoanRecordFondResolver;
import cz.sollania.portaro.loan.mvs.ActiveMvsRequestCommand;
import cz.sollania.portaro.loan.request.LoanRequestItem;
import cz.sollania.portaro.loan.request.StandardLoanRequestImpl;
import cz.sollania.portaro.record.document.Document;
import cz.sollania.portaro.record.document.DownloadLinkContextualResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.Element;
import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

/**
 * Služba pro zjišťování dostupnosti dokumentu. Data o exemplářích načítá z Appserveru, výsledky cachuje.
 */
@Slf4j
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({
        "mappingAppserver",
        "documentAvailabilityCache",
        "securityManager",
        "elementTextToDepartmentConverter",
        "elementTextToDepartmentsConverter",
        "lastReturnDateLoader",
        "lastUserLoanDateLoader",
        "reservationsCountLoader",
        "ordersOrSentOrUnsentReservationsCountByRecord",
        "loanSettingProvider",
        "executorService",
        "authenticationHolder",
        "downloadLinkResolver",
        "externalLoanRecordFondResolver",
        "xmlMapper",
        "timeZoneProvider",
})})
public class DocumentAvailabilityServiceAppserver implements DocumentAvailabilityService, AppserverResponseHandler<DocumentAvailabilityAppserverData>, AppserverErrorHandler<DocumentAvailabilityAppserverData>, CacheCleaner, CacheDeletableById {

    // Appserver path that the availability request is posted to through
    // XmlAppserverRequest.byPost.
    private static final String PATH = "/over_reze";
    /**
     * Formátovací formát pro parsování rezervačních slotů.
     */
    private static final DateTimeFormatter LOCAL_DATE_TIME_WITHOUT_SECONDS_FORMATTER = DateTimeFormatter.ofPattern("d.M.yyyy H:mm");

    @NonNull
    private final MappingAppserverService mappingAppserver;
    /**
     * Cache dostupností dokumentů.
     */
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
    // Maps a record id to a count of orders or sent or unsent reservations; it is only called when
    // exemplar data is loaded.
    @NonNull
    private final Function<UUID, Integer> ordersOrSentOrUnsentReservationsCountByRecord;
    @NonNull
    private final ContextualProvider<Department, LoanSetting> loanSettingProvider;
    // Runs the side loads of getDocumentAvailability alongside the appserver call.
    @NonNull
    private final ExecutorService executorService;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final DownloadLinkContextualResolver<Department> downloadLinkResolver;
    @NonNull
    private final ExternalLoanRecordFondResolver externalLoanRecordFondResolver;
    // Turns the trimmed text of an external resource element into its integer id in mapResponse.
    @NonNull
    private final Converter<String, Integer> stringToExternalLoanRecordIdConverter = (Converter) new StringToIntegerConverter();
    @NonNull
    private final ObjectMapper xmlMapper;
    // Zone in which the start of the requested range, or the current instant, is turned into the
    // local date sent to the appserver.
    @NonNull
    private final Provider<ZoneId> timeZoneProvider;

    @Override

    public DocumentAvailability getDocumentAvailability(final DocumentAvailabilityRequest request) throws ResourceAccessException {
        // Cache key built from the document id, the requester id and the date range. It is also
        // the id given to the new availability object, so deleteFromCacheById needs a key of this
        // same form.
        String id = AppserverDataBackedDocumentAvailability.createId(request.document().getId(), request.requester().getId(), request.dateRange());
        final Document document = request.document();

        // Exemplar data is loaded only for fonds with exemplars or external records, and never for
        // periodicals. When this is false, no appserver call is made and every exemplar-dependent
        // side load below yields 0 or null.
        final boolean loadExemplarData = (document.getFond().isWithExemplars() || externalLoanRecordFondResolver.isExternalRecord(document.getFond())) && !document.getFond().isPeriodical(); // u periodik se dostupnost exemplářů nenačítá

        final Optional<DocumentAvailability> cached = documentAvailabilityCache.findById(id);
        // A cache hit skips all loading, so a cached answer keeps its permissions and counts until
        // the entry is cleared or deleted.
        if (cached.isPresent()) return cached.get();

        // The side loads are submitted before the blocking appserver call and the permission
        // checks, so they run at the same time; each one is joined only at the end.
        final Future<Integer> reservationsInQueueCountFuture = executorService.submit(() -> loadExemplarData ? reservationsCountLoader.getReservationsInQueueCount(document.getId()) : 0);

        final Future<Integer> sentOrUnsentReservationsCountFuture = executorService.submit(() -> loadExemplarData ? ordersOrSentOrUnsentReservationsCountByRecord.apply(document.getId()) : 0);

        final Future<Date> lastReturnDateFuture = executorService.submit(() -> loadExemplarData ? lastReturnDateLoader.getLastReturnDateOfDocument(document.getId()).orElse(null) : null);

        // The requester's own last loan date is looked up only for requesters with the reader
        // role; others get null.
        final Future<Date> lastUserLoanDateFuture = executorService.submit(() -> {
            if (loadExemplarData && request.requester().hasRole(ReaderRole.class)) {
                return lastUserLoanDateLoader.getLastUserLoanDate(document.getId(), request.requester().getId()).orElse(null);
            }
            return null;
        });

        // Download links are resolved whether or not exemplar data is loaded.
        final Future<List<Link>> downloadLinksFuture = executorService.submit(() -> downloadLinkResolver.resolveLinks(document, request.requestDepartment()));

        // The requester id is sent only for an evided requester, otherwise null. The date sent is
        // the start of the range, or the current instant when the start is null, taken as a local
        // date in the provider's zone.
        DocumentAvailabilityAppserverRequest req =
                new DocumentAvailabilityAppserverRequest(request.document().getId(), request.requester().isEvided() ? request.requester().getId() : null, request.requestDepartment().getId(), LocalDate.ofInstant(request.dateRange().fromDate() != null ? request.dateRange().fromDate() : Instant.now(), timeZoneProvider.get()));

        // This service is passed as both the response mapper and the error handler. On an
        // appserver error, handleError still returns data, so an availability object is created
        // either way.
        DocumentAvailabilityAppserverData data = loadExemplarData
                ? mappingAppserver.call(XmlAppserverRequest.byPost(PATH, req, xmlMapper), this, this)
                : null;
        final AppserverDataBackedDocumentAvailability av = new AppserverDataBackedDocumentAvailability(id, loanSettingProvider.getOn(request.requestDepartment()), request.requester(), data);

        LoanRequestItem loanRequestItem = new LoanRequestItem(document);
        // Three permissions are resolved for the current authentication in the request department:
        // a standard loan request for this single document, a mail request with no subject, and an
        // MVS request for a local book. Each result is converted to an availability permission.
        PermissionResult standardPermission = securityManager.resolve(LoanSecurityActions.LOAN_REQUEST_STANDARD, authenticationHolder.getCurrentAuth(), request.requestDepartment(), StandardLoanRequestImpl.ofSingleItemAnywhere(loanRequestItem, request.requester()));
        av.setStandardLoanRequestPermitted(AppserverExemplarAvailabilityService.securityToAvailabilityPermission(standardPermission));

        PermissionResult mailPermission = securityManager.resolve(LoanSecurityActions.ANY_LOAN_REQUEST_MAIL, authenticationHolder.getCurrentAuth(), request.requestDepartment(), null);
        av.setMailLoanRequestPermitted(AppserverExemplarAvailabilityService.securityToAvailabilityPermission(mailPermission));

        PermissionResult mvsPermission = securityManager.resolve(LoanSecurityActions.LOAN_REQUEST_MVS_LOCAL_BOOK, authenticationHolder.getCurrentAuth(), request.requestDepartment(), ActiveMvsRequestCommand.ofSingleItem(loanRequestItem, request.requester(), request.requestDepartment()));
        av.setMvsLoanRequestPermitted(AppserverExemplarAvailabilityService.securityToAvailabilityPermission(mvsPermission));
        // Each join returns null when its task failed or the wait was interrupted, so these
        // setters can receive null even when exemplar data was requested.
        av.setReservationsInQueueCount(getFutureCatchingException(reservationsInQueueCountFuture));
        av.setSentOrUnsentReservationsCount(getFutureCatchingException(sentOrUnsentReservationsCountFuture));
        av.setLastReturnDate(getFutureCatchingException(lastReturnDateFuture));
        av.setLastUserLoanDate(getFutureCatchingException(lastUserLoanDateFuture));
        av.setDownloadLinks(getFutureCatchingException(downloadLinksFuture));

        // The object is cached only after every field is set, so the cache never holds a
        // half-filled result from this method.
        documentAvailabilityCache.add(id, av);
        return av;
    }

    // Waits for the task to finish. An ExecutionException or InterruptedException is logged and
    // turned into null, so one failed side load does not fail the whole availability.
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
        documentAvailabilityCache.clear();
    }

    @Override
    public void deleteFromCacheById(Object id) {
        documentAvailabilityCache.deleteFromCacheById(id);
    }


    @Override
    public DocumentAvailabilityAppserverData mapResponse(org.jdom2.Document d) {
        Element absElem = d.getRootElement().getChild("ABS");
        DocumentAvailabilityCapabilitiesAppserverData abs = parseCapabilities(absElem);
        Element prezElem = d.getRootElement().getChild("PREZ");
        DocumentAvailabilityCapabilitiesAppserverData prez = parseCapabilities(prezElem);
        Element slotElement = d.getRootElement().getChild("slots");
        SlotsContainerAppserverData slotsContainerAppserverData = mapSlots(slotElement);
        EreadingLoanability ereadingLoanability = null;
        FlexibooksLoanability flexibooksLoanability = null;
        LevnaknihovnaLoanability levnaknihovnaLoanability = null;
        Element extResourcesElem = d.getRootElement().getChild("externi_zdroje");
        if (extResourcesElem != null) {
            List<Element> extResIdElems = extResourcesElem.getChildren();
            for (Element extResElem : extResIdElems) {
                String provider = extResElem.getAttributeValue("poskytovatel");
                // Each child picks a provider by its poskytovatel attribute. Unknown providers are
                // skipped, and a later child of the same provider replaces an earlier one. The
                // trimmed text must convert to a non-null integer id, or requireNonNull throws.
                switch (provider) {
                    case "EREADING" -> {
                        String url = extResElem.getAttributeValue("url");
                        Integer id = Objects.requireNonNull(stringToExternalLoanRecordIdConverter.convert(extResElem.getTextTrim()));
                        ereadingLoanability = new EreadingLoanability(id, url);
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
        // The fourth argument is left null in the parsed data.
        return new DocumentAvailabilityAppserverData(abs, prez, slotsContainerAppserverData, null, ereadingLoanability, flexibooksLoanability, levnaknihovnaLoanability);
    }

    // The three department lists come from tag text. The two counts use Integer.parseInt, which
    // throws NumberFormatException when the child text is missing or is not a number.
    private DocumentAvailabilityCapabilitiesAppserverData parseCapabilities(Element parentElem) {
        return new DocumentAvailabilityCapabilitiesAppserverData(
                parseDepartments(parentElem, "LZE_VYZVEDNOUT"),
                parseDepartments(parentElem, "LZE_OBJED"),
                parseDepartments(parentElem, "LZE_REZE"),
                Integer.parseInt(parentElem.getChildText("POCET_PUJCITELNYCH")),
                Integer.parseInt(parentElem.getChildText("POCET_VOLNYCH"))
        );
    }

    private List<Department> parseDepartments(@NonNull Element elem, @NonNull String nazevTagu) {
        // When the child is absent, the text is null and is passed as it is to the converter.
        String doci = elem.getChildTextTrim(nazevTagu);
        return this.elementTextToDepartmentsConverter.convert(doci);
    }

    // enabled is true only for the text true, in any case, and a missing attribute gives false.
    // min and max must parse as integers. Every slot child becomes one slot.
    private SlotsContainerAppserverData mapSlots(@NonNull Element slotsElement) {
        return new SlotsContainerAppserverData(
                Boolean.parseBoolean(slotsElement.getAttributeValue("enabled")),
                Integer.parseInt(slotsElement.getAttributeValue("min")),
                Integer.parseInt(slotsElement.getAttributeValue("max")),
                ListUtil.convert(slotsElement.getChildren("slot"),
                        slotElement -> mapSlot((Element) slotElement))
        );
    }

    private SlotAppserverData mapSlot(@NonNull Element slotElement) {
        // Both times use the pattern day.month.year hour:minute without seconds and are placed in
        // the CoreConstants.CZECH_TIME_ZONE_ID zone. A string that does not match throws
        // DateTimeParseException.
        final String startTimeString = slotElement.getAttributeValue("start_time");
        final String endTimeString = slotElement.getAttributeValue("end_time");
        final DateRange period = new DateRange(
                LocalDateTime.parse(startTimeString, LOCAL_DATE_TIME_WITHOUT_SECONDS_FORMATTER).atZone(CoreConstants.CZECH_TIME_ZONE_ID),
                LocalDateTime.parse(endTimeString, LOCAL_DATE_TIME_WITHOUT_SECONDS_FORMATTER).atZone(CoreConstants.CZECH_TIME_ZONE_ID)
        );
        final Element capabilitiesElement = slotElement.getChild("capabilities");
        // A slot without a capabilities element gets an empty capability list.
        final List<Element> capabilityElements = capabilitiesElement == null ? List.of() : capabilitiesElement.getChildren();
        return new SlotAppserverData(
                slotElement.getAttributeValue("id"),
                period,
                ListUtil.convert(capabilityElements,
                        capabilityElement -> mapCapability((Element) capabilityElement))
        );
    }

    private VisitOrderCapabilityAppserverData mapCapability(@NonNull Element capabilityElement) {
        // Only visit_order children are accepted. Any other name throws IllegalStateException and
        // stops the mapping of the whole reply.
        Assert.state(capabilityElement.getName().equals("visit_order"), "Element %s is not supported".formatted(capabilityElement.getName()));
        // An optional fail reason code is looked up in the SlotNonCapableReason codebook; without
        // it the reason stays null.
        final Optional<SlotNonCapableReason> nonCapableReason = Optional.ofNullable(capabilityElement.getAttributeValue("fail_reason_code")).map(SlotNonCapableReason.CODEBOOK::getById);
        // The capable attribute must be present and convert to a boolean, and department_id must
        // convert to a department. Every child of the capability is read as an exemplar.
        return new VisitOrderCapabilityAppserverData(
                Objects.requireNonNull(StringToBooleanConverter.notAllowingNullSource().convert(capabilityElement.getAttributeValue("capable"))),
                nonCapableReason.orElse(null),
                Objects.requireNonNull(elementTextToDepartmentConverter.convert(capabilityElement.getAttributeValue("department_id"))),
                ListUtil.convert(capabilityElement.getChildren(),
                        exemplarElement -> mapExemplar((Element) exemplarElement))
        );
    }

    private CapabilityExemplarAppserverData mapExemplar(@NonNull Element exemplarElement) {
        // The exemplar id attribute must parse as an integer.
        return new CapabilityExemplarAppserverData(
                Integer.parseInt(exemplarElement.getAttributeValue("id"))
        );
    }

    @Override
    public DocumentAvailabilityAppserverData handleError(int errorNumber, String errorMessage, org.jdom2.Document d, AppserverErrorChain<DocumentAvailabilityAppserverData> chain) {
        return DocumentAvailabilityAppserverData.ofError(errorNumber, errorMessage);
    }
}
