package cz.sollania.portaro.commons.object.repo;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

/**
 * Store and restore from/to JSON string which is returned from {@link #store(Object)} and used in {@link #restore(String)}
 * to reconstruct the object
 */
@RequiredArgsConstructor
public class InJsonTokenSingleValueRepository<E> implements SingleValueRepository<E,String> {

    /**
     * Creates {@link InJsonTokenSingleValueRepository} with JSON mapper with registered JavaTimeModule and disabled
     * writing of dates as timestamps, so java time values are serialized as ISO-8601 strings
     * @param valueType type of data which are true value of this repository. It is also the type returned by {@link #restore(String)}
     * @return {@link InJsonTokenSingleValueRepository}
     */
    public static <E> InJsonTokenSingleValueRepository<E> ofDefaultObjectMapper(@NonNull TypeReference<E> valueType) {
        // Without JavaTimeModule the mapper could not handle java.time values, and the disabled
        // feature writes them as ISO-8601 strings instead of numbers.
        ObjectMapper objectMapper = new ObjectMapper()
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .registerModule(new JavaTimeModule());
        return new InJsonTokenSingleValueRepository<>(objectMapper, valueType);
    }

    @NonNull
    private final ObjectMapper objectMapper;

    @NonNull
    private final TypeReference<E> valueType;

    @Override
    @SneakyThrows
    public String store(E params) {
        // The token is the entire object as JSON, so its length grows with the stored value and
        // nothing is kept on the server.
        return objectMapper.writeValueAsString(params);
    }

    /**
     * Checked Jackson exceptions are rethrown unchecked, so malformed tokens surface as
     * exceptions, never as an empty Optional.
     */
    @Override
    @SneakyThrows
    public Optional<E> restore(String resumptionToken) {
        // Optional.of rejects null, so a token reading back as a JSON null makes this throw.
        return Optional.of(objectMapper.readValue(resumptionToken, valueType));
    }

}
