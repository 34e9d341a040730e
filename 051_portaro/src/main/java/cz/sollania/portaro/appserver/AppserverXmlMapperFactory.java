/*
 * Builds a new XmlMapper on each call; the caller chooses only whether output is indented.
 */
package cz.sollania.portaro.appserver;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.text.DateFormat;

/**
 * XML mapper of the appserver requests and answers: dates in the appserver's format
 * ({@link Appserver#DATE_FORMAT}), null values left out, unknown elements ignored.
 */
public class AppserverXmlMapperFactory {

    public static ObjectMapper createAppserverXmlMapper(boolean indentOutput) {
        XmlMapper mapper = new XmlMapper();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Objects with no properties are written as empty elements instead of failing.
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        mapper.configure(SerializationFeature.INDENT_OUTPUT, indentOutput);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Cloned so the mapper does not use the shared DateFormat constant, which is mutable,
        // directly.
        mapper.setDateFormat((DateFormat) Appserver.DATE_FORMAT.clone());
        // Jdk8Module handles Optional values and JavaTimeModule handles java.time types, which
        // Jackson cannot map without them.
        mapper.registerModule(new Jdk8Module());
        mapper.registerModule(new JavaTimeModule());
        return mapper;
    }
}
