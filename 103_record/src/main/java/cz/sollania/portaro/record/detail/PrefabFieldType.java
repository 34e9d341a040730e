/*
 * Immutable description of a field type, identified and compared by its id alone: equals, hashCode
 * and toString all delegate to the id, so two instances with different settings but the same id
 * are equal. Lombok's @With yields modified copies component by component. The helper methods
 * derive hierarchy facts from the id and refholder grouping from the link definition.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.record.detail.link.def.LinkDef;
import cz.sollania.portaro.record.detail.link.def.SiblingRefholderToCustomEntrySubfieldLinkDef;
import cz.sollania.portaro.record.detail.source.FieldSource;
import cz.sollania.portaro.record.fond.Fond;

import jakarta.annotation.Nullable;

import lombok.NonNull;
import lombok.With;

@With
public record PrefabFieldType(
        @NonNull
        FieldTypeId id,

        @NonNull
        String nativeName,

        boolean refholder,
        boolean repeatable,
        boolean autonomous, // can it appear as toplevel without parent?

        @NonNull
        LinkDef linkDef,

        @NonNull
        FieldSource fieldSource,

        @NonNull
        TransferType transferType,

        @Nullable
        Fond linkRootFondConstraint,

        @NullableNotBlank
        String phraseGroupId,

        @NonNull
        FieldExportSetting fieldExportSetting,

        @NullableNotBlank
        String datatypeName,

        @NullableNotBlank
        String binding,

        @Nullable
        PrefabFormat format,

        @NonNull
        FdefGeneration generation
) implements IdentifiedRecord<FieldTypeId> {
    /**
     * Null-valued constants give readable names for passing the absent nullable components to the
     * constructor.
     */
    public static final Fond NO_LINK_ROOT_FOND = null;
    public static final String NO_DATATYPE = null;
    public static final String NO_PHRASE_GROUP = null;
    public static final String NO_BINDING = null;
    public static final PrefabFormat NO_FORMAT = null;

    public boolean isTopfield() {
        // Level 1 means top-level, the same level check the field filter uses.
        return id.getLevel() == 1;
    }

    public boolean hasParent(FieldTypeId parentId) {
        // hasParent is checked first, so existingParent is only asked for when a parent exists.
        return id.hasParent() && id().existingParent().equals(parentId);
    }

    public boolean shouldHaveSiblingRefholderField() {
        // Subclasses of that link definition also count, since instanceof is used.
        return linkDef() instanceof SiblingRefholderToCustomEntrySubfieldLinkDef;
    }

    public boolean shouldBeInSameRefholderGroup(PrefabFieldType other) {
        // should have refholder fields and must belong to same entry, sub-entry respectively
        return this.shouldHaveSiblingRefholderField() && other.shouldHaveSiblingRefholderField() && id.isSiblingWith(other.id);
    }

    @Override
    public boolean equals(Object o) {
        return ObjectUtil.equalsIdentified(this, o, PrefabFieldType.class);
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals, which compares ids only.
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
