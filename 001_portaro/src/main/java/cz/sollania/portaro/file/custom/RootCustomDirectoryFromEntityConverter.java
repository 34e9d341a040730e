/*
 * Builds a root custom directory value from a row by keeping the department id and loading the
 * directory by the row's directory id through the directory loader, so each conversion costs one
 * directory load.
 */
package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.file.directory.DirectoryLoader;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class RootCustomDirectoryFromEntityConverter implements Converter<RootCustomDirectoryEntity, RootCustomDirectory> {

    @NonNull private final DirectoryLoader directoryLoader;

    @Override
    public RootCustomDirectory convert(@NonNull RootCustomDirectoryEntity entity) {
        return new RootCustomDirectory(entity.getDepartmentId(), directoryLoader.getById(entity.getDirectoryId()));
    }
}
