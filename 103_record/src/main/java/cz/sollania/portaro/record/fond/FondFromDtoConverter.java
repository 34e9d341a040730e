/*
 * Turns a def_fond database entity into an immutable Fond. Along the way it resolves the stored
 * fond type code through FondType.CODEBOOK and parses the entry field type string into a
 * FieldTypeId. The id and name arrive as separate arguments rather than being read from the
 * entity.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.database.DtoToLabeledObjectConverter;
import cz.sollania.portaro.record.detail.FieldTypeId;

public class FondFromDtoConverter extends DtoToLabeledObjectConverter<FondEntity, Fond, Integer> {

    public FondFromDtoConverter() {
        withTrimLabel();
    }

    @Override
    protected Fond create(Integer id, String name, FondEntity source) {
        // Fond's constructor throws IllegalStateException when a row is marked for source
        // documents but not as authority, so such a row fails to convert. Values are passed by
        // getter because the two constructors order their parameters differently: here order comes
        // before parentId.
        return new Fond(id,
                        name,
                        source.getOrder(),
                        source.getParentId(),
                        source.getBinding(),
                        source.isForAuthority(),
                        source.isEnabled(),
                        source.isEditable(),
                        source.isPeriodical(),
                        source.isRecordable(),
                        FondType.CODEBOOK.getById(source.getFondTypeId()),
                        ObjectUtil.elvis(source.getEntryFieldTypeId(), FieldTypeId::parse),
                        source.getZ39Typ(),
                        source.getDocumentCategories(),
                        source.getDocumentTypes(),
                        source.isWithExemplars(),
                        source.getRecordType(),
                        source.getBibliographicLevel(),
                        source.isForSourceDocument(),
                        source.isAdoptingLinked(),
                        source.isAdoptingEdited());
    }

}
