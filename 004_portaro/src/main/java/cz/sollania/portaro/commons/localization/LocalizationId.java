package cz.sollania.portaro.commons.localization;

import lombok.NonNull;

/**
 * Identifies a translation entry by message code plus context id. Equality compares both fields
 * with equals, which matches the record's generated hashCode for use as a map key.
 */
public record LocalizationId(@NonNull String code, @NonNull Object contextId) {
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass()) return false;
		LocalizationId localizationId = (LocalizationId) o;
		if (!code.equals(localizationId.code))
			return false;
		return contextId.equals(localizationId.contextId);
	}

	@NonNull
	public String getCode() {
		return code;
	}

	@NonNull
	public Object getContextId() {
		return contextId;
	}
}
