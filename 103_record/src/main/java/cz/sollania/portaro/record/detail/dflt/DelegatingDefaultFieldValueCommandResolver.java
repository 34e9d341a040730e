/*
 * Turns a configured default field value into a value command. The default string comes from
 * DefaultFieldValueResolver, and the generator then decides its form. A string the generator
 * recognises is generated, and any other string is wrapped literally as a StringValueCommand bound
 * to the same department and user. hasDefault only checks that a string exists, so it can be true
 * even when findOn later yields empty because generation returned nothing.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.StringValueCommand;
import cz.sollania.portaro.record.edit.DefaultFieldValueGenerator;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DelegatingDefaultFieldValueCommandResolver implements DefaultFieldValueCommandResolver {

	@NonNull
	private final DefaultFieldValueResolver defaultFieldValueResolver;

	@NonNull
	private final DefaultFieldValueGenerator defaultFieldValueGenerator;

	@Override
	public boolean hasDefault(@NonNull FieldTypeId fieldTypeId, @NonNull Fond fond, @NonNull Department ctx) {
		return defaultFieldValueResolver.findOn(fieldTypeId, fond, ctx).isPresent();
	}

	@Override
	public Optional<FieldValueCommand> findOn(@NonNull FieldTypeId fieldTypeId, @NonNull Fond fond, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
		var defaultValue = defaultFieldValueResolver.findOn(fieldTypeId, fond, ctx);
		// flatMap keeps an absent default absent, and a generated value that comes back empty also
		// makes the whole result empty.
		return defaultValue.flatMap((String dv) -> resolveDefaultValue(dv, ctx, currentAuth));
	}

	private Optional<? extends FieldValueCommand> resolveDefaultValue(String defaultValue, Department ctx, UserAuthentication currentAuth) {
		if (defaultFieldValueGenerator.isGenerated(defaultValue)) {
			return defaultFieldValueGenerator.generate(defaultValue, ctx, currentAuth);
		} else {
			// Only strings the generator does not recognise reach here, so a generated template is
			// never also stored as literal text.
			return Optional.of(new StringValueCommand(defaultValue, ctx, currentAuth));
		}
	}

}
