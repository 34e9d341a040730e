package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.exception.AdditionalFieldsException;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * Exception thrown when the source record is being merged in context of target fond, but target fond doesn't define source record fields' field types
 */
public class SourceFieldsNotInTargetFondRecordMergeException extends RuntimeException implements SeveritedException, AdditionalFieldsException {

    /**
     * Field types defined in source record and not defined in target fond
     */
    @NonNull
    private final List<EditableFieldType<?>> srcFields;

    /**
     * Target record fond
     */
    @NonNull
    private final Fond targetFond;

    /**
     * srcFields is kept as given and is also printed into the message, so an empty list still
     * produces an exception with "[]".
     */
    public SourceFieldsNotInTargetFondRecordMergeException(@NonNull List<EditableFieldType<?>> srcFields, @NonNull Fond targetFond) {
        super("Source field types %s are not defined in target fond %s".formatted(srcFields, targetFond));
        this.srcFields = srcFields;
        this.targetFond = targetFond;
    }

    @Override
    public int getSeverity() {
        return 2;
    }

    /**
     * The continuation names the request property "ignoreTargetFondMissingFieldDefinition". That
     * string must match the RecordMergeRequest component, or the confirmed retry will not set the
     * flag.
     */
    @Override
    public Map<String, Object> getAdditionalFields() {
        return Map.of("continuation", new SourceFieldNotInTargetFondIgnoringExceptionContinuation(
            Texts.ofNative("Pole zdrojového záznamu nejsou definovaná v cílovém fondu %s. Chcete pokračovat bez přenesení těchto polí? %s".formatted(targetFond, srcFields)), "ignoreTargetFondMissingFieldDefinition"
        ));
    }
}
