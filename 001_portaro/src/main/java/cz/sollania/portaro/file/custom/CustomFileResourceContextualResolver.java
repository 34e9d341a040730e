/*
 * Turns a location relative to a department into a Spring resource. The part before the last slash
 * is the directory path and the part after it is the filename; together with the department id
 * they form the custom file id passed to the loader. A found file is read fully into a byte array
 * resource, and otherwise a descriptive resource that does not exist is returned.
 */
package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamerHelper;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.department.Department;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.DescriptiveResource;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;

/**
 * Resolves a location "{directory}/{filename}" to the custom file of the given department (looked
 * up along the department hierarchy). A missing file gives a resource that does not exist.
 */
@RequiredArgsConstructor
public class CustomFileResourceContextualResolver implements ContextualFunction<String, Department, Resource> {

    @NonNull private final ByIdOptLoadable<CustomFile, String> customFileLoader;
    @NonNull private final FileDataStreamer fileDataStreamer;

    @Override
    public Resource getOn(@NonNull String location, @NonNull Department department) {
        String path = StringUtils.trimLeadingCharacter(location, '/');
        int lastSeparator = path.lastIndexOf(CustomFile.ID_SEPARATOR);
        // Locations with no directory or no filename, such as "logo.png" or "design/", skip the
        // lookup and give the non-existing resource. "/design/logo.png" becomes directory "design"
        // and filename "logo.png".
        Optional<CustomFile> customFile = lastSeparator <= 0 || lastSeparator == path.length() - 1
                ? Optional.empty()
                : customFileLoader.findById(CustomFile.createId(department.getId(), path.substring(0, lastSeparator), path.substring(lastSeparator + 1)));
        if (customFile.isEmpty()) {
            return new DescriptiveResource("Custom file %s of department %s (not existing)".formatted(path, department.getId()));
        }
        return new ByteArrayResource(FileDataStreamerHelper.loadDataToBytes(fileDataStreamer, customFile.get().getFileId()), "Custom file " + path);
    }
}
