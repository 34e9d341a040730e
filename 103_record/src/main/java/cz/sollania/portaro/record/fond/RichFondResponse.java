/*
 * Immutable response carrying a fond's full set of display and configuration properties, filled in
 * one pass by mapFromFond from the Fond getters.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.NamedLabeledIdentifiedRecord;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.detail.FieldTypeId;

import jakarta.annotation.Nullable;

import lombok.NonNull;

public record RichFondResponse(
        @NonNull Integer id,
        @NonNull String name,
        @NonNull Text text,
        Integer order,
        @Nullable Integer parentId,
        @Nullable String binding,
        boolean ofAuthority,
        boolean enabled,
        boolean editable,
        boolean periodical,
        boolean recordable,
        @Nullable String entryFieldTypeConfigId,
        Integer z39Typ,
        @Nullable String documentCategories,
        @Nullable String documentTypes,
        boolean withExemplars,
        @Nullable String recordType,
        @Nullable String bibliographicLevel,
        boolean forSourceDocument,
        boolean threadable

) implements NamedLabeledIdentifiedRecord<Integer> {

    /**
     * Arguments are matched to components by position only, and many neighbours share a type
     * (eight booleans, several nullable Strings), so reordering either list can still compile yet
     * put a value into the wrong component.
     */
    public static RichFondResponse mapFromFond(final @NonNull Fond fond) {
        // threadable is not read from the fond but derived from its kind: every kind except THREAD
        // gives true, so a thread fond reports false. The entry field type config id is reduced
        // from a FieldTypeId to its string value through ObjectUtil.elvis.
        return new RichFondResponse(
                fond.getId(),
                fond.getName(),
                fond.getText(),
                fond.getOrder(),
                fond.getParentId(),
                fond.getBinding(),
                fond.isOfAuthority(),
                fond.isEnabled(),
                fond.isEditable(),
                fond.isPeriodical(),
                fond.isRecordable(),
                ObjectUtil.elvis(fond.getEntryFieldTypeConfigId(), FieldTypeId::value),
                fond.getZ39Typ(),
                fond.getDocumentCategories(),
                fond.getDocumentTypes(),
                fond.isWithExemplars(),
                fond.getRecordType(),
                fond.getBibliographicLevel(),
                fond.isForSourceDocument(),
                fond.getFondType() != FondType.THREAD
        );
    }

}
