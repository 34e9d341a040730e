/*
 * Returns the raw value of the first field that record.getDetail() yields for the
 * CCNB_FIELD_NUMBER criteria, or an empty Optional when none matches; it reads any RichRecord, not
 * only documents.
 */
package cz.sollania.portaro.record.extract;

import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;

import java.util.Optional;

import lombok.NoArgsConstructor;
import lombok.val;

@NoArgsConstructor
public class RecordCcnbExtractor implements RecordValueExctractor {

	public static final String CCNB_FIELD_NUMBER = "15";

	@Override
	public Optional<String> extractValue(final RichRecord record) {

		val detail = record.getDetail();
		val isbn = detail.getFirstField(By.code(CCNB_FIELD_NUMBER)
				,By.notEmpty().and(By.code("a")))
			.map(Field::getRaw);

		return isbn;
	}
}
