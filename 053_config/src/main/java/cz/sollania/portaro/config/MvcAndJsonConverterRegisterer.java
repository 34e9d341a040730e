/*
 * Registers conversions for each model class in two places: a Spring FormatterRegistry, used for
 * request parameters and path values, and a Jackson SimpleModule of serializers and deserializers,
 * which take effect only once that module is registered with an ObjectMapper. The ID-based methods
 * build one IdToObjectConverter over the given loader. They reuse it for the ID type, the string
 * form and JSON, so all three resolve a model the same way. Every method returns this, so
 * registrations can be chained.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import cz.sollania.portaro.commons.convert.ChainingConverter;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerToAnyConverter;
import cz.sollania.portaro.commons.convert.StringToLongToAnyConverter;
import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.json.ByIntConverterJsonDeserializer;
import cz.sollania.portaro.commons.json.ByLongConverterJsonDeserializer;
import cz.sollania.portaro.commons.json.ByStringConverterJsonDeserializer;
import cz.sollania.portaro.commons.json.FromStringConvertingJsonDeserializer;
import cz.sollania.portaro.commons.json.ToStringConvertingJsonSerializer;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.io.IOException;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.format.FormatterRegistry;

@RequiredArgsConstructor
public class MvcAndJsonConverterRegisterer implements ConverterRegisterer {

	@NonNull private final FormatterRegistry conversionService;
	@NonNull private final SimpleModule objectMapperModule;

	@Override
	public <MODEL> MvcAndJsonConverterRegisterer registerForIntegerId(Class<MODEL> modelClass, ByIdLoadable<? extends MODEL, Integer> byIdLoadable) {
		// Shared by the Integer converter, the String converter and the JSON deserializer below.
		IdToObjectConverter<Integer, MODEL> idToModelConverter = new IdToObjectConverter<>(byIdLoadable);
		conversionService.addConverter(Integer.class, modelClass, idToModelConverter);
		// Strings such as request parameters are turned into the model by
		// StringToIntegerToAnyConverter wrapped around the same ID converter.
		conversionService.addConverter(String.class, modelClass, StringToIntegerToAnyConverter.nullConvertingToNull(idToModelConverter).throwWhenNull());
		objectMapperModule.addDeserializer(modelClass, new ByIntConverterJsonDeserializer<>(modelClass, idToModelConverter));
		return this;
	}

	@Override
	public <MODEL> MvcAndJsonConverterRegisterer registerForIntegerId(Class<MODEL> modelClass, ByIdLoadable<? extends MODEL, Integer> byIdLoadable, ByIdLoadable<? extends MODEL, String> byStringIdLoadable) {
		IdToObjectConverter<Integer, MODEL> idToModelConverter = new IdToObjectConverter<>(byIdLoadable);
		conversionService.addConverter(Integer.class, modelClass, idToModelConverter);
		// Unlike the one-loader overload, strings are looked up as string IDs by the second
		// loader, while the JSON deserializer still uses the integer converter.
		conversionService.addConverter(String.class, modelClass, new IdToObjectConverter<>(byStringIdLoadable));
		objectMapperModule.addDeserializer(modelClass, new ByIntConverterJsonDeserializer<>(modelClass, idToModelConverter));
		return this;
	}

	@Override
	public <MODEL> ConverterRegisterer registerForLongId(Class<MODEL> modelClass, ByIdLoadable<? extends MODEL, Long> byIdLoadable) {
		// Follows the same pattern as the integer variant, with Long IDs for MVC, strings and
		// JSON.
		IdToObjectConverter<Long, MODEL> idToModelConverter = new IdToObjectConverter<>(byIdLoadable);
		conversionService.addConverter(Long.class, modelClass, idToModelConverter);
		conversionService.addConverter(String.class, modelClass, new StringToLongToAnyConverter<>(idToModelConverter).throwWhenNull());
		objectMapperModule.addDeserializer(modelClass, new ByLongConverterJsonDeserializer<>(modelClass, idToModelConverter));
		return this;
	}

	@Override
	public <MODEL> MvcAndJsonConverterRegisterer registerForStringId(Class<MODEL> modelClass, ByIdLoadable<? extends MODEL, String> byIdLoadable) {
		IdToObjectConverter<String, MODEL> stringToModelConverter = new IdToObjectConverter<>(byIdLoadable);
		// With string IDs, one converter serves both MVC strings and JSON, and no numeric form is
		// registered.
		conversionService.addConverter(String.class, modelClass, stringToModelConverter);
		objectMapperModule.addDeserializer(modelClass, new ByStringConverterJsonDeserializer<>(modelClass, stringToModelConverter));
		return this;
	}

	@Override
	public <MODEL> ConverterRegisterer registerForUuidId(Class<MODEL> modelClass, ByIdLoadable<? extends MODEL, UUID> byIdLoadable) {
		IdToObjectConverter<UUID, MODEL> idToModelConverter = new IdToObjectConverter<>(byIdLoadable);
		// StringToUuidConverter first turns the string into a UUID, which is then loaded; MVC and
		// JSON share this chained converter.
		ChainingConverter<String, UUID, MODEL> stringToModelConverter = new ChainingConverter<>(StringToUuidConverter.INSTANCE, idToModelConverter).throwWhenNull();
		conversionService.addConverter(UUID.class, modelClass, idToModelConverter);
		conversionService.addConverter(String.class, modelClass, stringToModelConverter);
		objectMapperModule.addDeserializer(modelClass, new ByStringConverterJsonDeserializer<>(modelClass, stringToModelConverter));
		return this;
	}

	@Override
	public <MODEL> MvcAndJsonConverterRegisterer registerForUuidIdWithCustomFromStringConversion(Class<MODEL> modelClass, ByIdLoadable<? extends MODEL, UUID> byIdLoadable, Converter<String, MODEL> fromStringConverter) {
		// Only the UUID form goes through the loader; strings in MVC and in JSON go solely through
		// fromStringConverter.
		conversionService.addConverter(UUID.class, modelClass, new IdToObjectConverter<>(byIdLoadable));
		conversionService.addConverter(String.class, modelClass, fromStringConverter);
		objectMapperModule.addDeserializer(modelClass, new ByStringConverterJsonDeserializer<>(modelClass, fromStringConverter));
		return this;
	}

	@Override
	public <MODEL, DTO> MvcAndJsonConverterRegisterer registerToJsonSerializedObject(Class<MODEL> modelClass, Class<DTO> dtoClass, Converter<MODEL, DTO> toDtoConverter) {
		// Only serialization is registered here; no deserializer or MVC conversion is added for
		// the model.
		objectMapperModule.addSerializer(modelClass, new StdSerializer<MODEL>(modelClass) {
			@Override
			public void serialize(MODEL value, JsonGenerator gen, SerializerProvider provider) throws IOException {
				// The DTO is written with whatever serializer Jackson finds for dtoClass, so the
				// DTO's own annotations and registered serializers apply.
				provider.findValueSerializer(dtoClass).serialize(toDtoConverter.convert(value), gen, provider);
			}
		});
		return this;
	}

	@Override
	public <MODEL> MvcAndJsonConverterRegisterer registerForStringSerializedAndSeserializedObject(Class<MODEL> modelClass, Converter<MODEL, String> toStringConverter, Converter<String, MODEL> fromStringConverter) {
		// The same pair of converters is registered in all four places, so MVC and JSON agree on
		// the string form.
		conversionService.addConverter(modelClass, String.class, toStringConverter);
		conversionService.addConverter(String.class, modelClass, fromStringConverter);
		objectMapperModule.addSerializer(modelClass, new ToStringConvertingJsonSerializer<>(modelClass, toStringConverter));
		objectMapperModule.addDeserializer(modelClass, new FromStringConvertingJsonDeserializer<>(modelClass, fromStringConverter));
		return this;
	}

	@Override
	public <MODEL> MvcAndJsonConverterRegisterer registerForValue(Class<MODEL> modelClass) {
		// JSON bodies deserialize the value as they are; request parameters carry it as JSON text.
		ObjectMapper objectMapper = new ObjectMapper();
		conversionService.addConverter(String.class, modelClass, source -> {
			try {
				return objectMapper.readValue(source, modelClass);
			} catch (JsonProcessingException e) {
				// A parse failure becomes an IllegalArgumentException that names the class and the
				// input, e.g. for a class Foo and the input x it reads: Cannot read Foo from 'x'.
				throw new IllegalArgumentException("Cannot read %s from '%s'".formatted(modelClass.getSimpleName(), source), e);
			}
		});
		return this;
	}

}
