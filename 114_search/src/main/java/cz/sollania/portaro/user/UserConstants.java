package cz.sollania.portaro.user;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;

import java.util.List;
import java.util.UUID;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Konstanty uzivatelu.
 */
public class UserConstants {

    public static class SearchParams implements SearchParamsConstants {

        /**
         * Uzivatele podle id svych zaznamu (autorit).
         */
        public static final JavatypedDatatypedProperty<List<UUID>> RECORD_ID = PropertyFactory.<List<UUID>>ofSearchProperty(
                "recordId",
                Texts.ofNative("Záznam"),
                Datatype.listOf(CoreConstants.Datatype.UUID),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(UUID.class))
        );
    }
}
