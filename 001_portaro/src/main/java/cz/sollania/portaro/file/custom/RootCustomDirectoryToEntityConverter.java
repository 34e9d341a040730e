/*
 * Turns a root custom directory value into its row, keeping the department id and storing only the
 * directory's id.
 */
package cz.sollania.portaro.file.custom;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class RootCustomDirectoryToEntityConverter implements Converter<RootCustomDirectory, RootCustomDirectoryEntity> {

    @Override
    public RootCustomDirectoryEntity convert(@NonNull RootCustomDirectory rootCustomDirectory) {
        return new RootCustomDirectoryEntity(rootCustomDirectory.getDepartmentId(), rootCustomDirectory.getDirectory().getId());
    }
}
