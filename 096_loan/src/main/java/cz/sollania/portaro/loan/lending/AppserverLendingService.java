/*
 * Lends through the appserver by posting an XML body built from a lending command and reading the
 * XML reply. lend picks a path by the command's runtime type. An internal command becomes a
 * pujceni request, and the ID_VYPUC in the reply is used to load the loan that was created. An
 * external command becomes an extern_vypuc request, and the result is its TEXT reply or, failing
 * that, an HTML link built from the external record. Both calls pass the command and the matching
 * provider's error handlers to the appserver service so that failures are handled there, and only
 * the internal path clears the exemplar from the circulation cache.
 */
package cz.sollania.portaro.loan.lending;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.handler.HandlerFindingOrChainingAppserverErrorHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanId;
import cz.sollania.portaro.loan.extern.ExternalLoanRecord;
import cz.sollania.portaro.loan.lending.command.ExternalLendingCommand;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.command.LendingCommand;
import cz.sollania.portaro.loan.lending.extern.ExternalErrorHandlersProvider;
import cz.sollania.portaro.loan.lending.internal.InternalErrorHandlersProvider;
import cz.sollania.portaro.loan.lending.result.ExternalLendingResult;
import cz.sollania.portaro.loan.lending.result.InternalLendingResult;
import cz.sollania.portaro.loan.lending.result.LendingResult;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jdom2.Element;
import org.springframework.web.util.HtmlUtils;

/**
 * Pujceni appserverem. Prime pujceni exemplare volanim {@code /pujceni}, odpoved
 * {@code <pujceni><ID_VYPUC>123</ID_VYPUC></pujceni>} (id vznikle vypujcky); pujceni u externi
 * sluzby volanim {@code /extern_vypuc}, odpoved {@code <extern_vypuc><TEXT>...</TEXT></extern_vypuc>}
 * (text od sluzby nepovinny, jinak odkaz na dokument). Chybove kody osetruji poskytovatele handleru.
 */
@RequiredArgsConstructor
public class AppserverLendingService implements LendingService {

    public static final String PATH = "/pujceni";
    public static final String EXTERNAL_PATH = "/extern_vypuc";

    @NonNull private final MappingAppserverService mappingAppserver;
    /**
     * Used after a successful internal call to evict the lent exemplar, so later reads see its new
     * circulation state.
     */
    @NonNull private final CacheDeleter<Exemplar> circulatingAffectedExemplarCacheDeleter;
    /**
     * Handed to XmlAppserverRequest.byPost to turn the request records below into the XML request
     * body.
     */
    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final IdAndIdsLoadable<Loan, LoanId> loanLoader;
    @NonNull private final ByIdLoadable<ExternalLoanRecord, Integer> externalLoanRecordLoader;
    /**
     * The two providers supply the handlers tried for appserver errors on the external and
     * internal path; each call wraps them together with the command in a
     * HandlerFindingOrChainingAppserverErrorHandler.
     */
    @NonNull private final ExternalErrorHandlersProvider externalErrorHandlersProvider;
    @NonNull private final InternalErrorHandlersProvider internalErrorHandlersProvider;

    /**
     * Dispatches by pattern matching. Any LendingCommand subtype other than the two handled here
     * ends in IllegalArgumentException naming its simple class name.
     */
    @Override
    public @NonNull LendingResult lend(@NonNull LendingCommand command) {
        if (command instanceof InternalLendingCommand internal) {
            return lendInternal(internal);
        }
        if (command instanceof ExternalLendingCommand external) {
            return lendExternal(external);
        }
        throw new IllegalArgumentException("Unsupported lending command " + command.getClass().getSimpleName());
    }

    /**
     * Posts the internal request, then loads the created loan as an active loan by the returned id
     * and wraps it with the lender, the document text and the due date.
     */
    private InternalLendingResult lendInternal(InternalLendingCommand command) {
        // The response mapper only takes the root element. Errors reported by the appserver go to
        // the chaining handler built from the command and the internal handlers.
        Element root = mappingAppserver.call(
                XmlAppserverRequest.byPost(PATH, toAppserverRequest(command), xmlMapper),
                xml -> xml.getRootElement(),
                new HandlerFindingOrChainingAppserverErrorHandler<>(command, internalErrorHandlersProvider.getErrorHandlers())
        );
        // Eviction runs right after the call and before the reply is checked, so the exemplar's
        // cache is cleared even if the ID_VYPUC check below throws.
        circulatingAffectedExemplarCacheDeleter.deleteFromCache(command.exemplar());

        // getChildTextTrim gives null for a missing child and trimmed text otherwise, so both a
        // missing and a blank ID_VYPUC fail the check.
        String loanRealizationId = root.getChildTextTrim("ID_VYPUC");
        if (loanRealizationId == null || loanRealizationId.isEmpty()) {
            throw new IllegalStateException("Appserver lending response has no ID_VYPUC");
        }
        // Parsed with Integer.valueOf, so a non-numeric id throws NumberFormatException. For
        // example, the reply element " 123 " trims to 123 and loads LoanId.ofActive(123).
        Loan loan = loanLoader.getById(LoanId.ofActive(Integer.valueOf(loanRealizationId)));
        // A loan that has just been lent is required to have a due date; one without it raises
        // IllegalStateException instead of giving a result with no date.
        return new InternalLendingResult(
                loan,
                command.lender(),
                loan.getDocument().getText(),
                loan.getDueDate().orElseThrow(() -> new IllegalStateException("Lent loan %s has no due date".formatted(loan.getId())))
        );
    }

    private ExternalLendingResult lendExternal(ExternalLendingCommand command) {
        // The third value, taken from the id of the command's context, is written as PUJCOVNA.
        var body = new ExternalLendingAppserverRequest(command.externalLoanRecordId(), command.lender().getId(), command.ctx().getId());
        Element root = mappingAppserver.call(
                XmlAppserverRequest.byPost(EXTERNAL_PATH, body, xmlMapper),
                xml -> xml.getRootElement(),
                new HandlerFindingOrChainingAppserverErrorHandler<>(command, externalErrorHandlersProvider.getErrorHandlers())
        );
        // A non-blank TEXT from the service becomes the result as it is; the external record is
        // loaded only when TEXT is missing or blank.
        String text = root.getChildTextTrim("TEXT");
        if (text != null && !text.isEmpty()) {
            return new ExternalLendingResult(text);
        }
        // The record is loaded by the same id that was sent as ID_EXTERNI_ZDROJE.
        ExternalLoanRecord record = externalLoanRecordLoader.getById(command.externalLoanRecordId());
        // Both the URL and the name are HTML-escaped before going into the href attribute and the
        // link text, so a double quote in the URL becomes &quot;. The link opens in a new window.
        return new ExternalLendingResult("<a href=\"%s\" target=\"_blank\">%s</a>".formatted(
                HtmlUtils.htmlEscape(record.getRemoteDocumentUrl()), HtmlUtils.htmlEscape(record.getRemoteDocumentName())));
    }

    /**
     * Copies the command into the request record. Ids come from the referenced objects, and each
     * nullable Boolean flag goes through isTrue, so an unset flag is sent as false.
     */
    private static LendingAppserverRequest toAppserverRequest(InternalLendingCommand c) {
        return new LendingAppserverRequest(c.exemplar().getId(), c.lender().getId(), c.operator().getId(), c.department().getId(), c.quantity(),
                isTrue(c.realizeWaitingLoan()), isTrue(c.forced()),
                isTrue(c.ignoreUserHasDebt()), isTrue(c.ignoreUserHasNotValidRegistration()), isTrue(c.ignoreDocumentWasLoanedInPast()),
                isTrue(c.ignoreSpecialInformationOnLocation()), isTrue(c.ignoreSpecialInformationOnStatus()), isTrue(c.ignoreSpecialInformationOnCategory()),
                isTrue(c.ignoreLendingOnDifferentDepartment()), isTrue(c.ignoreLendingOnDifferentLocation()), isTrue(c.ignoreSpecialInformationOnHelperField()),
                isTrue(c.ignoreDocumentHasAttachment()), isTrue(c.ignoreOverdueNotices()), isTrue(c.ignoreBlockedTransactions()),
                isTrue(c.ignorePendingOrder()), isTrue(c.ignoreExceededLoanLimit()), isTrue(c.ignoreExceededLoanLimitInCategory()),
                isTrue(c.ignoreReaderHasTitleCurrentlyLoaned()), isTrue(c.ignoreReaderHasReservationOnAnotherItem()), isTrue(c.ignoreItemHasUnsentHold()),
                isTrue(c.ignoreDocumentHasReverseCataloging()));
    }

    /**
     * null and FALSE both give false; only Boolean.TRUE gives true.
     */
    private static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }

    /**
     * Serialized with root element pujceni and one child per component, named by its localName.
     * The flag components are primitive, so an unset flag holds false rather than null.
     */
    @JacksonXmlRootElement(localName = "pujceni")
    public record LendingAppserverRequest(
            @JacksonXmlProperty(localName = "ID_EX") @NonNull Integer exemplarId,
            @JacksonXmlProperty(localName = "ID_CTEN") @NonNull Integer lenderId,
            @JacksonXmlProperty(localName = "ID_UZIV") @NonNull Integer operatorId,
            @JacksonXmlProperty(localName = "PUJCOVNA") @NonNull Integer departmentId,
            @JacksonXmlProperty(localName = "POCET") @NonNull Integer quantity,
            @JacksonXmlProperty(localName = "REALIZOVAT_CEKAJICI") boolean realizeWaitingLoan,
            @JacksonXmlProperty(localName = "VYNUTIT") boolean forced,
            @JacksonXmlProperty(localName = "IGNORE_USER_HAS_DEBT") boolean ignoreUserHasDebt,
            @JacksonXmlProperty(localName = "IGNORE_USER_HAS_NOT_VALID_REGISTRATION") boolean ignoreUserHasNotValidRegistration,
            @JacksonXmlProperty(localName = "IGNORE_DOCUMENT_WAS_LOANED_IN_PAST") boolean ignoreDocumentWasLoanedInPast,
            @JacksonXmlProperty(localName = "IGNORE_SPECIAL_INFORMATION_ON_LOCATION") boolean ignoreSpecialInformationOnLocation,
            @JacksonXmlProperty(localName = "IGNORE_SPECIAL_INFORMATION_ON_STATUS") boolean ignoreSpecialInformationOnStatus,
            @JacksonXmlProperty(localName = "IGNORE_SPECIAL_INFORMATION_ON_CATEGORY") boolean ignoreSpecialInformationOnCategory,
            @JacksonXmlProperty(localName = "IGNORE_LENDING_ON_DIFFERENT_DEPARTMENT") boolean ignoreLendingOnDifferentDepartment,
            @JacksonXmlProperty(localName = "IGNORE_LENDING_ON_DIFFERENT_LOCATION") boolean ignoreLendingOnDifferentLocation,
            @JacksonXmlProperty(localName = "IGNORE_SPECIAL_INFORMATION_ON_HELPER_FIELD") boolean ignoreSpecialInformationOnHelperField,
            @JacksonXmlProperty(localName = "IGNORE_DOCUMENT_HAS_ATTACHMENT") boolean ignoreDocumentHasAttachment,
            @JacksonXmlProperty(localName = "IGNORE_OVERDUE_NOTICES") boolean ignoreOverdueNotices,
            @JacksonXmlProperty(localName = "IGNORE_BLOCKED_TRANSACTIONS") boolean ignoreBlockedTransactions,
            @JacksonXmlProperty(localName = "IGNORE_PENDING_ORDER") boolean ignorePendingOrder,
            @JacksonXmlProperty(localName = "IGNORE_EXCEEDED_LOAN_LIMIT") boolean ignoreExceededLoanLimit,
            @JacksonXmlProperty(localName = "IGNORE_EXCEEDED_LOAN_LIMIT_IN_CATEGORY") boolean ignoreExceededLoanLimitInCategory,
            @JacksonXmlProperty(localName = "IGNORE_READER_HAS_TITLE_CURRENTLY_LOANED") boolean ignoreReaderHasTitleCurrentlyLoaned,
            @JacksonXmlProperty(localName = "IGNORE_READER_HAS_RESERVATION_ON_ANOTHER_ITEM") boolean ignoreReaderHasReservationOnAnotherItem,
            @JacksonXmlProperty(localName = "IGNORE_ITEM_HAS_UNSENT_HOLD") boolean ignoreItemHasUnsentHold,
            @JacksonXmlProperty(localName = "IGNORE_DOCUMENT_HAS_REVERSE_CATALOGING") boolean ignoreDocumentHasReverseCataloging
    ) {}

    /**
     * Body of the external call with root element extern_vypuc; lendExternal fills it from the
     * external record id, the lender id and the context id.
     */
    @JacksonXmlRootElement(localName = "extern_vypuc")
    public record ExternalLendingAppserverRequest(
            @JacksonXmlProperty(localName = "ID_EXTERNI_ZDROJE") @NonNull Integer externalLoanRecordId,
            @JacksonXmlProperty(localName = "ID_CTEN") @NonNull Integer lenderId,
            @JacksonXmlProperty(localName = "PUJCOVNA") @NonNull Integer departmentId
    ) {}
}
