/*
 * Runtime error for a failed merge of one source into one target. It keeps both records so that
 * getText can build a localized message from their own texts, with the source first and the target
 * second.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;

import org.springframework.core.NestedRuntimeException;

/**
 * Exception thrown when detail of records cannot be merged
 */
public class RecordMergeException extends NestedRuntimeException implements UserFriendlyException {

    @NonNull
    private final Record target;

    @NonNull
    private final Record source;

    /**
     * Wraps an underlying throwable as the cause; the technical message names the source before
     * the target.
     */
    public RecordMergeException(@NonNull Record target, @NonNull Record source, @NonNull Throwable cause) {
        super("Problem while merging detail of record %s to %s".formatted(source, target), cause);
        this.target = target;
        this.source = source;
    }

    /**
     * Used when there is no throwable: the reason string is appended to the message and no cause
     * is set.
     */
    public RecordMergeException(@NonNull Record target, @NonNull Record source, @NonNull String cause) {
        super("Problem while merging detail of record %s to %s: %s".formatted(source, target, cause));
        this.target = target;
        this.source = source;
    }

    @Override
    public Text getText() {
        return Texts.ofMessageCodedWithLocalizedArgs("record.merge.ErrorWhileMergingDetailOfXToY", source.getText(), target.getText());
    }
}
