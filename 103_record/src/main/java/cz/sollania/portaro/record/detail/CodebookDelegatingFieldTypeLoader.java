/*
 * Field type loader backed by a codebook. Top-level types are looked up by the string form of
 * their id, and subfield types are resolved through their parent's type. When the parent resolves
 * to a type named "Unknown field", the factory supplies a placeholder subfield type instead of the
 * unknown type being asked for its subfields.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.repo.Codebook;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CodebookDelegatingFieldTypeLoader implements FieldTypeLoader {

    public static final Set<String> CONTROLFIELD_NUMBERS = Set.of(
            "aleader",
            "a1",
            "a2",
            "a3",
            "a4",
            "a5",
            "a6",
            "a7",
            "a8",
            "a9",
            "dleader",
            "d1",
            "d2",
            "d3",
            "d4",
            "d5",
            "d6",
            "d7",
            "d8",
            "d9"
    );

    @NonNull
    private final Codebook<FieldType<?>, String> codebook;
    @NonNull
    private final UnknownFieldTypeFactory unknownFieldTypeFactory;

    @Override
    public List<FieldType<?>> getAll() {
        return codebook.getAll();
    }

    @Override
    public FieldType<?> getSubfieldTypeById(FieldTypeId subfieldTypeId) {
        var fieldType = getTopfieldTypeById(subfieldTypeId.existingParent());
        // The placeholder is detected by its name alone, so a real type carrying that name also
        // takes the unknown path.
        if (!Objects.equals(fieldType.getName(), "Unknown field")) {
            return fieldType.getSubfieldTypeFor(subfieldTypeId);
        } else {
            return unknownFieldTypeFactory.createUnknownSubfieldType(subfieldTypeId);
        }
    }

    @Override
    public FieldType<?> getTopfieldTypeById(FieldTypeId fieldTypeId) {
        // Lookup goes through the id's toString, so the codebook keys must match that string form.
        return codebook.getById(fieldTypeId.toString());
    }
}
