/*
 * Picks the default value of an indicator field from the acceptable values of its indicator type,
 * looked up by field type id. An unknown field type gives empty. Otherwise the first value flagged
 * default wins, and without one the first listed value is used with a warning. An empty list gives
 * empty. The fond and department arguments are not used.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.Indicator;
import cz.sollania.portaro.record.detail.IndicatorType;
import cz.sollania.portaro.record.fond.Fond;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class IndicatorDefaultFieldValueResolver implements DefaultFieldValueResolver {

	@NonNull
	private final ByIdOptLoadable<IndicatorType, FieldTypeId> indicatorTypeLoader;

	@Override
	public Optional<@NotBlank String> findOn(@NonNull FieldTypeId fieldTypeId, @NonNull Fond fond, @NonNull Department ctx) {
		Optional<IndicatorType> indicatorType = indicatorTypeLoader.findById(fieldTypeId);
		if (indicatorType.isEmpty()) {
			return Optional.empty();
		}
		List<Indicator> indicators = indicatorType.get().getAcceptableValues();
		Optional<String> firstDefault = getFirstDefault(indicators);
		if (firstDefault.isPresent()) {
			return firstDefault;
		} else {
			Optional<String> first = getFirst(indicators);
			// Example: values [a, b] with neither flagged default returns a and logs the warning,
			// while an empty list logs null and returns empty.
			log.warn("There is no default {} indicator, using first of list '{}'", fieldTypeId, first.orElse(null));
			return first;
		}
	}

	@NonNull
	private Optional<String> getFirstDefault(@NonNull List<Indicator> indicators) {
		// findFirst keeps list order, so if several values are flagged default, the earliest one
		// is chosen.
		return indicators.stream().filter(Indicator::isDefault).map(Indicator::getId).findFirst();
	}

	@NonNull
	private Optional<String> getFirst(List<Indicator> indicators) {
		return indicators.stream().map(Indicator::getId).findFirst();
	}
}
