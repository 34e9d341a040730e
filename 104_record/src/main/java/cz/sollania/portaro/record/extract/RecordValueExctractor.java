/*
 * Contract for pulling one optional string value out of a RichRecord.
 */
package cz.sollania.portaro.record.extract;

import cz.sollania.portaro.record.RichRecord;

import java.util.Optional;

public interface RecordValueExctractor {

	public Optional<String> extractValue(final RichRecord record);
}
