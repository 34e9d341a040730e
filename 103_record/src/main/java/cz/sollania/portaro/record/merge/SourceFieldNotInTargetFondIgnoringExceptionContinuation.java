package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

/**
 * Continuation for ignoring {@link SourceFieldsNotInTargetFondRecordMergeException}
 */
public record SourceFieldNotInTargetFondIgnoringExceptionContinuation(@NonNull Text confirmationText,
                                                                      @NonNull String fieldToEnable) {
}
