/*
 * Holds shared definitions for loans as static constants: search parameters with their labels,
 * datatypes and Java target types, a built-in search field, loan-specific datatypes and the
 * confirmation print template. The nested Datatype class shadows the imported package's Datatype,
 * which is why the package type is written with its full name here.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;
import cz.sollania.portaro.search.field.BasicSearchField;
import cz.sollania.portaro.template.BasicTemplateDescriptor;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Konstanty vypujcek.
 */
public class LoanConstants {

    /**
     * Each parameter pairs a name, a label, a datatype and a Spring TypeDescriptor, which tells
     * conversion what Java type the value must become, for example a List of LoanState rather than
     * the raw text list.
     */
    public static class SearchParams implements SearchParamsConstants {

        /**
         * Stavy vypujcek (nazvy konstant LoanState).
         */
        public static final JavatypedDatatypedProperty<List<LoanState>> LOAN_STATE = PropertyFactory.<List<LoanState>>ofSearchProperty(
                "loanState",
                Texts.ofMessageCoded("loan.LoanState"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.TEXT),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(LoanState.class))
        );

        /**
         * Ctenari, jejichz vypujcky se hledaji.
         */
        public static final JavatypedDatatypedProperty<List<BasicUser>> LENDER = PropertyFactory.<List<BasicUser>>ofSearchProperty(
                "lender",
                Texts.ofMessageCoded("loan.Lender"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.USER),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(BasicUser.class))
        );

        /**
         * Id exemplaru.
         */
        public static final JavatypedDatatypedProperty<List<Integer>> EXEMPLAR = PropertyFactory.<List<Integer>>ofSearchProperty(
                "exemplar",
                Texts.ofMessageCoded("exemplar.Exemplar"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.NUMBER),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Integer.class))
        );

        /**
         * Dotaz na exemplar (carovy kod, signatura...).
         */
        public static final JavatypedDatatypedProperty<String> EXEMPLAR_Q = PropertyFactory.<String>ofSearchProperty(
                "exemplarQ",
                Texts.ofMessageCoded("exemplar.Exemplar"),
                CoreConstants.Datatype.TEXT,
                TypeDescriptor.valueOf(String.class)
        );

        /**
         * Unlike most parameters here, this one and the shipment item parameter use a fixed native
         * label instead of a message code. The values are converted to a list of integer ids.
         */
        public static final JavatypedDatatypedProperty<List<Integer>> LOAN_REQUEST_ID = PropertyFactory.<List<Integer>>ofSearchProperty(
                "loanRequestId",
                Texts.ofNative("Požadavek na výpůjčku"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.NUMBER),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Integer.class))
        );

        /**
         * Values are converted to a list of UUIDs.
         */
        public static final JavatypedDatatypedProperty<List<UUID>> SHIPMENT_ITEM = PropertyFactory.<List<UUID>>ofSearchProperty(
                "shipmentItem",
                Texts.ofNative("Položka zásilky"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.UUID),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(UUID.class))
        );

        /**
         * The datatype is DATE, but the value is converted to an Instant, a point in time. The
         * same holds for the upper bound below.
         */
        public static final JavatypedDatatypedProperty<Instant> LEND_FROM_DATE = PropertyFactory.<Instant>ofSearchProperty(
                "lendFromDate",
                Texts.ofMessageCoded("commons.DateFrom"),
                CoreConstants.Datatype.DATE,
                TypeDescriptor.valueOf(Instant.class)
        );

        public static final JavatypedDatatypedProperty<Instant> LEND_TO_DATE = PropertyFactory.<Instant>ofSearchProperty(
                "lendToDate",
                Texts.ofMessageCoded("commons.DateTo"),
                CoreConstants.Datatype.DATE,
                TypeDescriptor.valueOf(Instant.class)
        );

        /**
         * Vcetne vypujcek, ktere se nezasilaji.
         */
        public static final JavatypedDatatypedProperty<Boolean> INCLUDE_NOT_SHIPPING = PropertyFactory.<Boolean>ofSearchProperty(
                "includeNotShipping",
                Texts.ofNative("Včetně nezasílaných"),
                CoreConstants.Datatype.BOOLEAN,
                TypeDescriptor.valueOf(Boolean.class)
        );

        /**
         * Vcetne vypujcek bez upominky (false = jen upominane).
         */
        public static final JavatypedDatatypedProperty<Boolean> INCLUDE_NOT_REMINDED = PropertyFactory.<Boolean>ofSearchProperty(
                "includeNotReminded",
                Texts.ofNative("Včetně neupomínaných"),
                CoreConstants.Datatype.BOOLEAN,
                TypeDescriptor.valueOf(Boolean.class)
        );
    }

    /**
     * RECORD_LOAN_SOURCE uses this class's own EXTERNAL_LOAN_SERVICE datatype, not one from the
     * datatype package.
     */
    public static class SearchFields {

        /**
         * Zdroj vypujcky zaznamu (externi sluzba).
         */
        public static final BasicSearchField RECORD_LOAN_SOURCE = BasicSearchField.createBuiltIn("recordLoanSource", Datatype.EXTERNAL_LOAN_SERVICE);
    }

    public static class Datatype {

        /**
         * Scalar bound to the LoanCategory type with String ids, matching the String key of the
         * loan category loader.
         */
        public static final ScalarDatatype LOAN_CATEGORY = cz.sollania.portaro.datatype.Datatype.scalar("LOAN_CATEGORY", LoanCategory.class, String.class);
        /**
         * Created from a name alone, with no Java type attached.
         */
        public static final ScalarDatatype EXTERNAL_LOAN_SERVICE = cz.sollania.portaro.datatype.Datatype.scalar("EXTERNAL_LOAN_SERVICE");
    }

    public static class Template {
        /**
         * Descriptor of the loan confirmation print template, built from the three parts as given.
         */
        public static final TemplateDescriptor TEMPLATE_LOAN_CONFIRMATION_PRINT = new BasicTemplateDescriptor("html", "loan-confirmation-print", "vtl");
    }
}
