/*
 * Builds the SIP2 item information answer for one exemplar. It fills default response fields, then
 * resolves the item identifier to an exemplar and stops with a MISSING status if none is found.
 * For a found exemplar it sets the location and title, then searches for at most one non-relic
 * loan of it. With no loan the item is reported AVAILABLE. Otherwise the loan state chooses the
 * circulation status and screen message, a present due date adds a due date and print line, and a
 * per-department flag adds the holding patron's identifier.
 */
package cz.sollania.portaro.sip2.handler;

import com.ceridwen.circulation.sip2.types.enumerations.CirculationStatus;
import com.ceridwen.circulation.sip2.types.enumerations.FeeType;
import com.ceridwen.circulation.sip2.types.enumerations.SecurityMarker;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ProvidedLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.sip2.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.Sip2Constants;
import cz.sollania.portaro.sip2.Sip2Util;
import cz.sollania.portaro.sip2.adapter.ItemInformationSip2Request;
import cz.sollania.portaro.sip2.adapter.ItemInformationSip2Response;
import cz.sollania.portaro.user.BasicUser;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Stateless apart from its injected collaborators; the constructor parameter names listed in the
 * annotation must match the field order below.
 */
@Slf4j
@RequiredArgsConstructor(onConstructor_={@ConstructorProperties({"localizer",
        "sip2ItemIdentifierToExemplarConverter",
        "loanSearchLoader",
        "sip2DocumentLoader",
        "basicUserToPatronIdentifierConverter",
        "holdPatronIdInItemPropertiesEnabledProvider"})})
public class ItemInformationOperationHandler implements DepartmentedSip2Handler<ItemInformationSip2Request, ItemInformationSip2Response> {

    private final @NonNull ProvidedLocaleLocalizer<Department> localizer;
    // Turns the raw SIP2 item identifier into an exemplar; a missing exemplar is expected to
    // surface as one of the two exceptions caught in handle.
    private final @NonNull Converter<String, @NonNull Exemplar> sip2ItemIdentifierToExemplarConverter;
    private final @NonNull ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
    private final @NonNull Sip2DocumentLoader sip2DocumentLoader;
    // Produces the patron identifier of the loan's user, resolved in the request department.
    private final @NonNull ContextualFunction<BasicUser, Department, String> basicUserToPatronIdentifierConverter;
    // Per-department switch deciding whether the holding patron's identifier goes into the item
    // properties.
    private final @NonNull ContextualProvider<Department, @NonNull Boolean> holdPatronIdInItemPropertiesEnabledProvider;

    @Override
    public void handle(final @NonNull ItemInformationSip2Request request,
                       final @NonNull ItemInformationSip2Response response,
                       final @NonNull Department ctx,
                       final @NonNull Department terminalDepartment,
                       final @NonNull UserAuthentication currentAuth) {

        // Defaults are set before any lookup so that every early return still sends a response
        // carrying the echoed item identifier and these fields; later steps overwrite only the
        // circulation status and add further fields.
        response.setSecurityMarker(SecurityMarker.TATTLE_TAPE);
        response.setFeeType(FeeType.OTHER);
        response.setCirculationStatus(CirculationStatus.OTHER);
        response.setItemIdentifier(request.getItemIdentifier());

        Exemplar exemplar;
        try {
            // requireNonNull turns a null conversion result into a NullPointerException, which the
            // catch below does not handle, so only the two listed not-found exceptions lead to the
            // MISSING answer.
            exemplar = Objects.requireNonNull(sip2ItemIdentifierToExemplarConverter.convert(request.getItemIdentifier()));
        } catch(EmptyResultDataAccessException | ItemNotFoundException e) {
            log.info("SIP2 ItemInformation request for not existing exemplar", e);
            response.setCirculationStatus(CirculationStatus.MISSING);
            response.setScreenMessage(localizer.localize(Texts.ofMessageCoded("SIP2.KnihaNeexistuje"), ctx));
            return;
        }

        // The permanent location is the numeric location id rendered as text, for example id 12
        // becomes "12".
        response.setPermanentLocation(String.valueOf(exemplar.getLocation().getId()));
        final Record document = sip2DocumentLoader.getDocument(exemplar);
        response.setTitleIdentifier(Sip2Util.getTitleIdentifier(document));

        // An empty result means the exemplar has no loan in any non-relic state, which is reported
        // as available.
        final Optional<Loan> loanOpt = getLoan(exemplar);
        if(loanOpt.isEmpty()) {
            log.info("SIP2 ItemInformation request for not lended exemplar {}", exemplar);
            response.setCirculationStatus(CirculationStatus.AVAILABLE);
            response.setScreenMessage(localizer.localize(
                    Texts.ofDefaulted(
                            Texts.ofMessageCoded("SIP2.NeniVypujceno"),
                            Texts.ofNative("Exemplar neni vypujcen")
                    ),
                    ctx
            ));
            return;
        }

        final Loan loan = loanOpt.get();
        // Status and message both derive from the single loan found, so a reservation gets a hold
        // or order status rather than CHARGED.
        response.setCirculationStatus(getLoanCirculationStatus(loan));
        response.setScreenMessage(localizer.localize(getLoanScreenMessage(loan), ctx));
        // Due date and print line are only added when the loan carries a due date; otherwise both
        // fields stay unset.
        if(loan.getDueDate().isPresent()) {
            response.setDueDate(loan.getDueDate().get());
            response.setPrintLine(
                    "Vratit do %s".formatted(Sip2Constants.LOCAL_DATE_FORMATTER.format(loan.getDueDate().get()))
            );
        }

        // With the flag on, item properties become "holdPatronId:" followed by the identifier,
        // e.g. "holdPatronId:R123" for a converter result of "R123".
        if(holdPatronIdInItemPropertiesEnabledProvider.getOn(ctx)) {
            final String patronIdentifier = basicUserToPatronIdentifierConverter.getOn(loan.getUser(), ctx);
            response.setItemProperties("holdPatronId:%s".formatted(patronIdentifier));
        }
    }

    // Maps loan states to SIP2 statuses: LENT gives CHARGED, processed orders and sent
    // reservations give ON_HOLD_SHELF, unprocessed orders and unsent reservations give ON_ORDER,
    // and every other state gives OTHER.
    private CirculationStatus getLoanCirculationStatus(final Loan loan) {
        return switch(loan.getState()) {
            case LENT -> CirculationStatus.CHARGED;
            case PROCESSED_ORDER, SENT_RESERVATION -> CirculationStatus.ON_HOLD_SHELF;
            case UNPROCESSED_ORDER, UNSENT_RESERVATION -> CirculationStatus.ON_ORDER;
            default -> CirculationStatus.OTHER;
        };
    }

    // A lent loan gets a message code with a native fallback text; any other state reuses the
    // loan's own state text.
    private Text getLoanScreenMessage(final Loan loan) {
        if(loan.getState() == LoanState.LENT) {
            return Texts.ofDefaulted(Texts.ofMessageCoded("SIP2.JeVypujceno"), Texts.ofNative("Exemplar je vypujcen"));
        } else {
            return loan.getStateText();
        }
    }

    // Searches loans by this exemplar's id, restricted to the non-relic states, and expects zero
    // or one match.
    private Optional<Loan> getLoan(final Exemplar exemplar) {
        return loanSearchLoader.getMaxOne(
                StaticParamsModifier.of(
                        LoanConstants.SearchParams.EXEMPLAR, List.of(exemplar.getId()),
                        LoanConstants.SearchParams.LOAN_STATE, LoanState.allNonRelic()
                )
        );
    }
}
