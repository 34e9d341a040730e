/*
 * Builds a BasicParentableDirectory from an entity row and replaces the stored access type id with
 * the loaded FileAccessType.
 */
package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.file.FileAccessType;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class ParentableDirectoryFromEntityConverter implements Converter<ParentableDirectoryEntity, ParentableDirectory> {

    @NonNull private final ByIdLoadable<FileAccessType, Integer> fileAccessTypeLoader;

    @Override
    public ParentableDirectory convert(@NonNull ParentableDirectoryEntity entity) {
        // Loads the access type once for each converted row.
        return new BasicParentableDirectory(entity.getId(), entity.getName(), entity.getOrder(), entity.getParentId(), fileAccessTypeLoader.getById(entity.getAccessTypeId()));
    }
}
