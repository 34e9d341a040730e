package cz.sollania.portaro.ext.ziskej;

import static com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
import static com.fasterxml.jackson.databind.SerializationFeature.FAIL_ON_EMPTY_BEANS;
import static com.fasterxml.jackson.databind.SerializationFeature.WRITE_DATES_AS_TIMESTAMPS;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NoArgsConstructor;

/**
 * Builds the lenient mapper of the ZÍSKEJ client (as CpkClientObjectMapperFactory), with the Java
 * time types its requests and answers carry (LocalDate as ISO text).
 */
@NoArgsConstructor
public class ZiskejClientObjectMapperFactory implements Provider<ObjectMapper> {

    @Override
    public ObjectMapper get() {
        return new ObjectMapper()
                .registerModule(new JavaTimeModule())
                .disable(FAIL_ON_UNKNOWN_PROPERTIES)
                .disable(FAIL_ON_EMPTY_BEANS)
                .disable(WRITE_DATES_AS_TIMESTAMPS);
    }

}
