/*
 * Field type loader that forwards each lookup to the authority or the document loader, depending
 * on whether the id belongs to an authority record, so callers need not know which loader owns a
 * type.
 */
package cz.sollania.portaro.record.detail;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FieldTypeLoaderDispatching implements FieldTypeLoader {

    @NonNull
    private final FieldTypeLoader documentFieldTypeLoader;

    @NonNull
    private final FieldTypeLoader authorityFieldTypeLoader;

    @Override
    public FieldType getSubfieldTypeById(SubfieldTypeId id) {
        if (id.isInAuthority()) {
            return authorityFieldTypeLoader.getSubfieldTypeById(id);
        } else {
            return documentFieldTypeLoader.getSubfieldTypeById(id);
        }
    }

    @Override
    public FieldType getTopfieldTypeById(FieldTypeId id) {
        if (id.isInAuthority()) {
            return authorityFieldTypeLoader.getTopfieldTypeById(id);
        } else {
            return documentFieldTypeLoader.getTopfieldTypeById(id);
        }
    }

    @Override
    public List<FieldType> getAll() {
        // A single list cannot be built here because no id is given to choose a loader, so listing
        // every type must go to one of the two loaders directly.
        throw new IllegalStateException("Cannot determine authority or document field type loader");
    }
}
