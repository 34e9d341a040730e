/*
 * Rebuilds a domain file header from a loaded table row. Scalar columns are copied, the directory,
 * category and access-type ids are resolved through their loaders, and the processing state comes
 * from its codebook. convert only forwards the entity's getters to createHeader, which is
 * package-private and takes the column values one by one.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.filecategory.FileCategory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class IdentifiedFileFromEntityConverter implements Converter<IdentifiedFileEntity, IdentifiedFile> {

    @NonNull private final ByIdLoadable<FileCategory, Integer> fileCategoryLoader;
    @NonNull private final DirectoryLoader directoryLoader;
    @NonNull private final ByIdLoadable<FileAccessType, Integer> fileAccessTypeLoader;

    @Override
    public IdentifiedFile convert(@NonNull IdentifiedFileEntity entity) {
        IdentifiedFileImpl file = createHeader(entity.getId(), entity.getName(), entity.getFilename(), entity.getSize(), entity.getCreatorId(), entity.getDirectoryId(), entity.getCategoryId(), entity.getSource(), entity.getProcessingStateId(), entity.getOrder(), entity.getAccessTypeId());
        return file;
    }

    /**
     * Hlavička souboru z hodnot řádku fulltext_soubory; adresář, kategorie a typ přístupu se načtou podle id.
     */
    IdentifiedFileImpl createHeader(@NonNull Long id, @Nullable String name, @NonNull String filename, @NonNull Long size, @Nullable Integer creatorId,
                                    @Nullable Integer directoryId, @Nullable Integer categoryId, @Nullable String source, @NonNull Integer processingStateId,
                                    @Nullable Integer order, @Nullable Integer accessTypeId) {
        // The constructor sets the name to the filename, so a null name column leaves the filename
        // as the display name instead of null.
        IdentifiedFileImpl file = new IdentifiedFileImpl(id, filename, size, creatorId);
        if (name != null) {
            file.setName(name);
        }
        // A null id gives null; a non-null id is passed to its loader, and the result is stored as
        // returned. That is one loader call per referenced object.
        file.setDirectory(directoryId == null ? null : directoryLoader.getById(directoryId));
        file.setCategory(categoryId == null ? null : fileCategoryLoader.getById(categoryId));
        file.setSource(source);
        // There is no null branch here, because the entity declares the processing-state column
        // non-null.
        file.setFileProcessingState(FileProcessingState.CODEBOOK.getById(processingStateId));
        file.setOrder(order);
        file.setAccessType(accessTypeId == null ? null : fileAccessTypeLoader.getById(accessTypeId));
        return file;
    }
}
