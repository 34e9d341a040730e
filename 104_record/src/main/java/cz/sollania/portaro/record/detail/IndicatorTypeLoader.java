/*
 * Supplies the indicator type for the first and second indicator position of a top-level field
 * type.
 */
package cz.sollania.portaro.record.detail;

import java.util.List;

public interface IndicatorTypeLoader {

    /**
     * Test helper: each call builds a new type with no indicators, so getDefault on it returns the
     * blank default indicator.
     */
    static IndicatorTypeLoader testingReturningOnlyEmpty() {
        return new IndicatorTypeLoader() {
            @Override
            public IndicatorType getInd1Type(FieldTypeId topfieldTypeId) {
                return new IndicatorTypeImpl(topfieldTypeId, 1, List.of());
            }

            @Override
            public IndicatorType getInd2Type(FieldTypeId topfieldTypeId) {
                return new IndicatorTypeImpl(topfieldTypeId, 2, List.of());
            }
        };
    }


    IndicatorType getInd1Type(FieldTypeId topfieldTypeId);
    
    IndicatorType getInd2Type(FieldTypeId topfieldTypeId);

}
