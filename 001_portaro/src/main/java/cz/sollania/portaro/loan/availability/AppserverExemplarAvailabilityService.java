/*
 * Works out what a given user may do with one exemplar and caches the answer under an id built
 * from the exemplar and, for evided users, the user. On a cache miss, getExemplarAvailability
 * posts an XML request to the appserver and passes itself as both the response handler and the
 * error handler. mapResponse or handleError turns the returned document into capability department
 * lists, a lent-to date, a holder and errors. The result is wrapped together with the request
 * department's loan setting, and three security decisions are resolved and converted by
 * securityToAvailabilityPermission. The finished entry is cached until clearCache or
 * deleteFromCacheById removes it.
 */
package cz.sollania.portaro.loan.availability;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.Appserver;
import cz.sollania.portaro.appserver.AppserverError;
import cz.sollania.portaro.appserver.AppserverUtils;
import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.AppserverErrorChain;
import cz.sollania.portaro.appserver.mapping.AppserverErrorHandler;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.date.StringToDateConverter;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.loan.LoanSetting;
import cz.sollania.portaro.loan.availability.appserver.ExemplarAvailabilityAppserverData;
import cz.sollania.portaro.loan.availability.appserver.ExemplarAvailabilityAppserverRequest;
import cz.sollania.portaro.loan.availability.appserver.ExemplarAvailabilityCapabilitiesAppserverData;
import cz.sollania.portaro.loan.ill.IllLoanSecurityActions;
import cz.sollania.portaro.loan.mail.MailLoanSecurityActions;
import cz.sollania.portaro.loan.request.LoanRequestItem;
import cz.sollania.portaro.loan.request.GenericLoanRequest;
import cz.sollania.portaro.security.PermissionResult;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.core.convert.converter.Converter;

@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"mappingAppserver", "exemplarAvailabilityCache", "securityManager", "loanSettingProvider", "xmlMapper", "elementTextToDepartmentsConverter"})))
public class AppserverExemplarAvailabilityService implements ExemplarAvailabilityService, AppserverResponseHandler<ExemplarAvailabilityAppserverData>, AppserverErrorHandler<ExemplarAvailabilityAppserverData>, CacheCleaner, CacheDeletableById {

    // Appserver endpoint that every availability lookup is posted to.
    private static final String PATH = "/over_reze";

    @NonNull private final MappingAppserverService mappingAppserver;
    // Filled only at the end of getExemplarAvailability, keyed by the id from
    // AppserverDataBackedExemplarAvailability.createId.
    @NonNull private final DynamicCache<AppserverDataBackedExemplarAvailability> exemplarAvailabilityCache;
    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull private final ContextualProvider<Department, LoanSetting> loanSettingProvider;
    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final Converter<String, List<Department>> elementTextToDepartmentsConverter;
    // Because this field is initialised here, the Lombok constructor skips it, which is why it is
    // absent from the ConstructorProperties list.
    @NonNull private final Converter<String, Date> elementTextToDateConverter = new StringToDateConverter(Appserver.DATE_FORMAT);

    @Override
    public AppserverDataBackedExemplarAvailability getExemplarAvailability(ExemplarAvailabilityRequest request) {

        // Only evided users get a user-specific key, so all non-evided users share one cached
        // entry per exemplar.
        String id = request.getUser().isEvided()
                ? AppserverDataBackedExemplarAvailability.createId(request.getExemplar().getId(), request.getUser().getId())
                : AppserverDataBackedExemplarAvailability.createId(request.getExemplar().getId());

        Optional<AppserverDataBackedExemplarAvailability> cached = exemplarAvailabilityCache.findById(id);
        // A hit skips the appserver call and the permission checks, so it returns the permission
        // values resolved for whichever request first filled this id.
        if (cached.isPresent()) return cached.get();

        ExemplarAvailabilityAppserverRequest req = new ExemplarAvailabilityAppserverRequest(
                request.getExemplar().getId(),
                request.getUser().isEvided() ? request.getUser().getId() : null
        );

        // Passing this twice routes a normal reply to mapResponse and an appserver error to
        // handleError, so both paths yield ExemplarAvailabilityAppserverData.
        ExemplarAvailabilityAppserverData data = mappingAppserver.call(
                XmlAppserverRequest.byPost(PATH, req, xmlMapper),
                this,
                this
        );
        AppserverDataBackedExemplarAvailability av = new AppserverDataBackedExemplarAvailability(
                id,
                loanSettingProvider.getOn(request.getRequestDepartment()),
                request.getUser(),
                data
        );
        av.setExemplarStatus(request.getExemplar().getStatus());
        // A discarded exemplar is marked as not requestable, whatever the appserver returned.
        av.setRequestableItem(!request.getExemplar().isDiscarded());

        // The same single-item request is reused for the standard and the MVS permission checks,
        // so both judge the same exemplar and user.
        LoanRequestItem loanRequestItem = new LoanRequestItem(request.getExemplar());
        av.setStandardLoanRequestPermitted(securityToAvailabilityPermission(
                securityManager.resolve(
                        LoanSecurityActions.LOAN_REQUEST_STANDARD, request.getCurrentAuth(), request.getRequestDepartment(),
                        GenericLoanRequest.ofSingleItemAnywhere(loanRequestItem, request.getUser())
                )
        ));
        // The mail check gets a null subject, so its result depends only on the current auth and
        // the request department, not on this exemplar.
        PermissionResult mailPermission = securityManager.resolve(
                MailLoanSecurityActions.ANY_LOAN_REQUEST_MAIL, request.getCurrentAuth(), request.getRequestDepartment(), null
        );
        av.setMailLoanRequestPermitted(securityToAvailabilityPermission(mailPermission));

        PermissionResult mvsPermission = securityManager.resolve(
                IllLoanSecurityActions.SEEKING_PROVISION_REQUEST_CREATE, request.getCurrentAuth(), request.getRequestDepartment(),
                GenericLoanRequest.ofSingleItemAnywhere(loanRequestItem, request.getUser())
        );
        av.setMvsLoanRequestPermitted(securityToAvailabilityPermission(mvsPermission));

        // The entry is added only after all three permissions are set, so a cached entry is always
        // complete.
        exemplarAvailabilityCache.add(id, av);

        return av;
    }

    @Override
    public void clearCache() {
        exemplarAvailabilityCache.clear();
    }

    @Override
    public void deleteFromCacheById(Object id) {
        exemplarAvailabilityCache.deleteFromCacheById(id);
    }

    @Override
    public ExemplarAvailabilityAppserverData mapResponse(Document document) {
        // A missing ABS or PREZ child yields null here, which fails the Lombok @NonNull check in
        // parseDepartments with a NullPointerException.
        Element absElem = document.getRootElement().getChild("ABS");
        ExemplarAvailabilityCapabilitiesAppserverData abs = parseCapabilities(absElem);
        Element prezElem = document.getRootElement().getChild("PREZ");
        ExemplarAvailabilityCapabilitiesAppserverData prez = parseCapabilities(prezElem);
        return new ExemplarAvailabilityAppserverData(
                abs,
                prez,
                getLentToDate(document.getRootElement()).orElse(null),
                getHolder(document.getRootElement()).orElse(null),
                getErrors(document)
        );
    }

    private ExemplarAvailabilityCapabilitiesAppserverData parseCapabilities(Element parentElem) {
        // Each capability takes three department lists, read in the order LZE_VYZVEDNOUT,
        // LZE_OBJED, LZE_REZE from the given child element.
        return new ExemplarAvailabilityCapabilitiesAppserverData(
                parseDepartments(parentElem, "LZE_VYZVEDNOUT"),
                parseDepartments(parentElem, "LZE_OBJED"),
                parseDepartments(parentElem, "LZE_REZE")
        );
    }

    private List<Department> parseDepartments(@NonNull Element elem, @NonNull String nazevTagu) {
        // The trimmed text is null when the tag is absent, and it is passed to the converter as
        // is.
        String buildingsInString = elem.getChildTextTrim(nazevTagu);
        return elementTextToDepartmentsConverter.convert(buildingsInString);
    }

    @Override
    public ExemplarAvailabilityAppserverData handleError(int errorNumber,
                                                        String errorMessage,
                                                        Document document,
                                                        AppserverErrorChain<ExemplarAvailabilityAppserverData> chain) {
        // Even an error result keeps the lent-to date and holder read from the document root, and
        // the chain is not consulted.
        return ExemplarAvailabilityAppserverData.ofError(errorNumber, errorMessage)
                .withLentToDate(getLentToDate(document.getRootElement()).orElse(null))
                .withHolderId(getHolder(document.getRootElement()).orElse(null));
    }

    private Optional<Date> getLentToDate(Element parentElem) {
        // Unlike the holder, this text is not trimmed. requireNonNull turns a null conversion
        // result into a NullPointerException instead of an empty Optional.
        String vypujcenoDoString = parentElem.getChildText("VYPUJCENO_DO");
        if (StringUtil.hasLength(vypujcenoDoString)) {
            return Optional.of(Objects.requireNonNull(elementTextToDateConverter.convert(vypujcenoDoString)));
        }
        return Optional.empty();
    }

    private Optional<Integer> getHolder(Element parentElem) {
        String holderIdString = parentElem.getChildTextTrim("HOLDER");
        if (StringUtil.hasLength(holderIdString)) {
            // For example, "42" gives 42, while non-numeric text such as "4a" throws
            // NumberFormatException and aborts the whole mapping.
            Integer holderId = Integer.parseInt(holderIdString);
            return Optional.of(holderId);
        }
        return Optional.empty();
    }

    private List<AppserverError> getErrors(Document document) {
        Element errorsElement = document.getRootElement().getChild("ERRORS");
        // With no ERRORS element the data carries an empty, immutable error list.
        if (errorsElement == null) return List.of();
        return errorsElement.getChildren("ERROR").stream().map(errorElement -> {
            // An ERROR element without a readable number throws NoSuchElementException and fails
            // the whole response mapping.
            Integer errorNumber = AppserverUtils.findErrorNumber(errorElement).orElseThrow();
            String errorMessage = AppserverUtils.findErrorMessage(errorElement);
            return new AppserverError(errorNumber, errorMessage);
        }).toList();
    }

    // Maps a security decision to an availability permission. The allowed check comes first, so
    // forbidding() is read only for denials. For example, a NOT_LOGGED denial becomes
    // MAYBE_AFTER_LOGIN, telling the caller that logging in might help.
    public static AbstractKnownAvailability.Permission securityToAvailabilityPermission(PermissionResult securityPerm) {
        if (securityPerm.allowed()) return AbstractKnownAvailability.Permission.ALLOWED;
        return switch (securityPerm.forbidding().type()) {
            case NOT_LOGGED -> AbstractKnownAvailability.Permission.MAYBE_AFTER_LOGIN;
            case AUTHENTICATED_INSUFFICIENTLY -> AbstractKnownAvailability.Permission.AFTER_UPGRADE;
            // FORBIDDEN and NOT_ACTIVE both collapse to FORBIDDEN, so callers cannot tell them
            // apart.
            case FORBIDDEN, NOT_ACTIVE -> AbstractKnownAvailability.Permission.FORBIDDEN;
        };
    }
}
