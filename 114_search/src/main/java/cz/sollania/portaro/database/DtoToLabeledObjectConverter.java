package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.object.NamedIdentified;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * Converts a database dto (id and name) to a labeled domain object; the label may be trimmed first.
 *
 * @param <DTO> type of database dto
 * @param <E> type of created object
 * @param <ID> type of id
 */
public abstract class DtoToLabeledObjectConverter<DTO extends NamedIdentified<ID>, E, ID> implements Converter<DTO, E> {

    private boolean trimLabel = false;

    public DtoToLabeledObjectConverter<DTO, E, ID> withTrimLabel() {
        this.trimLabel = true;
        return this;
    }

    @Override
    public E convert(@NonNull DTO source) {
        @Nullable String label = source.getName();
        if (trimLabel && label != null) {
            label = label.trim();
        }
        return create(source.getId(), label, source);
    }

    protected abstract E create(ID id, String label, DTO source);
}
