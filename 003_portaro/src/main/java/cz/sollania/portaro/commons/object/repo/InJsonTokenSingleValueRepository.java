/*
 * Keeps no state: the value itself is serialized to a JSON string that serves as the token, and
 * restore parses the token back into the configured type. Jackson's checked exceptions escape
 * unchecked through @SneakyThrows.
 */
package cz.sollania.portaro.commons.object.repo;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.SneakyThrows;

@AllArgsConstructor
public class InJsonTokenSingleValueRepository <E> implements SingleValueRepository<E, String>
{
    private final @NonNull ObjectMapper objectMapper;
    private final @NonNull TypeReference<E> valueType;

    /**
     * Factory for callers without their own mapper; valueType keeps the full generic type, so
     * restore can rebuild parameterized values such as lists.
     */
    public static <E> InJsonTokenSingleValueRepository<E> ofDefaultObjectMapper(@NonNull final TypeReference<E> valueType)
    {
        final ObjectMapper objectMapper = new ObjectMapper()
            // write dates and durations as text instead of timestamps
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS).disable(SerializationFeature.WRITE_DURATIONS_AS_TIMESTAMPS)
            // java.time support
            .registerModule(new JavaTimeModule());

        return new InJsonTokenSingleValueRepository<>(objectMapper, valueType);
    }

    @SneakyThrows
    @Override
    public String store(final E params)
    {
        return objectMapper.writeValueAsString(params);
    }

    @SneakyThrows
    @Override
    public Optional<E> restore(final String resumptionToken)
    {
        // Malformed input fails with Jackson's parse exception rather than returning an empty
        // Optional.
        return Optional.of(objectMapper.readValue(resumptionToken, valueType));
    }
}
