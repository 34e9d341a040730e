/*
 * Serializes a map of named data, computed from the exported object by registered providers, into
 * UTF-8 json bytes streamed under the filename. Providers are added with the chainable withData
 * before exporting. The type field serves only the type descriptor and the error message.
 */
package cz.sollania.portaro.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.department.Department;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Exports a json file whose top-level keys are the named data computed from the exported object.
 */
@RequiredArgsConstructor
public class ObjectToJsonFileExporter<E> implements Exporter<E> {

    @NonNull private final String filename;
    @NonNull private final Class<E> type;
    @NonNull private final ObjectMapper objectMapper;
    /**
     * A LinkedHashMap keeps registration order, so json keys come out in the order withData was
     * called; registering a key again replaces its provider but keeps its first position.
     */
    @NonNull private final Map<String, Function<E, ?>> dataProviders = new LinkedHashMap<>();

    public ObjectToJsonFileExporter<E> withData(@NonNull String key, @NonNull Function<E, ?> dataProvider) {
        dataProviders.put(key, dataProvider);
        return this;
    }

    @Override
    public void export(@NonNull E object, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        Map<String, Object> data = new LinkedHashMap<>();
        // Each provider runs once per export; a provider that throws stops the export before
        // anything is streamed.
        dataProviders.forEach((key, provider) -> data.put(key, provider.apply(object)));
        try {
            FileStreamConsumer.streamBytes(streamConsumer, filename, objectMapper.writeValueAsString(data).getBytes(StandardCharsets.UTF_8));
        } catch (JsonProcessingException e) {
            // Wraps Jackson's checked exception as an unchecked one, naming the exported type.
            throw new IllegalStateException("Cannot serialize %s export data to json".formatted(type.getSimpleName()), e);
        }
    }

    @Override
    public TypeDescriptor getType() {
        return TypeDescriptor.valueOf(type);
    }
}
