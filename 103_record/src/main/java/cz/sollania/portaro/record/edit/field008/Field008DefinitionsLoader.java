/*
 * Builds the field 008 definitions from injected providers and keeps the result in the Spring
 * cache named by CACHE_NAME. getDefinitions reads every list and position provider and looks up
 * the two dictionary-backed positions by their datatype. clearCache empties that cache, so the
 * next getDefinitions call reads all providers again. Implementing CacheCleaner exposes that
 * eviction through clearCache.
 */
package cz.sollania.portaro.record.edit.field008;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.datatype.ScalarDatatype;

import java.beans.ConstructorProperties;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"acceptableValuesProviderLoader", "codeEntityProvider", "labelEntitiesProvider",
		"documentTypeEntitiesProvider", "publicationStatusProvider", "modifiedRecordProvider", "catalogingSourceProvider"})))
public class Field008DefinitionsLoader implements CacheCleaner {

	// Resolves a datatype to the provider of its acceptable values; it may return null, which
	// createPositionFromDictionary rejects.
	@NonNull
	ByIdLoadable<@Nullable AllValuesProvider<? extends LabeledIdentified<?>>, ScalarDatatype> acceptableValuesProviderLoader;
	@NonNull
	AllValuesProvider<Field008CodeEntity> codeEntityProvider;
	@NonNull
	AllValuesProvider<Field008LabelEntity> labelEntitiesProvider;
	@NonNull
	AllValuesProvider<Field008DocumentTypeEntity> documentTypeEntitiesProvider;
	@NonNull
	Provider<Field008Position> publicationStatusProvider;
	@NonNull
	Provider<Field008Position> modifiedRecordProvider;
	@NonNull
	Provider<Field008Position> catalogingSourceProvider;

	public static final String CACHE_NAME = "field008definitions";

	// The method takes no arguments, so the cache holds a single entry, and provider changes stay
	// unseen until clearCache runs. Caching applies only to calls made through the Spring proxy,
	// not to calls from inside this class.
	@Cacheable(CACHE_NAME)
	public Field008Definitions getDefinitions() {

		return new Field008Definitions(
				codeEntityProvider.getAll(),
				labelEntitiesProvider.getAll(),
				documentTypeEntitiesProvider.getAll(),
				createPositionFromDictionary(Field008EditFormData.PLACE_OF_PUBLICATION_LABEL, COUNTRY_CODE_DATATYPE),
				createPositionFromDictionary(Field008EditFormData.LANGUAGE_LABEL, LANGUAGE_CODE_DATATYPE),
				publicationStatusProvider.get(),
				modifiedRecordProvider.get(),
				catalogingSourceProvider.get());
	}

	@NonNull
	private Field008PositionWithDictionaryValue createPositionFromDictionary(final String placeOfPublicationLabel,
			final ScalarDatatype countryCodeDatatype) {

		// Throws NullPointerException when no acceptable-values provider exists for the datatype;
		// that fails the whole getDefinitions call, and nothing is cached.
		final AllValuesProvider<? extends LabeledIdentified<?>> valuesProvider = Objects.requireNonNull(
				acceptableValuesProviderLoader.getById(countryCodeDatatype));
		return new Field008PositionWithDictionaryValue(placeOfPublicationLabel, valuesProvider.getAll());
	}

	// The body is empty because the annotation alone removes all entries from the cache when the
	// method is called through the Spring proxy.
	@CacheEvict(value = CACHE_NAME, allEntries = true)
	public void clearCache() {
	}

	// These are the acceptable-values group datatypes for the place-of-publication and language
	// positions. Being static, they are initialized before any instance method uses them, even
	// though they are declared last.
	private static final ScalarDatatype COUNTRY_CODE_DATATYPE = Datatype.acceptableValuesGroupValue("VALZEME");
	private static final ScalarDatatype LANGUAGE_CODE_DATATYPE = Datatype.acceptableValuesGroupValue("VALJAZYK");
}
