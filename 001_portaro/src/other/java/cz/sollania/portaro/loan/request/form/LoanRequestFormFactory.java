/*
 * Builds the loan request form for a requester. It first fills in missing documents from
 * exemplars, then asks the exemplar or document availability service for each item's capabilities
 * and groups items whose capability sets are equal. Each group's capabilities then become
 * LoanRequestOption values, each pairing a capability with a prepared request object and, for
 * standard orders and reservations, a form with building and deadline fields. createForm is the
 * only public entry point. The private builders share the injected providers and the preference
 * accessor, keep no state between calls, but do change the passed items and capabilities.
 */
package cz.sollania.portaro.loan.request.form;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.loan.availability.Availability;
import cz.sollania.portaro.loan.availability.DocumentAvailabilityRequest;
import cz.sollania.portaro.loan.availability.DocumentAvailabilityService;
import cz.sollania.portaro.loan.availability.ExemplarAvailabilityRequest;
import cz.sollania.portaro.loan.availability.ExemplarAvailabilityService;
import cz.sollania.portaro.loan.availability.capability.Capability;
import cz.sollania.portaro.loan.availability.capability.CapabilityOnBuildings;
import cz.sollania.portaro.loan.availability.capability.Downloadability;
import cz.sollania.portaro.loan.availability.capability.EreadingLoanability;
import cz.sollania.portaro.loan.availability.capability.ExternalLoanLoanability;
import cz.sollania.portaro.loan.availability.capability.FlexibooksLoanability;
import cz.sollania.portaro.loan.availability.capability.ForVisitation;
import cz.sollania.portaro.loan.availability.capability.LevnaknihovnaLoanability;
import cz.sollania.portaro.loan.availability.capability.MailRequestability;
import cz.sollania.portaro.loan.availability.capability.MvsRequestability;
import cz.sollania.portaro.loan.availability.capability.Pickupability;
import cz.sollania.portaro.loan.availability.capability.SlotVisitOrderability;
import cz.sollania.portaro.loan.availability.capability.StandardOrderability;
import cz.sollania.portaro.loan.availability.capability.StandardReservability;
import cz.sollania.portaro.loan.availability.capability.StandardVisitOrderability;
import cz.sollania.portaro.loan.availability.capability.StandardVisitReservability;
import cz.sollania.portaro.loan.availability.capability.VisitPickupability;
import cz.sollania.portaro.loan.mail.MailLoanRequestRequest;
import cz.sollania.portaro.loan.mvs.MvsLocalDocumentLoanRequestRequest;
import cz.sollania.portaro.loan.request.ExternalLendingRequest;
import cz.sollania.portaro.loan.request.LoanRequestItem;
import cz.sollania.portaro.loan.request.SlotOrderRequestImpl;
import cz.sollania.portaro.loan.request.StandardOrderRequestImpl;
import cz.sollania.portaro.loan.request.StandardReservationRequestImpl;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.locale.UserLocaleResolver;
import cz.sollania.portaro.user.prefs.UserPrefAccessor;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.util.Assert;

@AllArgsConstructor
public class LoanRequestFormFactory {

    /**
     * Message codes that are localized into the mail request's subject and body, not literal text.
     */
    private static final String ANON_REQ_SUBJECT = "loan.request.mail.Subject";
    private static final String ANON_REQ_BODY = "loan.request.mail.Body";

    @NonNull
    private final ByIdLoadable<RichDocument, UUID> nonDetailedDocumentLoader;
    /**
     * Number of days, per department, added to the current time to get the default deadline of
     * orders and reservations.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> defaultLoanRequestInterestDays;
    @NonNull
    private final Translator<Department> translator;
    @NonNull
    private final DocumentAvailabilityService documentAvailabilityService;
    @NonNull
    private final ExemplarAvailabilityService exemplarAvailabilityService;
    @NonNull
    private final UserLocaleResolver userLocaleResolver;

    /**
     * Supplies the requester's preferred buildings, used to preselect a building when a capability
     * offers more than one.
     */
    @NonNull
    private final UserPrefAccessor userPrefAccessor;
    /**
     * Per department, whether the deadline field in order and reservation forms is required.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> reservationDateToRequiredProvider;


    /**
     * Returns one group per distinct capability set, each with its options filled in. Every item
     * must carry a document or an exemplar, otherwise IllegalStateException is thrown; an empty
     * item list gives an empty group list.
     */
    public LoanRequestByDocumentsGroupsPane createForm(User requester, UserAuthentication currentAuth, Department currentDepartment, List<LoanRequestItem> items) {
        /*
        First step - for each item which has only an exemplar (no document),
        load the document by the exemplar's record ID and put it to the request item.
        */
        items.stream().filter(item -> item.document().isEmpty())
                .forEach(item -> {
                    // Reached only when the document is empty, so an item with neither a document
                    // nor an exemplar fails here.
                    Exemplar e = item.exemplar()
                            .orElseThrow(() -> new IllegalStateException("Both document and exemplar in loan request item are null"));
                    // Must run before availability is computed, because the document branch of
                    // getAvailability calls document().get().
                    item.setDocument(nonDetailedDocumentLoader.getById(e.getRecordId()));
                });

        /*
        Second step - For each request item, determine available options.
        */
        List<LoanRequestSameOptionsGroupPane> groups = new ArrayList<>();
        // All items are grouped before any option is built, so each option receives the whole
        // group's item list rather than a single item.
        items.forEach(item -> {
            Availability availability = getAvailability(currentAuth, requester, item, currentDepartment);
            add(groups, item, availability);
        });

        groups.forEach(group -> {
            // Example: items X and Y, both with {pickupability, standardOrderability}, share one
            // group and get one pickup option and one order option that cover both items.
            Set<LoanRequestOption> options = createOptionsFor(group.getCapabilities(), requester, currentAuth, currentDepartment, group.getRequestItems());
            group.setOptions(options);
        });

        return new LoanRequestByDocumentsGroupsPane(groups);
    }

    // items with equal capabilities share one group, otherwise a new group is created
    private void add(List<LoanRequestSameOptionsGroupPane> subforms, LoanRequestItem requestItem, Availability a) {
        Set<Capability> capabilities = a.getCapabilities();
        subforms.stream()
                .filter(subform -> subform.canInclude(capabilities))
                .findFirst()
                .ifPresentOrElse(subform -> subform.include(requestItem, capabilities),
                        () -> subforms.add(new LoanRequestSameOptionsGroupPane(requestItem, new LinkedHashSet<>(capabilities))));
    }

    /**
     * Walks the capabilities in the set's iteration order and dispatches on the capability name; a
     * name with no case adds nothing. The LinkedHashSet keeps that order, and because
     * LoanRequestOption is a value class, equal options collapse into one.
     */
    private Set<LoanRequestOption> createOptionsFor(Set<Capability> capabilities, User requester, UserAuthentication currentAuth, Department ctx, List<LoanRequestItem> items) {
        Set<LoanRequestOption> options = new LinkedHashSet<>();
        for (Capability capability : capabilities) {
            switch (capability.getName()) {
                case "pickupability":
                    options.add(createPickupRequest((Pickupability) capability, requester, currentAuth, items));
                    break;
                case "visitPickupability":
                    options.add(createPickupRequest((VisitPickupability) capability, requester, currentAuth, items));
                    break;
                case "standardOrderability":
                    options.add(createStandardOrderRequest((StandardOrderability) capability, requester, currentAuth, ctx, items));
                    break;
                // The visit variant goes to the same builder, which marks the request for
                // visitation through its ForVisitation check.
                case "standardVisitOrderability":
                    options.add(createStandardOrderRequest((StandardVisitOrderability) capability, requester, currentAuth, ctx, items));
                    break;
                case "standardReservability":
                    options.add(createStandardReservationRequest((StandardReservability) capability, requester, currentAuth, ctx, items));
                    break;
                // As with orders, the ForVisitation check inside the builder separates visit
                // reservations from standard ones.
                case "standardVisitReservability":
                    options.add(createStandardReservationRequest((StandardVisitReservability) capability, requester, currentAuth, ctx, items));
                    break;
                case "downloadability":
                    options.add(createDownloadRequest((Downloadability) capability, requester, currentAuth, items));
                    break;
                case "mailRequestability":
                    options.add(createMailLoanRequest((MailRequestability) capability, requester, currentAuth, ctx, items));
                    break;
                // These three external cases all end in createExternalLoanRequest.
                case "ereadingLoanability":
                    options.add(createEreadingLoanRequest((EreadingLoanability) capability, requester, currentAuth, items));
                    break;
                case "flexibooksLoanability":
                    options.add(createFlexibooksLoanRequest((FlexibooksLoanability) capability, requester, currentAuth, items));
                    break;
                case "levnaknihovnaLoanability":
                    options.add(createLevnaknihovnaLoanRequest((LevnaknihovnaLoanability) capability, requester, currentAuth, items));
                    break;
                case "mvsRequestability":
                    options.add(createMvsThisDocumentRequest((MvsRequestability) capability, requester, currentAuth, ctx, items));
                    break;
                case "slotVisitOrderability":
                    options.add(createSlotVisitOrderRequest((SlotVisitOrderability) capability, requester, currentAuth, items));
                    break;
            }
        }
        return options;
    }

    private LoanRequestOption createMailLoanRequest(MailRequestability requestability, User requester, UserAuthentication currentAuth, Department currentDepartment, List<LoanRequestItem> items) {
        // The locale and the department together select the translation of both message codes.
        Locale locale = userLocaleResolver.resolveLocale(requester);
        Assert.notNull(requester, "Requester cannot be null");
        // The requester's name is included only when the requester is evided, otherwise null; the
        // email is always taken from the requester.
        MailLoanRequestRequest request = new MailLoanRequestRequest(false,
                Texts.ofMessageCoded(ANON_REQ_SUBJECT).localize(translator, currentDepartment, locale),
                requester.getEmail(),
                requester.isEvided() ? requester.getPrintableName() : null,
                Texts.ofMessageCoded(ANON_REQ_BODY).localize(translator, currentDepartment, locale),
                items);
        return new LoanRequestOption(requestability, request, null);
    }

    private LoanRequestOption createMvsThisDocumentRequest(MvsRequestability requestability, User requester, UserAuthentication currentAuth, Department currentDepartment, List<LoanRequestItem> items) {

        // Only the items and the requester are supplied; all remaining arguments are passed as
        // null.
        MvsLocalDocumentLoanRequestRequest req = new MvsLocalDocumentLoanRequestRequest(
                false,
                items,
                requester,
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

        return new LoanRequestOption(requestability, req, null);
    }

    private LoanRequestOption createPickupRequest(Pickupability pickupability, User requester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
        // A pickup needs no request object or form, only the capability.
        return new LoanRequestOption(pickupability, null, null);
    }

    private LoanRequestOption createStandardOrderRequest(StandardOrderability orderability, User requester, UserAuthentication currentAuth, Department ctx, List<LoanRequestItem> items) {
        StandardOrderRequestImpl req = new StandardOrderRequestImpl(requester, items);
        // Example: with 14 interest days for ctx, the deadline defaults to the current time plus
        // 14 days.
        req.setDeadline(DateUtils.addDays(new Date(), defaultLoanRequestInterestDays.getOn(ctx)));
        req.setForVisitation(orderability instanceof ForVisitation);

        // Sorting happens before the buildings are read, both for the single-building pick and for
        // the editor's list of choices.
        sortDepartments(orderability);

        // With one offered building, that building is taken. With several, the preference is used
        // only if it is offered: offered [A, B] with preference B gives B, while preference C or
        // no preference leaves the building unset.
        if (orderability.getBuildings().size() == 1)
            req.setDesiredBuilding(orderability.getBuildings().get(0));
        else {
            Department userPrefDesiredBuilding = userPrefAccessor.getEffectiveValue(UserPrefAccessor.DEFAULT_BUILDING_TO_ORDER_ON, requester);
            if (userPrefDesiredBuilding != null && orderability.getBuildings().contains(userPrefDesiredBuilding))
                req.setDesiredBuilding(userPrefDesiredBuilding);
        }

        // The building field is required but hidden when only one value exists, which matches the
        // preselection above.
        Form form = new Form("standard-order-request", Texts.ofEmpty());
        form.addField(EditedProperty.<Department>withGeneratedId("desiredBuilding", Texts.ofEmpty(),
                SingleAcceptableValueEditor.<Department>getEmptyEditor(orderability.getBuildings())
                        .withRequired(true)
                        .withVisibleIfSingleValue(false)
        ));
        // The deadline must lie in the future in the Czech time zone; whether it is required
        // depends on the department.
        form.addField(EditedProperty.<Date>withGeneratedId("deadline", Texts.ofMessageCoded("loan.IWantWaitUpTo"),
                DateValueEditor.getEmptyEditor()
                        .withRequired(reservationDateToRequiredProvider.getOn(ctx))
                        .withFutureValidation(StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID))
        ));

        return new LoanRequestOption(orderability, req, form);
    }

    private LoanRequestOption createStandardReservationRequest(StandardReservability reservability, User requester, UserAuthentication currentAuth, Department ctx, List<LoanRequestItem> items) {
        StandardReservationRequestImpl req = new StandardReservationRequestImpl(requester, items);
        // Same default deadline rule as orders: the current time plus the department's interest
        // days.
        req.setDeadline(DateUtils.addDays(new Date(), defaultLoanRequestInterestDays.getOn(ctx)));
        req.setForVisitation(reservability instanceof ForVisitation);

        sortDepartments(reservability);

        // A single offered building is copied into a new list, so the request holds its own list.
        if (reservability.getBuildings().size() == 1)
            req.setDesiredBuildings(new ArrayList<>(reservability.getBuildings()));
        else {
            List<Department> userPrefDesiredBuildings = userPrefAccessor.getEffectiveValue(UserPrefAccessor.DEFAULT_BUILDINGS_TO_RESERVE_ON, requester);
            // only preferred buildings which are offered by the capability
            List<Department> desiredBuildings = ListUtil.intersection(userPrefDesiredBuildings, reservability.getBuildings());
            // When none of the preferred buildings is offered, desiredBuildings keeps whatever the
            // constructor gave it.
            if (!desiredBuildings.isEmpty())
                req.setDesiredBuildings(desiredBuildings);
        }

        Form form = new Form("standard-reservation-request", Texts.ofEmpty());
        // Unlike orders, this is a multiple choice, because a reservation may name several
        // buildings.
        form.addField(EditedProperty.<Set<Department>>withGeneratedId("desiredBuildings", Texts.ofEmpty(),
                MultipleAcceptableValueEditor.<Department>getEmptyEditor(reservability.getBuildings())
                        .withRequired(true)
                        .withVisibleIfSingleValue(false)
        ));
        form.addField(EditedProperty.<Date>withGeneratedId("deadline", Texts.ofMessageCoded("loan.IWantWaitUpTo"),
                DateValueEditor.getEmptyEditor()
                        .withRequired(reservationDateToRequiredProvider.getOn(ctx))
                        .withFutureValidation(StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID))
        ));

        return new LoanRequestOption(reservability, req, form);
    }

    private LoanRequestOption createDownloadRequest(Downloadability downloadability, User requester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
        // A download carries only the capability.
        return new LoanRequestOption(downloadability, null, null);
    }

    /**
     * Shared by the three external-loan builders below. Only the external record id and the
     * requester are set; the items are not passed on.
     */
    private LoanRequestOption createExternalLoanRequest(ExternalLoanLoanability loanability, User requester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
        ExternalLendingRequest req = new ExternalLendingRequest();
        req.setExternalLoanRecordId(loanability.getExternalLoanRecordId());
        req.setRequester(requester);
        return new LoanRequestOption(loanability, req, null);
    }

    private LoanRequestOption createFlexibooksLoanRequest(ExternalLoanLoanability loanability, User requester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
        return createExternalLoanRequest(loanability, requester, currentAuth, items);
    }

    private LoanRequestOption createLevnaknihovnaLoanRequest(ExternalLoanLoanability loanability, User requester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
        return createExternalLoanRequest(loanability, requester, currentAuth, items);
    }

    private LoanRequestOption createEreadingLoanRequest(ExternalLoanLoanability loanability, User requester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
        return createExternalLoanRequest(loanability, requester, currentAuth, items);
    }

    private LoanRequestOption createSlotVisitOrderRequest(SlotVisitOrderability slotVisitOrderability, User requester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
        SlotOrderRequestImpl req = new SlotOrderRequestImpl(requester, items);

        // Slot visit orders are always for visitation and, unlike standard orders, get no deadline
        // and no form.
        req.setForVisitation(true);

        sortDepartments(slotVisitOrderability);

        // Preselects a building by the same rule as createStandardOrderRequest, using the order
        // preference rather than the reservation one.
        if (slotVisitOrderability.getBuildings().size() == 1)
            req.setDesiredBuilding(slotVisitOrderability.getBuildings().get(0));
        else {
            Department userPrefDesiredBuilding = userPrefAccessor.getEffectiveValue(UserPrefAccessor.DEFAULT_BUILDING_TO_ORDER_ON, requester);
            if (userPrefDesiredBuilding != null && slotVisitOrderability.getBuildings().contains(userPrefDesiredBuilding))
                req.setDesiredBuilding(userPrefDesiredBuilding);
        }

        return new LoanRequestOption(slotVisitOrderability, req, null);
    }

    /**
     * The document branch relies on createForm having filled in the document, and it checks a
     * one-day window starting now.
     */
    private Availability getAvailability(UserAuthentication currentAuth, User requester, LoanRequestItem item, Department currentDepartment) {
        /*
        If specific exemplar is set, the availability check is for this specific
        case, regardless of other availabilities and capabilities of other exemplars and the document itself.
        */
        if (item.exemplar().isPresent())
            return exemplarAvailabilityService.getExemplarAvailability(
                    new ExemplarAvailabilityRequest(
                            item.exemplar().get(),
                            requester,
                            currentDepartment,
                            currentAuth));
        else
            return documentAvailabilityService.getDocumentAvailability(new DocumentAvailabilityRequest(
                    item.document().get(), requester,
                    currentDepartment, new DateRange(Instant.now(), Instant.now().plus(1, ChronoUnit.DAYS))));
    }

    /**
     * Asks the capability to reorder its departments by Department's natural order; nothing is
     * returned, so the effect stays on the capability for every later reader.
     */
    private void sortDepartments(CapabilityOnBuildings capability) {
        capability.sortDepartments(Comparator.<Department>naturalOrder());
    }
}
