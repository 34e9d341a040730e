/*
 * Checks a request so that a volume may be given only when its document supports volumes.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VolumableDocumentExemplarRequestValidator implements ConstraintValidator<VolumableDocumentExemplarRequest, ExemplarRequest> {

	@Override
	public boolean isValid(final ExemplarRequest exemplarRequest, final ConstraintValidatorContext constraintValidatorContext) {
		// A null request counts as valid, so null handling is left to other constraints.
		if (exemplarRequest == null) {
			return true;
		}

		// For example, a non-volumeable document with a volume set fails, but the same document
		// with no volume passes.
		return exemplarRequest.document().isVolumeable() || exemplarRequest.volume() == null;
	}
}
