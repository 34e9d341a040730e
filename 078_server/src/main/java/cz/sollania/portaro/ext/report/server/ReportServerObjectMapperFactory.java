/*
 * Builds a fresh Jackson mapper on each call, one for XML and one for JSON, both with the same
 * lenient settings. Unknown properties are ignored when reading. Beans without properties are
 * written instead of failing. Dates and durations are written as text rather than numeric
 * timestamps. Optional and java.time support is registered on both.
 */
package cz.sollania.portaro.ext.report.server;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;

/**
 * Obecnější továrna, mappery této továrny mají vlastní registrované moduly.
 */
public class ReportServerObjectMapperFactory {
	/**
	 * Obecný XML mapper
	 */
	public static ObjectMapper createGenericXmlMapper() {
		// The XML mapper reads constructor parameter names in PROPERTIES mode, so creator
		// arguments bind by property name.
		return new XmlMapper()
						.disable ( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES )
						.disable ( SerializationFeature.FAIL_ON_EMPTY_BEANS )
						.disable ( SerializationFeature.WRITE_DATES_AS_TIMESTAMPS )
						.disable ( SerializationFeature.WRITE_DURATIONS_AS_TIMESTAMPS )
						.registerModule ( new ParameterNamesModule ( JsonCreator.Mode.PROPERTIES ) )
						.registerModule ( new Jdk8Module () )
						.registerModule ( new JavaTimeModule () );
	}

	public static ObjectMapper createGenericJsonMapper() {
		// Uses the same settings as the XML mapper, except that the parameter-names module keeps
		// its default creator mode.
		return new ObjectMapper()
						.disable ( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES )
						.disable ( SerializationFeature.FAIL_ON_EMPTY_BEANS )
						.disable ( SerializationFeature.WRITE_DATES_AS_TIMESTAMPS )
						.disable ( SerializationFeature.WRITE_DURATIONS_AS_TIMESTAMPS )
						.registerModule( new ParameterNamesModule() )
						.registerModule( new Jdk8Module() )
						.registerModule( new JavaTimeModule());
	}
}
