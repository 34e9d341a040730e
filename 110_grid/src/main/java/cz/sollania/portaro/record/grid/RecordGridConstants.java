/*
 * Holds grid-specific constants. At present these are only the search parameters the grid adds.
 */
package cz.sollania.portaro.record.grid;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;

import java.util.UUID;

import org.springframework.core.convert.TypeDescriptor;

public class RecordGridConstants {

    /**
     * Extends the common search parameter constants with the grid's own parameter.
     */
    public static class SearchParams implements SearchParamsConstants {
        /**
         * Id zaznamu nadrazeneho radku; radky tabulky pod nim.
         */
        public static final JavatypedDatatypedProperty<UUID> PARENT_ROW_ID = PropertyFactory.ofSearchProperty("parentRowId", Texts.ofNative("Parent row"), CoreConstants.Datatype.UUID, TypeDescriptor.valueOf(UUID.class));
    }

}
