package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamerHelper;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.department.Department;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.AbstractResource;
import org.springframework.core.io.ProtocolResolver;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.util.StringUtils;

/**
 * Resolves locations "custom:{directory}/{filename}" (e.g. "custom:/design/logo.png") to the custom
 * files of the provided department (the root department). A location of a directory (e.g.
 * "custom:/design") gives a resource whose relative resources are the files of the directory.
 */
@RequiredArgsConstructor
public class ProvidedDepartmentCustomFileResourceProtocolResolver implements ProtocolResolver {

    public static final String PROTOCOL_PREFIX = "custom:";

    @NonNull private final ByIdOptLoadable<CustomFile, String> customFileLoader;
    @NonNull private final FileDataStreamer fileDataStreamer;
    @NonNull private final Provider<Department> departmentProvider;

    @Override
    public Resource resolve(@NonNull String location, @NonNull ResourceLoader resourceLoader) {
        if (!location.startsWith(PROTOCOL_PREFIX)) {
            return null;
        }
        return new CustomFileResource(StringUtils.trimLeadingCharacter(location.substring(PROTOCOL_PREFIX.length()), '/'));
    }


    private class CustomFileResource extends AbstractResource {

        /** Path in form "{directory}/{filename}" (directory may have more levels). */
        @NonNull private final String path;

        private CustomFileResource(@NonNull String path) {
            this.path = path;
        }

        private Optional<CustomFile> customFile() {
            int lastSeparator = path.lastIndexOf(CustomFile.ID_SEPARATOR);
            if (lastSeparator <= 0 || lastSeparator == path.length() - 1) {
                return Optional.empty();
            }
            Integer departmentId = departmentProvider.get().getId();
            return customFileLoader.findById(CustomFile.createId(departmentId, path.substring(0, lastSeparator), path.substring(lastSeparator + 1)));
        }

        @Override
        public boolean exists() {
            // A directory location (e.g. "custom:/design/" of the favicon's resource handler, which drops the locations that do
            // not exist at start) exists; its files are looked up when asked for.
            return !path.contains(CustomFile.ID_SEPARATOR) || path.endsWith(CustomFile.ID_SEPARATOR) || customFile().isPresent();
        }

        @Override
        public @NonNull InputStream getInputStream() throws FileNotFoundException {
            CustomFile customFile = customFile().orElseThrow(() -> new FileNotFoundException("Custom file %s does not exist".formatted(path)));
            return new ByteArrayInputStream(FileDataStreamerHelper.loadDataToBytes(fileDataStreamer, customFile.getFileId()));
        }

        /** Unknown (a custom file carries no date), so a resource handler serving it checks no modification date. */
        @Override
        public long lastModified() {
            return -1;
        }

        @Override
        public @NonNull Resource createRelative(@NonNull String relativePath) {
            return new CustomFileResource(StringUtils.trimTrailingCharacter(path, '/') + "/" + StringUtils.trimLeadingCharacter(relativePath, '/'));
        }

        @Override
        public String getFilename() {
            return StringUtils.getFilename(path);
        }

        @Override
        public @NonNull String getDescription() {
            return "Custom file [%s%s]".formatted(PROTOCOL_PREFIX, path);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof CustomFileResource that && path.equals(that.path));
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }
}
