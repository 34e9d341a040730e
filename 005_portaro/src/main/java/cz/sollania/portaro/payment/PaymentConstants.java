/*
 * Holds the search properties used to filter payments, transactions and balances, plus the
 * descriptor of the receipt mail template. Each property is built by
 * PropertyFactory.ofSearchProperty from a parameter name, a label text, a datatype for the value
 * and the Java type descriptor the value converts to. List-valued properties pair Datatype.listOf
 * with a List collection descriptor, while single values pair a plain datatype with
 * TypeDescriptor.valueOf. Labels come either from message codes or from native text.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;
import cz.sollania.portaro.template.BasicTemplateDescriptor;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.List;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Konstanty plateb.
 */
public class PaymentConstants {

    /**
     * Each constant is static and final, so it is built once when the class loads and is shared by
     * every search that refers to it.
     */
    public static class SearchParams implements SearchParamsConstants {

        /**
         * Vlastnici (ctenari), jejichz transakce/bilance se hledaji.
         */
        public static final JavatypedDatatypedProperty<List<BasicUser>> OWNER = PropertyFactory.<List<BasicUser>>ofSearchProperty(
                "owner",
                Texts.ofMessageCoded("payment.Owner"),
                Datatype.listOf(CoreConstants.Datatype.USER),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(BasicUser.class))
        );

        /**
         * Oddeleni, na kterych transakce/bilance vznikly.
         */
        public static final JavatypedDatatypedProperty<List<Department>> TARGET_DEPARTMENT = PropertyFactory.<List<Department>>ofSearchProperty(
                "targetDepartment",
                Texts.ofMessageCoded("commons.Budovy"),
                Datatype.listOf(CoreConstants.Datatype.DEPARTMENT),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Department.class))
        );

        /**
         * Typy castek (poplatku).
         */
        public static final JavatypedDatatypedProperty<List<AmountType>> AMOUNT_TYPE = PropertyFactory.<List<AmountType>>ofSearchProperty(
                "amountType",
                Texts.ofMessageCoded("payment.AmountType"),
                Datatype.listOf(CoreConstants.Datatype.NUMBER),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(AmountType.class))
        );

        /**
         * Inclusive lower bound on the creation date; the Java type is Instant while the datatype
         * is DATE.
         */
        public static final JavatypedDatatypedProperty<Instant> INCLUSIVE_FROM_CREATION_DATE = PropertyFactory.<Instant>ofSearchProperty(
                "inclusiveFromCreationDate",
                Texts.ofMessageCoded("commons.DateFrom"),
                CoreConstants.Datatype.DATE,
                TypeDescriptor.valueOf(Instant.class)
        );

        /**
         * Exclusive upper bound on the creation date, so together with the lower bound it forms a
         * half-open interval: from day D to day D+1 covers exactly day D.
         */
        public static final JavatypedDatatypedProperty<Instant> EXCLUSIVE_TO_CREATION_DATE = PropertyFactory.<Instant>ofSearchProperty(
                "exclusiveToCreationDate",
                Texts.ofMessageCoded("commons.DateTo"),
                CoreConstants.Datatype.DATE,
                TypeDescriptor.valueOf(Instant.class)
        );

        /**
         * The same creation-date filter expressed as one DatetimeRange value, labelled with native
         * text rather than a message code.
         */
        public static final JavatypedDatatypedProperty<DatetimeRange> CREATION_DATE = PropertyFactory.<DatetimeRange>ofSearchProperty(
                "creationDate",
                Texts.ofNative("Datum vytvoření"),
                CoreConstants.Datatype.DATETIME_RANGE,
                TypeDescriptor.valueOf(DatetimeRange.class)
        );

        /**
         * Inclusive lower bound on the pay date, again an Instant with the DATE datatype and a
         * native label.
         */
        public static final JavatypedDatatypedProperty<Instant> INCLUSIVE_FROM_PAY_DATE = PropertyFactory.<Instant>ofSearchProperty(
                "inclusiveFromPayDate",
                Texts.ofNative("Zaplaceno od"),
                CoreConstants.Datatype.DATE,
                TypeDescriptor.valueOf(Instant.class)
        );

        /**
         * Exclusive upper bound on the pay date, mirroring the creation-date pair, so adjacent
         * ranges do not overlap.
         */
        public static final JavatypedDatatypedProperty<Instant> EXCLUSIVE_TO_PAY_DATE = PropertyFactory.<Instant>ofSearchProperty(
                "exclusiveToPayDate",
                Texts.ofNative("Zaplaceno do"),
                CoreConstants.Datatype.DATE,
                TypeDescriptor.valueOf(Instant.class)
        );

        /**
         * The pay-date filter as one DatetimeRange value, the counterpart of the creation-date
         * range.
         */
        public static final JavatypedDatatypedProperty<DatetimeRange> PAY_DATE = PropertyFactory.<DatetimeRange>ofSearchProperty(
                "payDate",
                Texts.ofNative("Datum zaplacení"),
                CoreConstants.Datatype.DATETIME_RANGE,
                TypeDescriptor.valueOf(DatetimeRange.class)
        );

        /**
         * Stav platby (nazev konstanty PaymentState).
         */
        public static final JavatypedDatatypedProperty<PaymentState> PAYMENT_STATE = PropertyFactory.<PaymentState>ofSearchProperty(
                "paymentState",
                Texts.ofNative("Stav platby"),
                CoreConstants.Datatype.TEXT,
                TypeDescriptor.valueOf(PaymentState.class)
        );

        /**
         * Zpusoby placeni (id PaymentProvider).
         */
        public static final JavatypedDatatypedProperty<List<PaymentProvider>> PROVIDER = PropertyFactory.<List<PaymentProvider>>ofSearchProperty(
                "provider",
                Texts.ofMessageCoded("payment.Provider"),
                Datatype.listOf(CoreConstants.Datatype.TEXT),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(PaymentProvider.class))
        );

        /**
         * Id transakce.
         */
        public static final JavatypedDatatypedProperty<Integer> TRANSACTION_ID = PropertyFactory.<Integer>ofSearchProperty(
                "transactionId",
                Texts.ofMessageCoded("payment.TransactionId"),
                CoreConstants.Datatype.NUMBER,
                TypeDescriptor.valueOf(Integer.class)
        );
    }

    /**
     * Descriptors of the templates this package renders.
     */
    public static class Template {
        /**
         * Descriptor of the payment receipt mail template; the three strings are passed to
         * BasicTemplateDescriptor as they stand.
         */
        public static final TemplateDescriptor TEMPLATE_PAYMENT_RECEIPT_MAIL = new BasicTemplateDescriptor("html", "payment-receipt-mail", "vtl");
    }
}
