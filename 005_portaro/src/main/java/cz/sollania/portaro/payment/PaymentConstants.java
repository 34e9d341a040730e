package cz.sollania.portaro.payment;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Konstanty plateb.
 */
public class PaymentConstants {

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
         * Typy castek (poplatku).
         */
        public static final JavatypedDatatypedProperty<List<AmountType>> AMOUNT_TYPE = PropertyFactory.<List<AmountType>>ofSearchProperty(
                "amountType",
                Texts.ofMessageCoded("payment.AmountType"),
                Datatype.listOf(CoreConstants.Datatype.NUMBER),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(AmountType.class))
        );
    }
}
