/*
 * Builds an NCIP user fiscal account from a group of payment transactions. The balance comes from
 * the group's sum, and each transaction adds one account detail: its creation date as the accrual
 * date, plus fiscal information with an action type and a transaction type, both chosen by the
 * category id of the transaction type. That information also carries a description localized for
 * the department and locale, and the transaction's own amount. All amounts are written in CZK as
 * whole hundredths.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.ncip.XmlUtil;
import cz.sollania.portaro.ncip.schema.AccountBalance;
import cz.sollania.portaro.ncip.schema.AccountDetails;
import cz.sollania.portaro.ncip.schema.Amount;
import cz.sollania.portaro.ncip.schema.FiscalTransactionInformation;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;
import cz.sollania.portaro.ncip.schema.UserFiscalAccount;
import cz.sollania.portaro.payment.Transaction;

import java.math.BigInteger;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TransactionToNcipAmountConverter {

    /**
     * This is the only currency ever written; sums are passed on as they are, with no conversion.
     */
    public static final String CURRENCY_CODE_CZK = "CZK";

    @NonNull
    private final Translator<Department> translator;

    public UserFiscalAccount convert(@NonNull AmountGroup<Transaction> transactionGroup, Department currentDepartment, Locale locale) {
        UserFiscalAccount userFiscalAccount = new UserFiscalAccount();

        AccountBalance ncipBalance = new AccountBalance();
        // The sum goes through double before rounding, so sums beyond double precision may not
        // come out exact.
        ncipBalance.setMonetaryValue(getMonetaryValue(transactionGroup.getSum().doubleValue()));
        ncipBalance.setCurrencyCode(getCurrencyCode());
        userFiscalAccount.setAccountBalance(ncipBalance);

        for (Transaction singleTransaction : transactionGroup.getTransactions()) {
            AccountDetails ncipTransaction = new AccountDetails();
            ncipTransaction.setAccrualDate(XmlUtil.toXmlGregorianCalendar(singleTransaction.getCreationDate()));
            ncipTransaction.setFiscalTransactionInformation(createFiscalTransactionInformation(singleTransaction, currentDepartment, locale));
            // Details are appended to the list the getter returns, in the group's iteration order.
            userFiscalAccount.getAccountDetails().add(ncipTransaction);
        }
        return userFiscalAccount;
    }

    private FiscalTransactionInformation createFiscalTransactionInformation(@NonNull Transaction transaction, @NonNull Department currentDepartment, @NonNull Locale locale) {
        FiscalTransactionInformation information = new FiscalTransactionInformation();

        information.setFiscalActionType(getFiscalActionType(transaction));
        information.setFiscalTransactionType(getFiscalTransactionType(transaction));
        // The description is the transaction type's text, localized for the given department and
        // locale.
        information.setFiscalTransactionDescription(transaction.getType().getText().localize(translator, currentDepartment, locale));
        information.setAmount(getAmount(transaction));
        return information;
    }

    private Amount getAmount(@NonNull Transaction transaction) {
        Amount amount = new Amount();
        amount.setCurrencyCode(getCurrencyCode());
        amount.setMonetaryValue(getMonetaryValue(transaction.getSum().doubleValue()));
        return amount;
    }

    private SchemeValuePair getFiscalTransactionType(@NonNull Transaction transaction) {
        SchemeValuePair fiscalTransactionType = new SchemeValuePair();
        fiscalTransactionType.setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/fiscaltransactiontype/fiscaltransactiontype.scm");
        fiscalTransactionType.setValue(TransactionToNcipAmountConverter.this.getFiscalTransactionTypeValue(transaction));
        return fiscalTransactionType;
    }

    private String getFiscalTransactionTypeValue(@NonNull Transaction transaction) {
        String s;
        // Category ids map as 4 to Fine, 9 to Interlibrary Loan Fee, 2 to Reservation Charge and 3
        // to Reminder Charge; any other id reports as Service Charge.
        switch (transaction.getType().getCategory().getId()) {
            case 4:
                s = "Fine";
                break;
            case 9:
                s = "Interlibrary Loan Fee";
                break;
            case 2:
                s = "Reservation Charge";
                break;
            case 3:
                s = "Reminder Charge";
                break;
            default:
                s = "Service Charge";
                break;
        }
        return s;
    }

    private SchemeValuePair getFiscalActionType(@NonNull Transaction transaction) {
        SchemeValuePair fiscalActionType = new SchemeValuePair();
        fiscalActionType.setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/fiscalactiontype/fiscalactiontype.scm");
        // Category 4 is the one mapped to "Fine" above, so fines get Penalty and every other
        // category gets Payment.
        if (transaction.getType().getCategory().getId() == 4) {
            fiscalActionType.setValue("Penalty");
        } else {
            fiscalActionType.setValue("Payment");
        }
        return fiscalActionType;
    }

    private BigInteger getMonetaryValue(double sumInCZK) {
        // Rounding is needed because the double product is rarely whole: 19.99 times 100 gives
        // 1998.9999999999998, which Math.round turns into 1999.
        return BigInteger.valueOf(Math.round(sumInCZK * 100)); //počet haléřů!
    }

    private SchemeValuePair getCurrencyCode() {
        // Only the value is set; the pair's scheme is left unset.
        SchemeValuePair ncipCurrencyCode = new SchemeValuePair();
        ncipCurrencyCode.setValue(CURRENCY_CODE_CZK);
        return ncipCurrencyCode;
    }
}
