/*
 * Decorates an indicator type loader so that each indicator type it fetches is returned wrapped in
 * ViewableIndicatorType, which also exposes an editor.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.IndicatorType;
import cz.sollania.portaro.record.detail.IndicatorTypeLoader;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ViewableIndicatorTypeLoaderDelegating implements IndicatorTypeLoader {

	private final @NonNull IndicatorTypeLoader delegate;

	@Override
	public IndicatorType getInd1Type(FieldTypeId topfieldTypeId) {
		// A new wrapper is made on every call and nothing is cached.
		return new ViewableIndicatorType(delegate.getInd1Type(topfieldTypeId));
	}

	@Override
	public IndicatorType getInd2Type(FieldTypeId topfieldTypeId) {
		return new ViewableIndicatorType(delegate.getInd2Type(topfieldTypeId));
	}

}
