/*
 * Holds stats-specific search property constants. The nested class inherits the shared
 * search-param constants and adds a time-granularity property.
 */
package cz.sollania.portaro.stats;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.TimeGranularity;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.search.SearchParamsConstants;

import org.springframework.core.convert.TypeDescriptor;

public class StatsConstants {
    public static class SearchParams implements SearchParamsConstants {
        /**
         * The raw cast is checked at runtime only against the raw class, so a mismatched factory
         * result fails with ClassCastException when the class is first initialized.
         */
        public static final JavatypedDatatypedProperty<TimeGranularity> TIME_GRANULARITY =
                (JavatypedDatatypedProperty) PropertyFactory.ofSearchProperty("timeGranularity", Texts.ofNative("Časová granularita"), CoreConstants.Datatype.TIME_GRANULARITY, TypeDescriptor.valueOf(TimeGranularity.class));
    }
}
