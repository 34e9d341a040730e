/*
 * Spring resource-loading hook for "db:" locations. resolve strips the prefix and any leading
 * slashes and wraps the rest in a lazy resource, which reads the stored file's bytes through the
 * file data streamer only when its stream is opened. Any other location returns null, which lets
 * the resource loader try its other resolvers.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamerHelper;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.AbstractResource;
import org.springframework.core.io.ProtocolResolver;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.util.StringUtils;

/**
 * Resolves locations "db:{file id}" (e.g. "db:1234") to the data of the stored file of that id.
 */
@RequiredArgsConstructor
public class DbFileResourceProtocolResolver implements ProtocolResolver {

    public static final String PROTOCOL_PREFIX = "db:";

    @NonNull private final FileDataStreamer fileDataStreamer;

    @Override
    public Resource resolve(@NonNull String location, @NonNull ResourceLoader resourceLoader) {
        if (!location.startsWith(PROTOCOL_PREFIX)) {
            return null;
        }
        String id = StringUtils.trimLeadingCharacter(location.substring(PROTOCOL_PREFIX.length()), '/');
        return new DbFileResource(id);
    }


    private class DbFileResource extends AbstractResource {

        @NonNull private final String id;

        private DbFileResource(@NonNull String id) {
            this.id = id;
        }

        @Override
        public boolean exists() {
            // Checks only the form of the id (non-empty, digits only), not whether such a file is
            // stored; ids "" and "12a" do not exist.
            return StringUtils.hasText(id) && id.chars().allMatch(Character::isDigit);
        }

        @Override
        public @NonNull InputStream getInputStream() throws FileNotFoundException {
            if (!exists()) {
                throw new FileNotFoundException("Invalid db file id \"%s\"".formatted(id));
            }
            // The whole file is loaded into memory before the stream is returned; a digit string
            // too long for a long makes Long.valueOf throw NumberFormatException.
            return new ByteArrayInputStream(FileDataStreamerHelper.loadDataToBytes(fileDataStreamer, Long.valueOf(id)));
        }

        @Override
        public @NonNull String getDescription() {
            return "Db file [%s%s]".formatted(PROTOCOL_PREFIX, id);
        }

        @Override
        public boolean equals(Object other) {
            // Equality and hash use only the id, so two resources resolved from the same location
            // compare equal.
            return this == other || (other instanceof DbFileResource that && id.equals(that.id));
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }
}
