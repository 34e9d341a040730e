/*
 * Adapts a generic by-id loader to the indicator-loader interface by turning a field type and a
 * position into the indicator type id.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.io.Serializable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class LoaderDelegatingIndicatorTypeLoader implements IndicatorTypeLoader {

    @NonNull
    private final ByIdLoadable<IndicatorType, Serializable> indicatorTypeLoader;

    @Override
    public IndicatorType getInd1Type(FieldTypeId topfieldTypeId) {
        return getIndType(topfieldTypeId, 1);
    }

    @Override
    public IndicatorType getInd2Type(FieldTypeId topfieldTypeId) {
        return getIndType(topfieldTypeId, 2);
    }

    private IndicatorType getIndType(FieldTypeId topfieldTypeId, int indicatorNumber) {
        // Builds the same id that IndicatorTypeImpl gives itself (position 2 yields an id ending
        // in "_2"), so loaded types and locally built types agree.
        return indicatorTypeLoader.getById(IndicatorType.createId(topfieldTypeId, indicatorNumber));
    }

}
