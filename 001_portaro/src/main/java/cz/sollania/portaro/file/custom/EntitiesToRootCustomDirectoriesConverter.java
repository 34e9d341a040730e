/*
 * Converts a list of root custom directory rows into domain values, one per row and in the same
 * order. Each row is passed to a single entity converter, which loads that row's directory through
 * the directory loader.
 */
package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.file.directory.DirectoryLoader;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class EntitiesToRootCustomDirectoriesConverter implements Converter<List<? extends RootCustomDirectoryEntity>, List<RootCustomDirectory>> {

    @NonNull private final RootCustomDirectoryFromEntityConverter entityConverter;

    public EntitiesToRootCustomDirectoriesConverter(@NonNull DirectoryLoader directoryLoader) {
        this.entityConverter = new RootCustomDirectoryFromEntityConverter(directoryLoader);
    }

    @Override
    public List<RootCustomDirectory> convert(@NonNull List<? extends RootCustomDirectoryEntity> entities) {
        return entities.stream().map(entityConverter::convert).toList();
    }
}
