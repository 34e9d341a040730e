/*
 * Reports a subfield type missing from a FieldTypeListable. The message names the parent's simple
 * class name, the parent's toString and the ids that are available, and the same text is passed
 * twice, once plain and once wrapped by Texts.ofNative.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.Collection;

public class FieldTypeNotDefinedException extends ItemNotFoundException {
    /**
     * Used when the lookup was by full FieldTypeId, which is passed as the missing item's
     * identifier.
     */
    public FieldTypeNotDefinedException(FieldTypeListable<?> parent, FieldTypeId desiredFieldTypeId, Collection<FieldTypeId> availableSubfieldTypeIds) {
        super(
                FieldType.class.getSimpleName(),
                desiredFieldTypeId,
                ("Field type %s is not defined in %s %s, check FDEF/FDEFAUT. Available field types are %s".formatted(desiredFieldTypeId, parent.getClass().getSimpleName(), parent, availableSubfieldTypeIds)),
                Texts.ofNative("Field type %s is not defined in %s %s, check FDEF/FDEFAUT. Available field types are %s".formatted(desiredFieldTypeId, parent.getClass().getSimpleName(), parent, availableSubfieldTypeIds))
        );
    }
    /**
     * Used for lookups by bare code; no FieldTypeId exists, so a descriptive string such as "Field
     * type with code a" stands as the item identifier.
     */
    public FieldTypeNotDefinedException(FieldTypeListable<?> parent, String desiredSubfieldCode, Collection<FieldTypeId> availableSubfieldTypeIds) {
        super(
                FieldType.class.getSimpleName(),
                "Field type with code %s".formatted(desiredSubfieldCode),
                "Field type with code %s is not defined in %s %s, check FDEF/FDEFAUT. Available field types are %s".formatted(desiredSubfieldCode, parent.getClass().getSimpleName(), parent, availableSubfieldTypeIds),
                Texts.ofNative("Field type with code %s is not defined in %s %s, check FDEF/FDEFAUT. Available field types are %s".formatted(desiredSubfieldCode, parent.getClass().getSimpleName(), parent, availableSubfieldTypeIds))
        );
    }
}
