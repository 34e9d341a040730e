/*
 * Resolves field types through a codebook keyed by the string form of a FieldTypeId. A subfield
 * type is found by first loading its parent top-level type and then asking that type. A non-data
 * parent, or one named like the unknown placeholder, gets an unknown subfield type from the
 * factory instead.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.repo.Codebook;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/** Loader delegující hledání typu na codebook */
@RequiredArgsConstructor
public class CodebookDelegatingFieldTypeLoader implements FieldTypeLoader {

    public static final Set<String> CONTROLFIELD_NUMBERS = Set.of("leader", "1", "2", "3", "4", "5", "6", "7", "8", "9");

    @NonNull
    private final Codebook<FieldType, String> codebook;

    @NonNull
    private final UnknownFieldTypeFactory unknownFieldTypeFactory;

    @Override
    public List<FieldType> getAll() {
        return this.codebook.getAll();
    }

    /** Najde typ subpole */
    @Override
    public FieldType getSubfieldTypeById(SubfieldTypeId subfieldTypeId) {
        // The parent id is looked up as a top-level type before any subfield lookup.
        var topfield = getTopfieldTypeById(subfieldTypeId.getParent());

        // Delegates only for a DatafieldTypeImpl whose name differs from the fixed placeholder
        // name. Any other parent leads to the factory branch.
        if (topfield instanceof DatafieldTypeImpl && !Objects.equals(topfield.getName(), "Neznámé pole")) {
            // spravne pole, tj. neni unknown
            return topfield.getSubfieldTypeFor(subfieldTypeId);
        } else {
            return unknownFieldTypeFactory.createUnknownSubfieldType(subfieldTypeId);
        }
    }
    @Override
    public FieldType getTopfieldTypeById(FieldTypeId fieldTypeId) {
        // The key is toString() of the id, the same string the field type class passes as its own
        // id.
        return codebook.getById(fieldTypeId.toString());
    }
}
