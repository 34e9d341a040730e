/*
 * Wraps a failure during a detail merge together with both records, giving a log message built
 * from their string forms and a localized user message built from their texts.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;

import org.springframework.core.NestedRuntimeException;

public class RecordMergeException extends NestedRuntimeException implements UserFriendlyException {

	@NonNull
	private final Record target;

	@NonNull
	private final Record source;

	public RecordMergeException(
			@NonNull Record target,
			@NonNull Record source,
			@NonNull Throwable cause
	) {
		super("Problem while merging detail of record %s to %s".formatted(source, target), cause);
		this.target = target;
		this.source = source;
	}

	@Override
	public Text getText() {
		// The source text fills the first argument and the target text the second, matching the
		// X-to-Y message code.
		return Texts.ofMessageCodedWithLocalizedArgs("record.merge.ErrorWhileMergingDetailOfXToY", source.getText(), target.getText());
	}
}
