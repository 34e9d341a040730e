/*
 * Contract for deriving a record's properties from its fond and field detail, without needing the
 * record itself.
 */
package cz.sollania.portaro.record.prop;

import cz.sollania.portaro.prop.ObjectProperties;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.fond.Fond;

import lombok.NonNull;

public interface DetailRecordPropertiesGenerator {

    @NonNull
    ObjectProperties generate(@NonNull Fond fond, @NonNull FieldContainer recordDetail);

}
