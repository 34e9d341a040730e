package cz.sollania.portaro.user;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.util.List;
import java.util.UUID;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Konstanty uzivatelu.
 */
public class UserConstants {

    public static class Datatype {
        /**
         * Ctenarska kategorie (def_ctenkat), hodnotou je jeji id.
         */
        public static final ScalarDatatype READER_CATEGORY = cz.sollania.portaro.datatype.Datatype.scalar("CTENKAT");
    }

    public static class SearchParams implements SearchParamsConstants {

        /**
         * Uzivatele podle id svych zaznamu (autorit).
         */
        public static final JavatypedDatatypedProperty<List<UUID>> RECORD_ID = PropertyFactory.<List<UUID>>ofSearchProperty(
                "recordId",
                Texts.ofNative("Záznam"),
                cz.sollania.portaro.datatype.Datatype.listOf(CoreConstants.Datatype.UUID),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(UUID.class))
        );

        /**
         * Ctenari podle ctenarske kategorie.
         */
        public static final JavatypedDatatypedProperty<List<ReaderCategory>> READER_CATEGORY = PropertyFactory.<List<ReaderCategory>>ofSearchProperty(
                "readerCategory",
                Texts.ofMessageCoded("user.ReaderCategory"),
                cz.sollania.portaro.datatype.Datatype.listOf(Datatype.READER_CATEGORY),
                TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(ReaderCategory.class))
        );
    }
}
