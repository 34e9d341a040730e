/*
 * Loader contract that maps field types to field settings for an effective fond, and fonds to
 * field settings for a field type.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Map;

import lombok.NonNull;

public interface FondedFieldSettingLoader {

    Map<FieldTypeId, FieldSettings> getFieldTypedByEffectiveFond(@NonNull Fond fond);
    Map<Fond, FieldSettings> getEffectiveFondedByFieldTypeId(@NonNull FieldTypeId fieldTypeId);
}
