/*
 * Read-only view of one field of an edited record, with child fields nested recursively through
 * the fields list and a UUID id exposed through IdentifiedRecord. Only recordLink and value may be
 * null. Lombok rejects null in the other components, and idPath must also not be blank when bean
 * validation runs.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.record.LabeledRecordRef;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * <p>Zobrazitelné pole editovaného záznamu</p>
 */
public record ViewableEditedField(
        @NonNull UUID id,
        @NonNull String code,
        @NotBlank @NonNull String idPath,
        @NonNull String typeId,
        @NonNull Text fieldTypeText,
        @NonNull List<ViewableEditedField> fields,
        @NonNull Text text,
        @Nullable LabeledRecordRef recordLink,
        @Nullable Object value
) implements IdentifiedRecord<UUID> {

    public static final String ID_PATH_DELIMITER = "/";

}
