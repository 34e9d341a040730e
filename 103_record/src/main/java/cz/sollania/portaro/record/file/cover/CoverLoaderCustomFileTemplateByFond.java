/*
 * Finds a record's cover among custom files by turning the record's fond id into a filename. The
 * filename comes from a placeholder template filled with the fond id. It is then combined with the
 * current department's id and a configured directory name into a custom-file id. The lookup goes
 * through the injected loader, and a found file's data is loaded through fileDataStreamer. When no
 * file matches, null is returned, as CoverLoader documents.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.file.custom.CustomFile;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CoverLoaderCustomFileTemplateByFond implements CoverLoader {

    @NonNull
    private final ByIdOptLoadable<CustomFile, String> hierarchyTraversingCustomFileLoader;
    @NonNull
    private final FileDataStreamer fileDataStreamer;
    @NonNull
    private final String customDirectoryName;
    @NonNull
    private final PlaceholderTemplate customFilenameTemplate;

    public CoverLoaderCustomFileTemplateByFond(
            @NonNull ByIdOptLoadable<CustomFile, String> hierarchyTraversingCustomFileLoader,
            @NonNull FileDataStreamer fileDataStreamer,
            @NonNull String customDirectoryName,
            @NonNull String customFilenameTemplate) {
        // Lets configuration supply the template as plain text; it is compiled once here and then
        // reused for every lookup.
        this(hierarchyTraversingCustomFileLoader, fileDataStreamer, customDirectoryName, new PlaceholderTemplate(customFilenameTemplate));
    }

    @Override
    public LoadedFile getCover(Record record, Department currentDepartment) {
        // An empty result becomes null rather than an exception, so a missing custom file means
        // "no cover" to callers.
        return loadCoverDataForFondAndDepartmentOrNull(record.getFond(), currentDepartment).orElse(null);
    }

    protected Optional<LoadedFile> loadCoverDataForFondAndDepartmentOrNull(Fond fond, Department currentDepartment) {
        String fondId = String.valueOf(fond.getId());
        // For example, a template "cover_{fond}.png" and fond id 5 give "cover_5.png".
        String customFilename = customFilenameTemplate.withParameter("fond", fondId).build();
        // The department id is part of the id, so the same fond can resolve to different files in
        // different departments.
        String customFileId = CustomFile.createId(currentDepartment.getId(), customDirectoryName, customFilename);
        // Data is loaded only when a custom file was found; otherwise the empty Optional passes
        // through unchanged.
        return hierarchyTraversingCustomFileLoader.findById(customFileId)
                .map(customFile -> customFile.loadFile(fileDataStreamer));
    }
}
