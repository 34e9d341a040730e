/*
 * Wraps another loader and turns its not-found failures into empty indicator types, so building a
 * field type can go on when a field has no indicator definitions.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.ArrayList;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.dao.EmptyResultDataAccessException;

@RequiredArgsConstructor
public class IndicatorTypeLoaderWithDefaultIfNotFound implements IndicatorTypeLoader {

    @NonNull
    private final IndicatorTypeLoader delegate;

    @Override
    public IndicatorType getInd1Type(FieldTypeId topfieldTypeId) {
        try {
            return delegate.getInd1Type(topfieldTypeId);
        } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            // Only EmptyResultDataAccessException and ItemNotFoundException are caught; other
            // exceptions propagate. The empty list makes getDefault return the blank indicator
            // whose value is a space.
            return new IndicatorTypeImpl(topfieldTypeId, 1, new ArrayList<>());
        }
    }

    @Override
    public IndicatorType getInd2Type(FieldTypeId topfieldTypeId) {
        try {
            return delegate.getInd2Type(topfieldTypeId);
        } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            return new IndicatorTypeImpl(topfieldTypeId, 2, new ArrayList<>());
        }
    }

}
