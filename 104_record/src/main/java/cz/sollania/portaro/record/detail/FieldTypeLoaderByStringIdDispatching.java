package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FieldTypeLoaderByStringIdDispatching implements ByIdLoadable<FieldType, String> {

    @NonNull
    private final FieldTypeLoader documentFieldTypeLoader;

    @NonNull
    private final FieldTypeLoader authorityFieldTypeLoader;

    /**
     * This method is only suitable for the new format field types eg. "A.230.a". No dots is allowed as a part of field or subfield
     * codes.
     *
     * @param fieldTypeId composed id from record-level kind code, top-field code and optional subfield code
     * @return field type loaded by the authority or document loader, as a top-field or subfield type according to the id
     * (parsed by {@link FieldTypeId#parse(String)})
     */
    @Override
    public FieldType getById(@NonNull String fieldTypeId) {
        // Fails on ids without an "A." or "D." prefix before any loader is consulted.
        final var id = FieldTypeId.parse(fieldTypeId);
        final var loader = id.isInAuthority() ? authorityFieldTypeLoader : documentFieldTypeLoader;
        // A parsed id always has a parent, so this only guards the contract; a bare "A" is
        // rejected by parse.
        final var parentTypeId = Objects.requireNonNull(id.getParent());
        final var parentParentTypeId = parentTypeId.getParent();
        // A grandparent exists only for three-level ids, which parse builds as SubfieldTypeId,
        // making the cast hold.
        return parentParentTypeId != null ?
                loader.getSubfieldTypeById((SubfieldTypeId) id) :
                loader.getTopfieldTypeById(id);
    }
}
