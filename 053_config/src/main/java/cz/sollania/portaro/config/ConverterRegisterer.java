package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.util.UUID;

import org.springframework.core.convert.converter.Converter;

/**
 * Registers id-to-model lookups so a model can be resolved from its id type, and each method
 * returns the registerer for chaining.
 */
public interface ConverterRegisterer {

	<MODEL> ConverterRegisterer registerForIntegerId(Class<MODEL> modelClass, ByIdLoadable<? extends MODEL, Integer> byIdLoadable);
	<MODEL> ConverterRegisterer registerForIntegerId(Class<MODEL> modelClass, ByIdLoadable<? extends MODEL, Integer> byIdLoadable, ByIdLoadable<? extends MODEL, String> byStringIdLoadable);
	<MODEL> ConverterRegisterer registerForLongId(Class<MODEL> modelClass, ByIdLoadable<? extends MODEL, Long> byIdLoadable);
	<MODEL> ConverterRegisterer registerForStringId(Class<MODEL> modelClass, ByIdLoadable<? extends MODEL, String> byIdLoadable);
	<MODEL> ConverterRegisterer registerForUuidId(Class<MODEL> modelClass, ByIdLoadable<? extends MODEL, UUID> byIdLoadable);

	/**
	 * Like registerForUuidId, but strings (plain UUIDs or other forms) are resolved by the given converter.
	 */
	<MODEL> ConverterRegisterer registerForUuidIdWithCustomFromStringConversion(Class<MODEL> modelClass, ByIdLoadable<? extends MODEL, UUID> byIdLoadable, Converter<String, MODEL> fromStringConverter);

	/**
	 * JSON writes the model as the object the converter makes of it.
	 */
	<MODEL, DTO> ConverterRegisterer registerToJsonSerializedObject(Class<MODEL> modelClass, Class<DTO> dtoClass, Converter<MODEL, DTO> toDtoConverter);

	/**
	 * For a model written as a string: both directions for MVC, a serializer and a deserializer for
	 * JSON.
	 */
	<MODEL> ConverterRegisterer registerForStringSerializedAndSeserializedObject(Class<MODEL> modelClass, Converter<MODEL, String> toStringConverter, Converter<String, MODEL> fromStringConverter);

	/**
	 * For a value model (e.g. a record) written in request parameters as a JSON object.
	 */
	<MODEL> ConverterRegisterer registerForValue(Class<MODEL> modelClass);
	
}
