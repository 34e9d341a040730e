package cz.sollania.portaro.loan;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Konstanty vypujcek.
 */
public class LoanConstants {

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
    }

    public static class Datatype {

        public static final ScalarDatatype LOAN_CATEGORY = cz.sollania.portaro.datatype.Datatype.scalar("LOAN_CATEGORY", LoanCategory.class, String.class);
        public static final ScalarDatatype EXTERNAL_LOAN_SERVICE = cz.sollania.portaro.datatype.Datatype.scalar("EXTERNAL_LOAN_SERVICE");
    }
}
