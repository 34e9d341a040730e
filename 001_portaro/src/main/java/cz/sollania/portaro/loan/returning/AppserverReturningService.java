/*
 * Returns a loan through the appserver: the command's fields are posted as XML to /vraceni and the
 * response root element is read back. After the call returns, the loan's exemplar is dropped from
 * the availability cache. Only after that is the response parsed into a waiting loan, loaded by
 * id, and a penalty priced in the default currency. Because eviction comes before parsing, a
 * malformed response value still leaves the cache cleared. The result pairs the command's own loan
 * with those two optional values.
 */
package cz.sollania.portaro.loan.returning;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanId;

import java.math.BigDecimal;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jdom2.Element;

/**
 * Vraceni appserverem (volani {@code /vraceni}); odpoved
 * {@code <vraceni><ID_VYPUC_CEKAJICI>123</ID_VYPUC_CEKAJICI><POKUTA>10.00</POKUTA></vraceni>} (oba
 * prvky nepovinne). Po vraceni se z cache dostupnosti vyhodi exemplar.
 */
@RequiredArgsConstructor
public class AppserverReturningService implements ReturningService {

    /**
     * Appserver endpoint for returns.
     */
    public static final String PATH = "/vraceni";

    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final MappingAppserverService mappingAppserver;
    /**
     * Drops the returned exemplar from the cache so its availability is not served from stale
     * data.
     */
    @NonNull private final CacheDeleter<Exemplar> circulatingAffectedExemplarCacheDeleter;
    /**
     * Loads the waiting loan whose id the appserver reports.
     */
    @NonNull private final IdAndIdsLoadable<Loan, LoanId> loanLoader;
    /**
     * Supplies the currency of the penalty, since the response carries only the amount.
     */
    @NonNull private final Provider<@NonNull Currency> defaultCurrencyProvider;

    @Override
    public @NonNull ReturningResult returnLoan(@NonNull LoanReturnCommand command) {
        // Maps the command one to one. The loan goes by its realization id, the department is the
        // one where the return happens (not ctx), and the operator is the active user of the
        // current authentication.
        var body = new LoanReturnAppserverRequest(command.loan().getLoanRealizationId(), command.department().getId(),
                command.currentAuth().getActiveUser().getId(), command.quantity(),
                command.ignoreSpecialInformationOnLocation(), command.ignoreReturnOnDifferentDepartment(), command.ignoreDocumentIsFromDifferentLocation(),
                command.ignoreSpecialInformationOnCategory(), command.ignoreReturningMoreItemsThenIsRented(), command.ignoreReturningMVS(),
                command.ignoreDocumentHasReverseCataloging(), command.ignoreSpecialInformationOnStatus(), command.ignoreDocumentHasAttachment(),
                command.ignoreSpecialInformationOnHelperField(), command.ignoreLoanHasNote(), command.ignorePenaltyGeneration());
        // The handler keeps only the root element of the response document.
        Element root = mappingAppserver.call(XmlAppserverRequest.byPost(PATH, body, xmlMapper), xml -> xml.getRootElement());

        // Loans without an exemplar skip cache eviction.
        if (command.loan().getExemplar() != null) {
            circulatingAffectedExemplarCacheDeleter.deleteFromCache(command.loan().getExemplar());
        }

        // getChildTextTrim returns null when the element is absent. Null and empty text both mean
        // there is no waiting loan.
        String waitingLoanId = root.getChildTextTrim("ID_VYPUC_CEKAJICI");
        Loan waitingLoan = waitingLoanId == null || waitingLoanId.isEmpty() ? null : loanLoader.getById(LoanId.fromString(waitingLoanId));
        String penalty = root.getChildTextTrim("POKUTA");
        // A comma decimal separator is turned into a dot, e.g. "10,50" becomes 10.50. Text that is
        // not a number throws NumberFormatException from BigDecimal after the return has already
        // been done.
        Price penaltyPrice = penalty == null || penalty.isEmpty() ? null : new Price(new BigDecimal(penalty.replace(',', '.')), defaultCurrencyProvider.get());
        // Returns the loan object from the command as it was passed in, not a reloaded one.
        return new ReturningResult(command.loan(), waitingLoan, penaltyPrice);
    }

    /**
     * XML body for /vraceni. Every IGNORE_* flag is a primitive boolean, so each is always sent,
     * false when not confirmed.
     */
    @JacksonXmlRootElement(localName = "vraceni")
    public record LoanReturnAppserverRequest(
            @JacksonXmlProperty(localName = "ID_VYPUC") @NonNull Integer loanRealizationId,
            @JacksonXmlProperty(localName = "PUJCOVNA") @NonNull Integer departmentId,
            @JacksonXmlProperty(localName = "ID_UZIV") @NonNull Integer operatorId,
            @JacksonXmlProperty(localName = "POCET") @NonNull Integer quantity,
            @JacksonXmlProperty(localName = "IGNORE_SPECIAL_INFORMATION_ON_LOCATION") boolean ignoreSpecialInformationOnLocation,
            @JacksonXmlProperty(localName = "IGNORE_RETURN_ON_DIFFERENT_DEPARTMENT") boolean ignoreReturnOnDifferentDepartment,
            @JacksonXmlProperty(localName = "IGNORE_DOCUMENT_IS_FROM_DIFFERENT_LOCATION") boolean ignoreDocumentIsFromDifferentLocation,
            @JacksonXmlProperty(localName = "IGNORE_SPECIAL_INFORMATION_ON_CATEGORY") boolean ignoreSpecialInformationOnCategory,
            @JacksonXmlProperty(localName = "IGNORE_RETURNING_MORE_ITEMS_THEN_IS_RENTED") boolean ignoreReturningMoreItemsThenIsRented,
            @JacksonXmlProperty(localName = "IGNORE_RETURNING_MVS") boolean ignoreReturningMVS,
            @JacksonXmlProperty(localName = "IGNORE_DOCUMENT_HAS_REVERSE_CATALOGING") boolean ignoreDocumentHasReverseCataloging,
            @JacksonXmlProperty(localName = "IGNORE_SPECIAL_INFORMATION_ON_STATUS") boolean ignoreSpecialInformationOnStatus,
            @JacksonXmlProperty(localName = "IGNORE_DOCUMENT_HAS_ATTACHMENT") boolean ignoreDocumentHasAttachment,
            @JacksonXmlProperty(localName = "IGNORE_SPECIAL_INFORMATION_ON_HELPER_FIELD") boolean ignoreSpecialInformationOnHelperField,
            @JacksonXmlProperty(localName = "IGNORE_LOAN_HAS_NOTE") boolean ignoreLoanHasNote,
            @JacksonXmlProperty(localName = "IGNORE_PENALTY_GENERATION") boolean ignorePenaltyGeneration
    ) {}
}
