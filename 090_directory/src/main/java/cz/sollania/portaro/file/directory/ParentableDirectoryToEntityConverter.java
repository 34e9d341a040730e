/*
 * Turns a directory into an entity row for saving. The parent is stored as a nullable id and the
 * access type as its id.
 */
package cz.sollania.portaro.file.directory;

import java.util.Objects;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class ParentableDirectoryToEntityConverter implements Converter<ParentableDirectory, ParentableDirectoryEntity> {

    @Override
    public ParentableDirectoryEntity convert(@NonNull ParentableDirectory directory) {
        // An absent parent becomes null. A directory without an access type, such as one from
        // createOnlyWithId, fails here with NullPointerException.
        return new ParentableDirectoryEntity(directory.getId(), directory.getName(), directory.getParentDirectoryId().orElse(null), directory.getOrder(), Objects.requireNonNull(directory.getAccessType(), "Directory access type must be set when saving").getId());
    }
}
