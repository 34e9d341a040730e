/*
 * Answers a SIP2 item information request for one item identifier. It first fills fixed defaults,
 * then loads the item, sets its location and title, and looks up the loan tied to it. With no loan
 * the item is reported as available, with a "not lent" screen message. With a loan, the loan state
 * decides the circulation status and message, a due date adds a printed return line, and two
 * per-department switches can append the holder's patron id and a loan-medium tag to the item
 * properties.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import com.ceridwen.circulation.sip2.types.enumerations.CirculationStatus;
import com.ceridwen.circulation.sip2.types.enumerations.FeeType;
import com.ceridwen.circulation.sip2.types.enumerations.SecurityMarker;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.LoanType;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.sip2.server.adapter.Sip2ItemInformationServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2ItemInformationServerResponse;
import cz.sollania.portaro.sip2.server.impl.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.server.impl.ExemplarBasedSip2Item;
import cz.sollania.portaro.sip2.server.impl.LoanBasedSip2Item;
import cz.sollania.portaro.sip2.server.impl.Sip2DocumentPrinter;
import cz.sollania.portaro.sip2.server.impl.Sip2Item;
import cz.sollania.portaro.user.BasicUser;

import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class ItemInformationOperationHandler
        implements DepartmentedSip2Handler<Sip2ItemInformationServerRequest, Sip2ItemInformationServerResponse> {

    @NonNull
    private final ContextualLocaleLocalizer<Department> localizer;
    @NonNull
    private final Sip2ItemLoader sip2ItemLoader;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
    @NonNull
    private final ContextualFunction<BasicUser, Department, String> basicUserToPatronIdentifierConverter;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> holdPatronIdInItemPropertiesEnabledProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> loanMediumInItemPropertiesEnabledProvider;
    @NonNull
    private final DateTimeFormatter dueDateFormatter;
    @NonNull
    private final Sip2DocumentPrinter sip2DocumentPrinter;

    @Override
    public void handle(@NonNull Sip2ItemInformationServerRequest request,
                       @NonNull Sip2ItemInformationServerResponse response,
                       @NonNull Department ctx,
                       @NonNull Department terminalDepartment,
                       @NonNull UserAuthentication currentAuth) {

        // These defaults are set before any lookup so every response carries them. The circulation
        // status OTHER is then overwritten on both the available path and the loan path.
        response.setSecurityMarker(SecurityMarker.TATTLE_TAPE);
        response.setFeeType(FeeType.OTHER);
        response.setCirculationStatus(CirculationStatus.OTHER);
        response.setItemIdentifier(request.getItemIdentifier());

        Sip2Item item = sip2ItemLoader.getItem(request.getItemIdentifier());

        if (item instanceof ExemplarBasedSip2Item exemplarBasedSip2Item) {
            // Only exemplar-based items have a location; a loan-based item gets an empty permanent
            // location instead.
            response.setPermanentLocation(String.valueOf(exemplarBasedSip2Item.exemplar().getLocation().getId()));
        } else {
            response.setPermanentLocation("");
        }
        response.setTitleIdentifier(sip2DocumentPrinter.getTitleIdentifier(item));
        var loanOpt = getLoan(item);
        // The early return means an available item gets no due date, print line or item
        // properties.
        if (loanOpt.isEmpty()) {
            log.info("SIP2 ItemInformation request for not lended exemplar {}", item);
            response.setCirculationStatus(CirculationStatus.AVAILABLE);
            response.setScreenMessage(localizer.localize(
                    Texts.ofDefaulted(
                            Texts.ofMessageCoded("SIP2.NeniVypujceno"),
                            Texts.ofNative("Exemplar neni vypujcen")
                    ), ctx));
            return;
        }

        var loan = loanOpt.get();

        response.setCirculationStatus(getLoanCirculationStatus(loan));
        response.setScreenMessage(localizer.localize(getLoanScreenMessage(loan), ctx));

        // A loan without a due date leaves both the due date and the print line unset.
        if (loan.getDueDate().isPresent()) {
            response.setDueDate(loan.getDueDate().get());
            response.setPrintLine("Vratit do %s".formatted(dueDateFormatter.format(loan.getDueDate().get())));
        }

        // Both switches are read for the request's context department, not the terminal's. When
        // both are on, the patron id is appended before the loan-medium tag, with ";" passed as
        // the separator.
        if (holdPatronIdInItemPropertiesEnabledProvider.getOn(ctx)) {
            var patronIdentifier = basicUserToPatronIdentifierConverter.getOn(loan.getUser(), ctx);
            response.appendItemProperties("holdPatronId:%s".formatted(patronIdentifier), ";");
        }

        if (loanMediumInItemPropertiesEnabledProvider.getOn(ctx)) {
            // Only the EXTERNAL loan type counts as electronic; every other loan type is tagged
            // physical.
            var loanMediumTag = loan.getLoanType() == LoanType.EXTERNAL
                    ? "loan-medium:electronic"
                    : "loan-medium:physical";

            response.appendItemProperties(loanMediumTag, ";");
        }
    }

    /**
     * Maps loan states onto the SIP2 circulation status. Lent becomes CHARGED, unprocessed orders
     * and unsent reservations become ON_ORDER, and processed orders and sent reservations become
     * ON_HOLD_SHELF.
     */
    private CirculationStatus getLoanCirculationStatus(Loan loan) {
        return switch (loan.getState()) {
            case LENT -> CirculationStatus.CHARGED;
            case UNPROCESSED_ORDER, UNSENT_RESERVATION -> CirculationStatus.ON_ORDER;
            case PROCESSED_ORDER, SENT_RESERVATION ->
                    CirculationStatus.ON_HOLD_SHELF;
            // Any other state is reported as OTHER rather than failing.
            default -> CirculationStatus.OTHER;
        };
    }

    /**
     * A lent loan gets its own coded message with a native fallback. Every other state reuses the
     * loan's own state text, so the screen message follows the same state as the circulation
     * status.
     */
    private Text getLoanScreenMessage(Loan loan) {
        if (loan.getState() == LoanState.LENT) {
            return Texts.ofDefaulted(
                    Texts.ofMessageCoded("SIP2.JeVypujceno"),
                    Texts.ofNative("Exemplar je vypujcen")
            );
        }

        return loan.getStateText();
    }

    /**
     * A loan-based item already holds its loan; for an exemplar, the non-relic loans on it are
     * searched (a lent exemplar may also be reserved by another reader: the lent loan is taken),
     * and an empty result means it is not lent.
     */
    private Optional<Loan> getLoan(Sip2Item item) {
        if (item instanceof LoanBasedSip2Item loanBasedSip2Item) {
            return Optional.of(loanBasedSip2Item.loan());
        }
        if (item instanceof ExemplarBasedSip2Item exemplarBasedSip2Item) {
            // Stream.min orders on the boolean "not lent", and false sorts before true. For
            // example, if the search returns [UNSENT_RESERVATION, LENT], the keys are [true,
            // false], so the LENT loan is picked. With no lent loan, one of the other non-relic
            // loans is returned instead.
            return loanSearchLoader.getContent(RangePaging.forAll(), StaticParamsModifier.of(
                    LoanConstants.SearchParams.EXEMPLAR, List.of(exemplarBasedSip2Item.exemplar().getId()),
                    LoanConstants.SearchParams.LOAN_STATE, LoanState.allNonRelic()
            )).stream().min(Comparator.comparing(loan -> loan.getState() != LoanState.LENT));
        }
        // Items that are neither loan-based nor exemplar-based are rejected here rather than
        // reported as available.
        throw new IllegalStateException("Unknown Sip2Item type %s".formatted(item.getClass().getSimpleName()));
    }

}
