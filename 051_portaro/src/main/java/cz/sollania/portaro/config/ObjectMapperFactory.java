/*
 * Builds preconfigured Jackson mappers, one for JSON and one for XML, with the same lenient
 * reading, ISO-style date output and Java 8 type support. Each call returns a new, independent
 * mapper. The two differ only in how constructor parameter names are bound.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;

/**
 * Static factory only, and it holds no state shared between the mappers it creates.
 */
public class ObjectMapperFactory {

    /**
     * Unknown incoming fields are ignored rather than failing. Objects with no properties are
     * written as empty objects instead of throwing. Java time values and durations are written as
     * text rather than numbers.
     */
    public static ObjectMapper createGenericJsonMapper() {
        // The parameter names module lets Jackson bind constructor arguments by name, and the Jdk8
        // and JavaTime modules add Optional and java.time support.
        return new ObjectMapper()
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(SerializationFeature.WRITE_DURATIONS_AS_TIMESTAMPS)
                .registerModule(new ParameterNamesModule())
                .registerModule(new Jdk8Module())
                .registerModule(new JavaTimeModule());
    }

    /**
     * Has the same settings as the JSON mapper, but constructor parameter names are read in
     * PROPERTIES mode.
     */
    public static ObjectMapper createGenericXmlMapper() {
        // In PROPERTIES mode a single-argument constructor binds its argument as a named property.
        // It is never treated as a delegate taking the whole value.
        return new XmlMapper()
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(SerializationFeature.WRITE_DURATIONS_AS_TIMESTAMPS)
                .registerModule(new ParameterNamesModule(JsonCreator.Mode.PROPERTIES))
                .registerModule(new Jdk8Module())
                .registerModule(new JavaTimeModule());
    }

}
