/*
 * REST endpoints under /api/loan-items/request that drive a patron's request for library items,
 * from choosing an option to sending the request. The request and url endpoints build the
 * available request options for the posted items and skip the form when exactly one option offers
 * exactly one download link. The POST endpoints take the chosen kind of request: standard, order,
 * slot order, reservation, mail or external lending. Each checks permissions through the inherited
 * securityManager before calling the matching service. The form endpoint builds the building and
 * timeslot fields for a slotted capability from the document's current availability.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.ActiveUser;
import cz.sollania.portaro.commons.CommonsConstants;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.commons.ip.IpAddressFactory;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.RedirectionResponse;
import cz.sollania.portaro.conversation.RichTextFinishedResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.loan.LoanService;
import cz.sollania.portaro.loan.availability.DocumentAvailability;
import cz.sollania.portaro.loan.availability.DocumentAvailabilityRequest;
import cz.sollania.portaro.loan.availability.DocumentAvailabilityService;
import cz.sollania.portaro.loan.availability.capability.CapabilityOnBuildings;
import cz.sollania.portaro.loan.availability.capability.Downloadability;
import cz.sollania.portaro.loan.availability.capability.SlotOption;
import cz.sollania.portaro.loan.availability.capability.SlotRequestability;
import cz.sollania.portaro.loan.availability.capability.SlottedCapability;
import cz.sollania.portaro.loan.lending.result.ExternalLendingResult;
import cz.sollania.portaro.loan.lending.result.InternalLendingResult;
import cz.sollania.portaro.loan.lending.result.LendingResult;
import cz.sollania.portaro.loan.mail.MailLoanRequestRequest;
import cz.sollania.portaro.loan.mail.MailLoanRequestService;
import cz.sollania.portaro.loan.mail.MailLoanSecurityActions;
import cz.sollania.portaro.loan.request.ExternalLendingRequest;
import cz.sollania.portaro.loan.request.LoanRequestItem;
import cz.sollania.portaro.loan.request.SlotOrderRequestImpl;
import cz.sollania.portaro.loan.request.StandardLoanRequestImpl;
import cz.sollania.portaro.loan.request.StandardLoanRequestService;
import cz.sollania.portaro.loan.request.StandardOrderRequestImpl;
import cz.sollania.portaro.loan.request.StandardReservationRequestImpl;
import cz.sollania.portaro.loan.request.form.LoanRequestFormFactory;
import cz.sollania.portaro.loan.request.form.LoanRequestOption;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.NotSupportedException;

import java.time.LocalDate;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.With;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for loan items request
 */
@RequestMapping("/api/loan-items/request")
@ResponseBody
@RequiredArgsConstructor
public class LoanRequestApiController extends GenericApiController {

    /**
     * Used only by the external lending endpoint, which gets back an internal or external lending
     * result.
     */
    @NonNull
    private final LoanService loanService;

    /**
     * Builds the request options; both the form endpoint and the url endpoint call it with the
     * same arguments.
     */
    @NonNull
    private final LoanRequestFormFactory loanRequestFormFactory;

    /**
     * Receives every standard, order, slot order and reservation request, since all of them end in
     * standardLoanRequest.
     */
    @NonNull
    private final StandardLoanRequestService standardLoanRequestService;

    /**
     * Used only to build the capability sub-form.
     */
    @NonNull
    private final DocumentAvailabilityService documentAvailabilityService;

    @NonNull
    private final MailLoanRequestService mailLoanRequestService;

    /**
     * Turns the posted mail request into the command that the mail service sends.
     */
    @NonNull
    private final RequestToMailLoanRequestCommandConverter requestToMailLoanRequestCommandConverter;

    /**
     * Getting options for request
     *
     * @param items - items to request
     */
    @RequestMapping
    public ActionResponse request(
            @RequestBody List<LoanRequestItem> items,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth,
            @ActiveUser User activeUser
    ) {
        // Options depend on the active user, the authentication and the department, so the same
        // items can give different options to different users.
        List<LoanRequestOption> loanOpts = loanRequestFormFactory.createOptions(activeUser, currentAuth, currentDepartment, items);

        // This is non-null only when there is a single option whose capability is downloadable
        // through exactly one link.
        String documentDownloadUrl = getSingleDocumentDownloadUrl(loanOpts);

        if (documentDownloadUrl != null) {
            // A redirect response lets the client go straight to the file instead of showing a
            // form with one choice.
            return new RedirectionResponse(documentDownloadUrl);
        }

        // The original items go back with the options so the client can send them again with
        // whichever request the user picks.
        return new LoanRequestFormActionResponse(loanOpts, items);
    }

    @RequestMapping("url")
    public DocumentDownloadUrlResponse requestDocumentUrl(
            @RequestBody List<LoanRequestItem> items,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth,
            @ActiveUser User activeUser
    ) {
        // The options are computed the same way as in request, so the url returned here matches
        // the redirect request would give.
        List<LoanRequestOption> loanOpts = loanRequestFormFactory.createOptions(activeUser, currentAuth, currentDepartment, items);

        String documentDownloadUrl = getSingleDocumentDownloadUrl(loanOpts);

        if (documentDownloadUrl != null) {
            return new DocumentDownloadUrlResponse(documentDownloadUrl);
        }
        // When no single download link exists, the method returns null instead of a response
        // record.
        return null;
    }

    /**
     * Sending of standard request
     *
     * @return finished action response
     */
    @PostMapping("standardLoanRequest")
    public ActionResponse standardLoanRequest(
            @RequestBody StandardLoanRequestImpl req,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth,
            HttpServletRequest request
    ) {
        // The requester IP is stored on the request object before the permission check and the
        // send, so both see it.
        req.setIpAddress(IpAddressFactory.createRequesterIpAddress(request));
        // This throws when the action is denied, so nothing is sent.
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_REQUEST_STANDARD, currentAuth, currentDepartment, req);

        standardLoanRequestService.sendRequest(req);
        return new FinishedActionResponse(Texts.ofMessageCoded("loan.standard.PozadavekBylUspesneOdeslan"));
    }

    @PostMapping("standardOrderRequest")
    public ActionResponse standardOrderRequest(
            @RequestBody StandardOrderRequestImpl req,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth,
            HttpServletRequest request
    ) {
        // The order request is also a StandardLoanRequestImpl, so it can reuse the standard path,
        // which sets the IP and runs the same check a second time before sending.
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_REQUEST_STANDARD, currentAuth, currentDepartment, req);
        return standardLoanRequest(req, currentDepartment, currentAuth, request);
    }

    @PostMapping("slotOrderRequest")
    public ActionResponse slotOrderLoanRequest(
            @RequestBody @ValidFormObject SlotOrderRequestImpl req,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth,
            HttpServletRequest request
    ) {
        // Same path as the order request: check here, then delegate to the standard endpoint.
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_REQUEST_STANDARD, currentAuth, currentDepartment, req);
        return standardLoanRequest(req, currentDepartment, currentAuth, request);
    }

    @PostMapping("standardReservationRequest")
    public ActionResponse standardReservationRequest(
            @RequestBody StandardReservationRequestImpl req,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth,
            HttpServletRequest request
    ) {
        // Reservations also go through the standard path and the standard request service.
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_REQUEST_STANDARD, currentAuth, currentDepartment, req);
        return standardLoanRequest(req, currentDepartment, currentAuth, request);
    }

    /**
     * Sending of loan request by mail to the lending admin of the department
     */
    @PostMapping("mailLoanRequest")
    public ActionResponse mailLoanRequest(
            @RequestBody MailLoanRequestRequest req,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth
    ) {
        // No request object is passed to this check, only the authentication and the department.
        securityManager.throwIfCannot(MailLoanSecurityActions.ANY_LOAN_REQUEST_MAIL, currentAuth, currentDepartment, null);
        // The converted command is sent for the current department, so the department in the
        // request does not choose who gets the mail.
        mailLoanRequestService.send(currentDepartment, requestToMailLoanRequestCommandConverter.convert(req));
        return new FinishedActionResponse(Texts.ofMessageCoded("loan.standard.PozadavekBylUspesneOdeslan"));
    }

    /**
     * Sending of external loan request
     */
    @PostMapping("externalLendingRequest")
    public ActionResponse externalServiceLoanRequest(
            @RequestBody ExternalLendingRequest req,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth
    ) {
        // The loan service decides whether this request becomes an internal or an external
        // lending.
        LendingResult result = loanService.sendLoanRequest(req, currentDepartment, currentAuth);

        // The switch has no default branch, so it compiles only because these two cases cover
        // every LendingResult.
        return switch (result) {
            // An internal lending result is rejected with an exception, so this endpoint responds
            // only with external results.
            case InternalLendingResult internalLendingResult ->
                    throw new NotSupportedException("External lending endpoint is not supported for direct lending.");
            // The external service's rich text goes back as a finished response.
            case ExternalLendingResult externalLendingResult ->
                    new RichTextFinishedResponse(externalLendingResult.richText());
        };
    }

    /**
     * Form with slot internal fields for given capability
     *
     * @param suppliedParams - supplied parameters
     * @param capabilityName - capability name
     * @return decorated form
     */
    @RequestMapping("{capability}/form")
    public Form getDocumentCapabilitySubForm(
            @PathVariable("capability") String capabilityName,
            @RequestBody @ValidFormObject DocumentCapabilitySlotsRequest suppliedParams) {
        // Availability is fetched before the capability name is checked, so unsupported names
        // still query it. With no range supplied, the whole current day in UTC is used.
        var documentAvailability = documentAvailabilityService.getDocumentAvailability(new DocumentAvailabilityRequest(suppliedParams.document,
                suppliedParams.requester, suppliedParams.requestDepartment,
                ObjectUtil.firstNotNull(suppliedParams::scopeDatetimeRange, () -> DatetimeRange.ofDay(LocalDate.now(), CommonsConstants.UTC))));

        // This is the only capability the sub-form supports; every other name reaches the
        // exception at the end.
        if (capabilityName.equals("slotVisitOrderability")) {

            var form = new Form("document-slot-loan-request", Texts.ofEmpty());

            // The building choices come from the buildings of the matching capability; the field
            // is required and is not shown when it has only one value.
            form.addField(EditedProperty.withGeneratedId(
                    "desiredBuilding",
                    Texts.ofEmpty(),
                    SingleAcceptableValueEditor.getEmptyEditor(getAvailableDepartments(capabilityName, documentAvailability))
                            .withRequired(true)
                            .withVisibleIfSingleValue(false)));

            // Each timeslot of the matching capability becomes one selectable form option.
            var timeslots = getTimeslots(capabilityName, documentAvailability);
            var timeslotsEditor = SingleAcceptableValueEditor.getEmptyEditor(timeslots)
                    .withRequired(true);

            // The field stays required even with no timeslots, so the form cannot be submitted;
            // the description tells the user why.
            if (timeslots.isEmpty()) {
                timeslotsEditor = timeslotsEditor.addLocalization(LocalizationsAwareValueEditor.CommonLocalizationCodes.DESCRIPTION,
                        Texts.ofNative("Žádné časové sloty k dispozici"));
            }

            form.addField(EditedProperty.withGeneratedId(
                    "slotId",
                    Texts.ofNative("Čas"),
                    timeslotsEditor));

            return form;
        }

        // The exception message carries the rejected name for diagnosis.
        throw new UnsupportedOperationException("Unsupported capability %s for getDocumentCapabilitySubForm call".formatted(capabilityName));
    }

    /**
     * Only the first capability with the requested name is looked at. If it is not a
     * SlottedCapability, the result is an empty list, even if a later capability with that name is
     * slotted.
     */
    @NonNull
    private static List<SlotOption> getTimeslots(String capabilityName, DocumentAvailability documentAvailability) {
        var wantedCapability = documentAvailability.getCapabilities().stream().filter(cap -> cap.getName().equals(capabilityName)).findFirst();

        if (wantedCapability.isPresent() && wantedCapability.get() instanceof SlottedCapability slottedCapability) {
            return slottedCapability.timeslots().stream().map(SlotRequestability::slotToFormOption).toList();
        }

        return List.of();
    }

    /**
     * Works like getTimeslots, but accepts only CapabilityOnBuildings and returns its buildings;
     * with no match it returns an empty list, leaving the building field without choices.
     */
    private static List<Department> getAvailableDepartments(String capabilityName, DocumentAvailability documentAvailability) {
        var wantedCapability = documentAvailability.getCapabilities().stream().filter(cap -> cap.getName().equals(capabilityName)).findFirst();

        if (wantedCapability.isPresent() && wantedCapability.get() instanceof CapabilityOnBuildings departmentedCapability) {
            return departmentedCapability.getBuildings();
        }

        return List.of();
    }

    /**
     * Returns a URL only when the list holds exactly one option, that option's capability is
     * Downloadability and it has exactly one link. One option with two links, or two downloadable
     * options, returns null, so the caller shows the form instead.
     */
    private String getSingleDocumentDownloadUrl(List<LoanRequestOption> loanOpts) {
        String documentDownloadUrl = null;
        if (loanOpts.size() == 1) {
            var requestOption = ListUtil.getFirst(loanOpts);

            if ((requestOption.capability() instanceof Downloadability downloadability)) {
                if (downloadability.links().size() == 1) {
                    documentDownloadUrl = downloadability.links().iterator().next().getUrl();
                }
            }
        }
        return documentDownloadUrl;
    }


    /**
     * Response carrying the options and the original items back to the client for the next step of
     * the request.
     */
    private record LoanRequestFormActionResponse(
            @NonNull List<LoanRequestOption> loanRequestOptions,
            @NonNull List<LoanRequestItem> originalRequestItems
    ) implements ActionResponse {

        @Override
        public @NonNull String getResponseType() {
            // The client uses this type string to show the loan request form.
            return "loanRequestForm";
        }

        @Override
        public boolean isFinished() {
            // Not finished, because the user still has to choose and send a request.
            return false;
        }

    }

    /**
     * Body returned by the url endpoint when a single download link is found.
     */
    public record DocumentDownloadUrlResponse(@NotNull String url) {
    }

    @With
    public record DocumentCapabilitySlotsRequest(
            @NotNull cz.sollania.portaro.record.Record document,
            @NotNull User requester,
            @NotNull Department requestDepartment,
            @NotNull NotEmptyBoundedDatetimeRange scopeDatetimeRange) {
    }
}
