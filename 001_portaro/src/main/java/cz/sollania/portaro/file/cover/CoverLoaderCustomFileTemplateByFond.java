/*
 * Loads a per-fond cover image stored as a department custom file and turns it into a universal
 * cover for the record. The file name comes from a template with the fond id filled in. The id is
 * built from the department, the directory and that name, and the bytes are read through the file
 * streamer. A missing file gives null rather than an exception, and nothing is cached between
 * calls.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamerHelper;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.file.custom.CustomFile;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.dao.EmptyResultDataAccessException;

@RequiredArgsConstructor
@Slf4j
public class CoverLoaderCustomFileTemplateByFond implements CoverLoader {

    @NonNull
    private final ByIdLoadable<CustomFile, String> hierarchyTraversingCustomFileLoader;

    @NonNull
    private final FileDataStreamer fileDataStreamer;

    @NonNull
    private final String customDirectoryName;

    @NonNull
    private final PlaceholderTemplate customFilenameTemplate;

    /**
     * Convenience constructor that takes the template as text, wraps it and delegates to the
     * Lombok-generated constructor.
     */
    public CoverLoaderCustomFileTemplateByFond(ByIdLoadable<CustomFile, String> hierarchyTraversingCustomFileLoader,
                                               FileDataStreamer fileDataStreamer,
                                               String customDirectoryName,
                                               String customFilenameTemplate) {
        this(hierarchyTraversingCustomFileLoader,
                fileDataStreamer,
                customDirectoryName,
                new PlaceholderTemplate(customFilenameTemplate));
    }

    @Override
    public LoadedFile getCover(RichRecord record, Department currentDepartment) {
        return loadCoverDataForFondAndDepartmentOrNull(record.getFond(), currentDepartment)
                .map(bytes -> CoverFactory.createUniversalCover(record, bytes))
                .orElse(null);
    }

    /**
     * Example: with template cover_{fond}.jpg and fond id 12, the file name is cover_12.jpg.
     * currentDepartment must be non-null because its id is read.
     */
    protected Optional<byte[]> loadCoverDataForFondAndDepartmentOrNull(Fond fond, Department currentDepartment) {
        final String fondId = String.valueOf(fond.getId());
        final String customFilename = customFilenameTemplate.withParameter("fond", fondId).build();
        final String customFileId = CustomFile.createId(currentDepartment.getId(), customDirectoryName, customFilename);

        try {
            CustomFile customFile = hierarchyTraversingCustomFileLoader.getById(customFileId);
            return Optional.of(FileDataStreamerHelper.loadDataToBytes(fileDataStreamer, customFile.getFileId()));
        } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            log.debug("Custom cover file by fond {} not found", fond.getId(), e);
            return Optional.empty();
        }
    }

}
