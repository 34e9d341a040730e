/*
 * Turns a file whose data lie in the blob directory into the entity row to be saved. It copies the
 * header fields one by one and passes the blob-relative path along with them.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.filecategory.FileCategory;

import java.util.Objects;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Soubor s daty v adresáři blobů: uloží se cesta, data v databázi zůstanou prázdná.
 */
public class FilepathFileToEntityConverter implements Converter<FilepathIdentifiedFile, LoadedIdentifiedFileEntity> {

    @Override
    public LoadedIdentifiedFileEntity convert(@NonNull FilepathIdentifiedFile file) {
        // The id is mandatory: a header without one fails here with a NullPointerException
        // carrying the message, so no row is built without a key. Directory, category and access
        // type go through ObjectUtil.elvis with their getId, and the processing state is reduced
        // to its id. The argument order must match the entity constructor.
        return new LoadedIdentifiedFileEntity(
                Objects.requireNonNull(file.getId(), "File to save must have an id"),
                file.getName(),
                file.getFilename(),
                file.getSize(),
                file.getCreatorId(),
                ObjectUtil.elvis(file.getDirectory(), Directory::getId),
                ObjectUtil.elvis(file.getCategory(), FileCategory::getId),
                file.getSource(),
                file.getFileProcessingState().getId(),
                file.getFilepath(),
                null,
                file.getOrder(),
                ObjectUtil.elvis(file.getAccessType(), FileAccessType::getId)
        );
    }
}
