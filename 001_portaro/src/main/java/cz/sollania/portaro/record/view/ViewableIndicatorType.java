/*
 * Wraps an indicator type for the record view, passing indicators, default and id through to the
 * wrapped instance and adding an editor built from the indicators.
 */
package cz.sollania.portaro.record.view;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.record.detail.Indicator;
import cz.sollania.portaro.record.detail.IndicatorType;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ViewableIndicatorType implements IndicatorType {

	private final @NonNull IndicatorType delegate;

	/**
	 * Kept out of JSON, so clients get the indicators through the editor instead.
	 */
	@JsonIgnore
	@Override
	public List<Indicator> getIndicators() {
		return delegate.getIndicators();
	}

	@JsonIgnore
	@Override
	public Indicator getDefault() {
		return delegate.getDefault();
	}

	@Override
	public Serializable getId() {
		return delegate.getId();
	}
	
	/**
	 * Built anew on each call, marked required, and shown even when only one indicator is offered.
	 */
	public SingleAcceptableValueEditor<Indicator> getEditor() {
		return SingleAcceptableValueEditor.<Indicator>getEmptyEditor(getIndicators())
				.withRequired(true)
				.withVisibleIfSingleValue(true);
	}

}
