package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * All custom files: the files of the subdirectories (of any depth) of the root custom directory of
 * each department. The directory part of the id is the path of names from the root custom
 * directory (e.g. "design" or "design/icons"); files lying directly in a root custom directory are
 * no custom files.
 */
@RequiredArgsConstructor
public class CustomFileLoaderByFileLoader implements AllValuesProvider<CustomFile> {

    @NonNull private final Codebook<RootCustomDirectory, Integer> rootCustomDirectoryLoader;
    @NonNull private final DirectoryLoader directoryLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, IdentifiedFile> fileSearchLoader;

    @Override
    public List<CustomFile> getAll() {
        List<CustomFile> customFiles = new ArrayList<>();
        for (RootCustomDirectory rootCustomDirectory : rootCustomDirectoryLoader.getAll()) {
            addFilesOfSubdirectories(customFiles, rootCustomDirectory.getDepartmentId(), rootCustomDirectory.getDirectory().getId(), null);
        }
        return customFiles;
    }

    private void addFilesOfSubdirectories(List<CustomFile> customFiles, Integer departmentId, Integer parentDirectoryId, String parentPath) {
        for (ParentableDirectory directory : directoryLoader.getAllChildrenByParent(parentDirectoryId)) {
            String path = parentPath == null ? directory.getName() : parentPath + CustomFile.ID_SEPARATOR + directory.getName();
            List<IdentifiedFile> files = fileSearchLoader.getContent(RangePaging.forAll(), params -> params.set(FileSearchParams.DIRECTORY, List.of(directory.getId())));
            for (IdentifiedFile file : files) {
                customFiles.add(new CustomFile(CustomFile.createId(departmentId, path, file.getFilename()), path, file));
            }
            addFilesOfSubdirectories(customFiles, departmentId, directory.getId(), path);
        }
    }
}
