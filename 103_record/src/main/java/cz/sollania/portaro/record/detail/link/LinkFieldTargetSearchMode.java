package cz.sollania.portaro.record.detail.link;

/**
 * Each mode except SELF_LINK and SELF_RECORD needs a field type id in LinkFieldSpec, enforced when
 * it is read.
 */
public enum LinkFieldTargetSearchMode {
    /**
     * Link field contains key, that is link.
     */
        SELF_LINK,
    /**
     * Link field is the first sibling of the source field with the refholder field type id.
     */
        REFHOLDER_FIELD_LINK,
    /**
     * Link field has specific field type id.
     */
        SPECIFIC_FIELD_LINK,
    /**
     * Field has specific field type id, its record origin is used.
     */
        SPECIFIC_FIELD_ORIGIN,
    /**
     * Both link and linked values are from same record.
     */
        SELF_RECORD,
    ;
}
