/*
 * Stores one integer under a key in a JSON object file. Each get and set reads the whole file
 * again, with no caching. A set is a read-modify-write that keeps the file's other keys.
 */
package cz.sollania.portaro.resourcesupdate;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;

/**
 * Keeps the version under the given key of a json object file; a missing file or key counts as version 0.
 */
@RequiredArgsConstructor
public class JsonFileCurrentVersionSettableProvider implements CurrentVersionSettableProvider {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @NonNull private final Resource file;
    @NonNull private final String versionKey;

    @Override
    public int getCurrentVersion() {
        // path gives a missing node for an absent key, and asInt(0) turns that into 0.
        return read().path(versionKey).asInt(0);
    }

    @Override
    public void setCurrentVersion(int version) {
        // Reading first keeps other keys; for example, {"a":1} with key "v" and version 5 becomes
        // {"a":1,"v":5}.
        ObjectNode json = read().put(versionKey, version);
        try {
            // getFile needs the resource to resolve to a filesystem file; if it does not, the
            // IOException is wrapped here.
            OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValue(file.getFile(), json);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write version file %s".formatted(file), e);
        }
    }

    private ObjectNode read() {
        if (!file.exists()) {
            return OBJECT_MAPPER.createObjectNode();
        }
        try {
            // The cast requires the file's root to be a JSON object.
            return (ObjectNode) OBJECT_MAPPER.readTree(file.getInputStream());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read version file %s".formatted(file), e);
        }
    }
}
