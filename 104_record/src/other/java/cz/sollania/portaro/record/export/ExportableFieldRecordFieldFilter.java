/*
 * Keeps only fields whose type's export setting reports enabled, so it can serve as a stream
 * filter.
 */
package cz.sollania.portaro.record.export;

import cz.sollania.portaro.record.detail.Field;

import java.util.function.Predicate;

public class ExportableFieldRecordFieldFilter implements Predicate<Field<?, ?>> {

	@Override
	public boolean test(Field f) {
		return f.getType().getExportSetting()
				.isEnabled();
	}
}
