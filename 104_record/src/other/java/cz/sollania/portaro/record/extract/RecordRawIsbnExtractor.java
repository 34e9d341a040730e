/*
 * Applies the same checks as RecordTrimmedIsbnExtractor, so a non-RichDocument or a missing or
 * invalid ISBN gives an empty Optional, but it returns the ISBN's getValue() instead of
 * getTrimmedValue().
 */
package cz.sollania.portaro.record.extract;

import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.document.RichDocument;

import java.util.Optional;

import lombok.NoArgsConstructor;
import lombok.val;

@NoArgsConstructor
public class RecordRawIsbnExtractor implements RecordValueExctractor {

	@Override
	public Optional<String> extractValue(final RichRecord record) {

		if (! (record instanceof RichDocument)) {
			return Optional.empty();
		}

		val document = (RichDocument)record;
		val isbn = document.getIsbn();

		if (isbn == null || ! isbn.isValid()) {
			return Optional.empty();
		}

		return Optional.of(isbn.getValue());
	}
}
