/*
 * Builds a new Jackson ObjectMapper on each call, configured for CPK JSON. Unknown properties are
 * ignored, and a single value is accepted where an array is expected. Beans without properties
 * serialize without error, and dates are written as text instead of numeric timestamps.
 */
package cz.sollania.portaro.ext.cpk;

import static com.fasterxml.jackson.databind.DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY;
import static com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
import static com.fasterxml.jackson.databind.SerializationFeature.FAIL_ON_EMPTY_BEANS;
import static com.fasterxml.jackson.databind.SerializationFeature.WRITE_DATES_AS_TIMESTAMPS;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class CpkClientObjectMapperFactory implements Provider<ObjectMapper> {

    @Override
    public ObjectMapper get() {
        return new ObjectMapper()
                .disable(FAIL_ON_UNKNOWN_PROPERTIES)
                .enable(ACCEPT_SINGLE_VALUE_AS_ARRAY)
                .disable(FAIL_ON_EMPTY_BEANS)
                .disable(WRITE_DATES_AS_TIMESTAMPS);
    }

}
