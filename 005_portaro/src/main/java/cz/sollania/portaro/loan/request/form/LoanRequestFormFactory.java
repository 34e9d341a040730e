/*
 * Builds the loan-request options offered to a requester for a set of items. createOptions fills
 * in a document for any item that has only an exemplar, then asks the exemplar or document
 * availability service for that item's capabilities. It feeds each item with its capabilities into
 * the inner builder, which groups items by capability. buildOptions then turns each group into one
 * LoanRequestOption through createOptionFor, which dispatches on the capability name to a per-kind
 * factory method. Order, reservation and slot-visit options preselect a building, either the only
 * one available or one from the user's saved preference. Order and reservation options also carry
 * a Form with a building editor and a deadline editor.
 */
package cz.sollania.portaro.loan.request.form;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.loan.availability.Availability;
import cz.sollania.portaro.loan.availability.DocumentAvailabilityRequest;
import cz.sollania.portaro.loan.availability.DocumentAvailabilityService;
import cz.sollania.portaro.loan.availability.ExemplarAvailabilityRequest;
import cz.sollania.portaro.loan.availability.ExemplarAvailabilityService;
import cz.sollania.portaro.loan.availability.capability.Capability;
import cz.sollania.portaro.loan.availability.capability.CapabilityOnBuildings;
import cz.sollania.portaro.loan.availability.capability.Downloadability;
import cz.sollania.portaro.loan.availability.capability.ExternalLoanLoanability;
import cz.sollania.portaro.loan.availability.capability.FlexibooksLoanability;
import cz.sollania.portaro.loan.availability.capability.ForVisitation;
import cz.sollania.portaro.loan.availability.capability.LevnaknihovnaLoanability;
import cz.sollania.portaro.loan.availability.capability.MailRequestability;
import cz.sollania.portaro.loan.availability.capability.PalmknihyAudioLoanability;
import cz.sollania.portaro.loan.availability.capability.PalmknihyLoanability;
import cz.sollania.portaro.loan.availability.capability.PalmknihyPdfLoanability;
import cz.sollania.portaro.loan.availability.capability.Pickupability;
import cz.sollania.portaro.loan.availability.capability.SeekingProvisionCapability;
import cz.sollania.portaro.loan.availability.capability.SlotVisitOrderability;
import cz.sollania.portaro.loan.availability.capability.StandardOrderability;
import cz.sollania.portaro.loan.availability.capability.StandardReservability;
import cz.sollania.portaro.loan.availability.capability.StandardVisitOrderability;
import cz.sollania.portaro.loan.availability.capability.StandardVisitReservability;
import cz.sollania.portaro.loan.availability.capability.VisitPickupability;
import cz.sollania.portaro.loan.ill.api.ProvidedSeekingRequestCreationRequest;
import cz.sollania.portaro.loan.mail.MailLoanRequestRequest;
import cz.sollania.portaro.loan.request.ExternalLendingRequest;
import cz.sollania.portaro.loan.request.LoanRequestItem;
import cz.sollania.portaro.loan.request.SlotOrderRequestImpl;
import cz.sollania.portaro.loan.request.StandardOrderRequestImpl;
import cz.sollania.portaro.loan.request.StandardReservationRequestImpl;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.locale.UserLocaleResolver;
import cz.sollania.portaro.userpreferences.UserPrefAccessor;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"nonDetailedDocumentLoader", "defaultLoanRequestInterestDays", "translator", "documentAvailabilityService", "exemplarAvailabilityService", "userLocaleResolver", "userPrefAccessor", "reservationDateToRequiredProvider"}))
@Slf4j
public class LoanRequestFormFactory {

	// Message codes for the mail request's subject and body, localized in createMailLoanRequest
	// with the requester's resolved locale.
	private static final String ANON_REQ_SUBJECT = "loan.request.mail.Subject";
	private static final String ANON_REQ_BODY = "loan.request.mail.Body";

	@NonNull
	private final ByIdLoadable<Record, UUID> nonDetailedDocumentLoader;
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
	@NonNull
	private final UserPrefAccessor userPrefAccessor;
	@NonNull
	private final ContextualProvider<Department, @NonNull Boolean> reservationDateToRequiredProvider;

	// Mutates the given items, because any item without a document gets one set from its
	// exemplar's record. An empty item list, or items whose availability has no capabilities,
	// yields an empty option list. Options come back in the builder's HashMap iteration order, not
	// in input order.
	public List<LoanRequestOption> createOptions(User requester, UserAuthentication currentAuth, Department currentDepartment, List<LoanRequestItem> items) {
		LoanRequestOptionsBuilder optionsBuilder = new LoanRequestOptionsBuilder();

		for (LoanRequestItem item : items) {

			// After this step every item carries a document. An item with neither a document nor
			// an exemplar throws IllegalStateException.
			if (item.document().isEmpty()) {
				Exemplar e = item.exemplar()
						.orElseThrow(() -> new IllegalStateException("Both document and exemplar in loan request item are null"));
				item.setDocument(nonDetailedDocumentLoader.getById(e.getRecordId()));
			}

			Availability availability = getAvailability(currentAuth, requester, item, currentDepartment);

			optionsBuilder.addItem(item, availability);
		}

		return optionsBuilder.buildOptions(requester, currentAuth, currentDepartment);
	}

	// Dispatches on the capability's name string, not on its class, so each name must belong to an
	// instance of the class it is cast to, or the cast throws ClassCastException. A name with no
	// case throws UnsupportedOperationException. Visit variants share the order and reservation
	// builders, receiving visit-specific handling through the ForVisitation check there.
	private LoanRequestOption createOptionFor(List<LoanRequestItem> items, Capability capability, User requester,
			UserAuthentication currentAuth, Department ctx) {
		LoanRequestOption option = switch (capability.getName()) {
			case "pickupability" -> createPickupRequest((Pickupability) capability, requester, currentAuth, items);
			case "visitPickupability" -> createPickupRequest((VisitPickupability) capability, requester, currentAuth, items);
			case "standardOrderability" -> createStandardOrderRequest((StandardOrderability) capability, requester, currentAuth, ctx, items);
			case "standardVisitOrderability" -> createStandardOrderRequest((StandardVisitOrderability) capability, requester, currentAuth, ctx, items);
			case "standardReservability" -> createStandardReservationRequest((StandardReservability) capability, requester, currentAuth, ctx, items);
			case "standardVisitReservability" -> createStandardReservationRequest((StandardVisitReservability) capability, requester, currentAuth, ctx, items);
			case "downloadability" -> createDownloadRequest((Downloadability) capability, requester, currentAuth, items);
			case "mailRequestability" -> createMailLoanRequest((MailRequestability) capability, requester, currentAuth, ctx, items);
			case "palmknihyLoanability" -> createPalmknihyLoanRequest((PalmknihyLoanability) capability, requester, currentAuth, items);
			case "palmknihyAudioLoanability" -> createPalmknihyAudioLoanRequest((PalmknihyAudioLoanability) capability, requester, currentAuth, items);
			case "palmknihyPdfLoanability" -> createPalmknihyPdfLoanRequest((PalmknihyPdfLoanability) capability, requester, currentAuth, items);
			case "flexibooksLoanability" -> createFlexibooksLoanRequest((FlexibooksLoanability) capability, requester, currentAuth, items);
			case "levnaknihovnaLoanability" -> createLevnaknihovnaLoanRequest((LevnaknihovnaLoanability) capability, requester, currentAuth, items);
			case "seekingProvidability" -> createMvsThisDocumentRequest((SeekingProvisionCapability) capability, requester, currentAuth, ctx, items);
			case "slotVisitOrderability" -> createSlotVisitOrderRequest((SlotVisitOrderability) capability, requester, currentAuth, ctx, items);
			default -> throw new UnsupportedOperationException("Unknown capability: " + capability.getName());
		};
		return option;
	}

	// The subject and body are localized message texts, and the address is the requester's email.
	// The requester's display text is included only when isEvided() is true, otherwise null. No
	// form is attached.
	private LoanRequestOption createMailLoanRequest(MailRequestability requestability, User previouslyCreatedRequester, UserAuthentication currentAuth, Department ctx, List<LoanRequestItem> items) {

		Locale locale = userLocaleResolver.resolveLocale(previouslyCreatedRequester, ctx);
		Assert.notNull(previouslyCreatedRequester, "Requester cannot be null");
		var request = new MailLoanRequestRequest(
				false,
				Texts.ofMessageCoded(ANON_REQ_SUBJECT).localize(translator, ctx, locale),
				previouslyCreatedRequester.getEmail(),
				previouslyCreatedRequester.isEvided() ? previouslyCreatedRequester.getText().localize(translator, ctx, locale) : null,
				Texts.ofMessageCoded(ANON_REQ_BODY).localize(translator, ctx, locale),
				items);

		return new LoanRequestOption(requestability, items, request, null);
	}

	// Carries only the items and requester, with every other field of the creation request left
	// null, and no form.
	private LoanRequestOption createMvsThisDocumentRequest(SeekingProvisionCapability requestability,
			User previouslyCreatedRequester, UserAuthentication currentAuth, Department ctx, List<LoanRequestItem> items) {
		ProvidedSeekingRequestCreationRequest req = new ProvidedSeekingRequestCreationRequest(
				false,
				items,
				previouslyCreatedRequester,
				null,
				null,
				null,
				null,
				null,
				null, null, null, null);

		return new LoanRequestOption(requestability, items, req, null);
	}

	// Pickup needs no request object and no form; the option only pairs the capability with its
	// items.
	private LoanRequestOption createPickupRequest(Pickupability pickupability, User previouslyCreatedRequester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
		return new LoanRequestOption(pickupability, items, null, null);
	}

	// The deadline defaults to now plus the department's interest days; for example, 14 days on
	// the 1st gives a deadline on the 15th. The visitation flag is true only when the capability
	// instance also implements ForVisitation.
	private LoanRequestOption createStandardOrderRequest(StandardOrderability orderability, User previouslyCreatedRequester, UserAuthentication currentAuth, Department ctx, List<LoanRequestItem> items) {
		StandardOrderRequestImpl req = new StandardOrderRequestImpl(previouslyCreatedRequester, items);
		req.setDeadline(DateUtils.addDays(new Date(), defaultLoanRequestInterestDays.getOn(ctx)));
		req.setForVisitation(orderability instanceof ForVisitation);

		// Sorts the capability's building list in place, so both the preselected first building
		// and the editor's choice order follow the department order.
		sortDepartments(orderability);

		// With one building it is preset outright. Otherwise the saved preference is used only if
		// it is among the available buildings; if not, the building stays unset and the required
		// editor makes the user choose.
		if (orderability.getBuildings().size() == 1) {
			req.setDesiredBuilding(orderability.getBuildings().getFirst());
		} else {
			Department userPrefDesiredBuilding = (Department) userPrefAccessor.getEffectiveValue(UserPrefAccessor.DEFAULT_BUILDING_TO_ORDER_ON, previouslyCreatedRequester, ctx);
			if (userPrefDesiredBuilding != null && orderability.getBuildings().contains(userPrefDesiredBuilding)) {
				req.setDesiredBuilding(userPrefDesiredBuilding);
			}
		}

		// The field names desiredBuilding and deadline match the request's properties. The
		// building field is hidden when only one value exists, which is the case already preset
		// above.
		Form form = new Form("standard-order-request", Texts.ofEmpty());
		// Ukazat jen pobocky, ve kterych je neco k dispozici
		form.addField(
				EditedProperty.withGeneratedId("desiredBuilding", Texts.ofEmpty(),
						SingleAcceptableValueEditor.getEmptyEditor(orderability.getBuildings())
								.withRequired(true)
								.withVisibleIfSingleValue(false)));

		// The deadline must lie in the future in the Czech time zone and at most five years after
		// the moment this form is built, because now() is evaluated here and not at submit time.
		form.addField(
				EditedProperty.withGeneratedId("deadline", Texts.ofMessageCoded("loan.IWantWaitUpTo"),
						DateValueEditor.getEmptyEditor()
								.withRequired(reservationDateToRequiredProvider.getOn(ctx))
								.withFutureValidation(StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID))
								.withMaxDateValidation(StaticProvider.of(ZonedDateTime.now(CoreConstants.CZECH_TIME_ZONE_ID).plusYears(5).toInstant()))
				));

		return new LoanRequestOption(orderability, items, req, form);
	}

	// Mirrors the order builder but with a list of buildings. With several buildings, the
	// preselection is the intersection of the saved preference and the available buildings, and an
	// empty intersection leaves it unset.
	private LoanRequestOption createStandardReservationRequest(StandardReservability reservability, User previouslyCreatedRequester, UserAuthentication currentAuth, Department ctx, List<LoanRequestItem> items) {
		StandardReservationRequestImpl req = new StandardReservationRequestImpl(previouslyCreatedRequester, items);
		req.setDeadline(DateUtils.addDays(new Date(), defaultLoanRequestInterestDays.getOn(ctx)));
		req.setForVisitation(reservability instanceof ForVisitation);

		sortDepartments(reservability);

		if (reservability.getBuildings().size() == 1) {
			// Copied into a new list, so the request's list is separate from the capability's list
			// that was just sorted.
			req.setDesiredBuildings(new ArrayList<>(reservability.getBuildings()));
		} else {
			List<Department> userPrefDesiredBuildings = (List<Department>) userPrefAccessor.getEffectiveValue(UserPrefAccessor.DEFAULT_BUILDINGS_TO_RESERVE_ON, previouslyCreatedRequester, ctx);
			List<Department> desiredBuildings = ListUtil.intersection(userPrefDesiredBuildings, reservability.getBuildings());
			if (!desiredBuildings.isEmpty()) {
				req.setDesiredBuildings(desiredBuildings);
			}
		}

		// The multi-select editor is hidden for a single building and switches to inline mode at
		// the threshold of 15 values.
		Form form = new Form("standard-reservation-request", Texts.ofEmpty());
		// Ukazat jen pobocky, ve kterych je neco k dispozici
		form.addField(
				EditedProperty.withGeneratedId("desiredBuildings", Texts.ofEmpty(),
						MultipleAcceptableValueEditor.getEmptyEditor(reservability.getBuildings())
								.withRequired(true)
								.withVisibleIfSingleValue(false)
								.withSwitchToInlineModeThreshold(15)));

		form.addField(
				EditedProperty.withGeneratedId("deadline", Texts.ofMessageCoded("loan.IWantWaitUpTo"),
						DateValueEditor.getEmptyEditor()
								.withRequired(reservationDateToRequiredProvider.getOn(ctx))
								.withFutureValidation(StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID))
								.withMaxDateValidation(StaticProvider.of(ZonedDateTime.now(CoreConstants.CZECH_TIME_ZONE_ID).plusYears(5).toInstant()))
				));
		return new LoanRequestOption(reservability, items, req, form);
	}

	// Downloading needs no request object and no form.
	private LoanRequestOption createDownloadRequest(Downloadability downloadability, User previouslyCreatedRequester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
		return new LoanRequestOption(downloadability, items, null, null);
	}

	// Shared by the five external-provider loanabilities. The request carries only the
	// capability's external record id and the requester, and the items stay on the option only. No
	// form is attached.
	private LoanRequestOption createExternalLoanRequest(ExternalLoanLoanability loanability, User previouslyCreatedRequester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
		ExternalLendingRequest req = new ExternalLendingRequest();
		req.setExternalLoanRecordId(loanability.getExternalLoanRecordId());
		req.setRequester(previouslyCreatedRequester);
		return new LoanRequestOption(loanability, items, req, null);
	}

	private LoanRequestOption createFlexibooksLoanRequest(FlexibooksLoanability loanability, User previouslyCreatedRequester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
		return createExternalLoanRequest(loanability, previouslyCreatedRequester, currentAuth, items);
	}

	private LoanRequestOption createLevnaknihovnaLoanRequest(LevnaknihovnaLoanability loanability, User previouslyCreatedRequester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
		return createExternalLoanRequest(loanability, previouslyCreatedRequester, currentAuth, items);
	}

	private LoanRequestOption createPalmknihyLoanRequest(PalmknihyLoanability loanability, User previouslyCreatedRequester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
		return createExternalLoanRequest(loanability, previouslyCreatedRequester, currentAuth, items);
	}

	private LoanRequestOption createPalmknihyAudioLoanRequest(PalmknihyAudioLoanability loanability, User previouslyCreatedRequester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
		return createExternalLoanRequest(loanability, previouslyCreatedRequester, currentAuth, items);
	}

	private LoanRequestOption createPalmknihyPdfLoanRequest(PalmknihyPdfLoanability loanability, User previouslyCreatedRequester, UserAuthentication currentAuth, List<LoanRequestItem> items) {
		return createExternalLoanRequest(loanability, previouslyCreatedRequester, currentAuth, items);
	}

	// Always marked for visitation, with the third constructor argument left null. The building is
	// chosen exactly as for standard orders, including reading the same
	// DEFAULT_BUILDING_TO_ORDER_ON preference. No form is attached.
	private LoanRequestOption createSlotVisitOrderRequest(SlotVisitOrderability slotVisitOrderability, User previouslyCreatedRequester, UserAuthentication currentAuth, Department ctx, List<LoanRequestItem> items) {
		SlotOrderRequestImpl req = new SlotOrderRequestImpl(previouslyCreatedRequester, items, null);
		req.setForVisitation(true);

		sortDepartments(slotVisitOrderability);

		if (slotVisitOrderability.getBuildings().size() == 1) {
			req.setDesiredBuilding(slotVisitOrderability.getBuildings().getFirst());
		} else {
			Department userPrefDesiredBuilding = (Department) userPrefAccessor.getEffectiveValue(UserPrefAccessor.DEFAULT_BUILDING_TO_ORDER_ON, previouslyCreatedRequester, ctx);
			if (userPrefDesiredBuilding != null && slotVisitOrderability.getBuildings().contains(userPrefDesiredBuilding)) {
				req.setDesiredBuilding(userPrefDesiredBuilding);
			}
		}
		return new LoanRequestOption(slotVisitOrderability, items, req, null);
	}

	// An exemplar, when present, takes precedence. Otherwise document availability is asked for a
	// window from now to 24 hours later, using the document that createOptions guaranteed.
	private Availability getAvailability(UserAuthentication currentAuth, User requester, LoanRequestItem item, Department currentDepartment) {
		if (item.exemplar().isPresent()) {
			return exemplarAvailabilityService.getExemplarAvailability(new ExemplarAvailabilityRequest(item.exemplar().get(), requester, currentDepartment, currentAuth));
		}
		return documentAvailabilityService.getDocumentAvailability(new DocumentAvailabilityRequest(item.document().get(), requester, currentDepartment,
				DatetimeRange.of(Instant.now(), Instant.now().plus(1, ChronoUnit.DAYS)).toNotEmptyBounded()));
	}

	// Orders buildings ascending by getOrder, with buildings whose order is null placed last; for
	// example, orders 2, null, 1 become 1, 2, null.
	private void sortDepartments(CapabilityOnBuildings capability) {
		capability.sortDepartments(Comparator.comparing(Department::getOrder, Comparator.nullsLast(Integer::compareTo)));
	}

	// Non-static inner class, because it calls the factory's private createOptionFor and must be
	// created from a factory instance. It groups items under each capability as a HashMap key, so
	// Capability equality decides which items share an option.
	public class LoanRequestOptionsBuilder {

		@NonNull
		private final Map<Capability, List<LoanRequestItem>> items = new HashMap<>();

		/**
		 * An item with several capabilities is added to several groups, so it appears in several
		 * options.
		 */
		public void addItem(LoanRequestItem item, Availability availability) {
			for (Capability capability : availability.getCapabilities()) {
				items.computeIfAbsent(capability, c -> new ArrayList<>()).add(item);
			}
		}

		/**
		 * Produces one option per distinct capability. An unsupported capability name aborts the
		 * whole build with an exception.
		 */
		public List<LoanRequestOption> buildOptions(User requester, UserAuthentication currentAuth, Department currentDepartment) {
			List<LoanRequestOption> options = new ArrayList<>();
			for (Map.Entry<Capability, List<LoanRequestItem>> kvp : items.entrySet()) {
				LoanRequestOption newOpt = createOptionFor(kvp.getValue(), kvp.getKey(), requester, currentAuth, currentDepartment);
				options.add(newOpt);
			}
			return options;
		}

	}
}
