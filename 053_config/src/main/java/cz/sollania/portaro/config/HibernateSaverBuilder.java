/*
 * Assembles a Saver that turns a model into table writes from Hibernate metadata, sends them
 * through the DML appserver service, hands the returned ID back to the model and clears the
 * registered caches. of starts with the model saved as it is and the ID ignored.
 * intermediateConverting, idSaving and idSetting each return a new builder made only from the
 * converter, the response handler and the ID consumer, while withClearedCache and
 * generateWritesAsInsertOnly change the current builder. Because those new builders start with no
 * cache cleaners and the insert-only flag off, call the replacing methods first and the mutating
 * ones afterwards.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.appserver.GenericTableWriteSaver;
import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.HibernateMetadataExtractor;
import cz.sollania.portaro.appserver.dml.MetadataExtractorIntegrator;
import cz.sollania.portaro.appserver.dml.PreConvertingTableWriteGenerator;
import cz.sollania.portaro.appserver.dml.SaveTableWriteGeneratorJpa;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.JpaAppserverSaveResponseHandlerFactory;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.convert.EToEConverter;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class HibernateSaverBuilder<IN_MODEL extends Identified<IN_MODEL_ID>, IN_MODEL_ID, SAVED_MODEL> {

	@NonNull private final CacheService cacheService;
	@NonNull private final DmlAppserverService dmlAppserverService;
	@NonNull private final Converter<IN_MODEL, SAVED_MODEL> toSavedModelConverter;
	@NonNull private final AppserverResponseHandler<IN_MODEL_ID> idAppserverResponseExtractor;
	/**
	 * Receives the input model and the ID read from the appserver response, and is used to write a
	 * generated ID back into the model.
	 */
	@NonNull private final BiConsumer<IN_MODEL, IN_MODEL_ID> returnedObjectConsumer;
	/**
	 * Grows with each withClearedCache call; a cleaner added twice stays in the list twice.
	 */
	@NonNull private final List<CacheCleaner> cacheCleaners = new ArrayList<>();
	private boolean generateAsInsertOnly = false;

	public static <IN_MODEL extends Identified<IN_MODEL_ID>, IN_MODEL_ID> HibernateSaverBuilder<IN_MODEL, IN_MODEL_ID, IN_MODEL> of(
			@NonNull CacheService cacheService,
			@NonNull DmlAppserverService dmlAppserverService
	) {
		// SAVED_MODEL equals IN_MODEL here, so the table writes are generated from the model
		// itself, and the empty consumer discards the returned ID.
		return new HibernateSaverBuilder<>(
				cacheService,
				dmlAppserverService,
				EToEConverter.create(),
				NoOpAppserverResponseHandler.create(),
				(model, id) -> {}
		);
	}

	public HibernateSaverBuilder<IN_MODEL, IN_MODEL_ID, SAVED_MODEL> withClearedCacheName(String clearedCacheName) {
		// Gets the cleaner for the given name from CacheService, then adds it like any other
		// cleaner.
		return withClearedCache(cacheService.createCleanerFor(clearedCacheName));
	}

	public HibernateSaverBuilder<IN_MODEL, IN_MODEL_ID, SAVED_MODEL> withClearedCache(CacheCleaner cacheCleaner) {
		this.cacheCleaners.add(cacheCleaner);
		return this;
	}

	/**
	 * Marks TableWriteGenerator to generate all writes as INSERT (no UPDATE or INSERT selection and thus no SELECT).
	 */
	public HibernateSaverBuilder<IN_MODEL, IN_MODEL_ID, SAVED_MODEL> generateWritesAsInsertOnly() {
		this.generateAsInsertOnly = true;
		return this;
	}

	public <NEW_SAVED_MODEL> HibernateSaverBuilder<IN_MODEL, IN_MODEL_ID, NEW_SAVED_MODEL> intermediateConverting(@NonNull Converter<SAVED_MODEL, NEW_SAVED_MODEL> intermediateConverter) {
		// Runs the existing converter first and then the new one, e.g. IN_MODEL to an entity and
		// that entity to a further form.
		Converter<IN_MODEL, NEW_SAVED_MODEL> toNewModelConverter = toSavedModelConverter.andThen(intermediateConverter);
		return new HibernateSaverBuilder<>(cacheService, dmlAppserverService, toNewModelConverter, idAppserverResponseExtractor, returnedObjectConsumer);
	}

	/**
	 * WARNING: Not for MAIN model, use idSetting(Class, Converter, BiConsumer) instead.
	 * Use this for individual "other" models.
	 * @param idAppserverResponseExtractor See AppserverResponseHandler doc
	 * @param returnedObjectConsumer Used to set the ID you get from {@code idAppserverResponseExtractor} to input model
	 */
	public HibernateSaverBuilder<IN_MODEL, IN_MODEL_ID, SAVED_MODEL> idSaving(
			@NonNull AppserverResponseHandler<IN_MODEL_ID> idAppserverResponseExtractor,
			@NonNull BiConsumer<IN_MODEL, IN_MODEL_ID> returnedObjectConsumer
	) {
		return new HibernateSaverBuilder<>(cacheService, dmlAppserverService, toSavedModelConverter, idAppserverResponseExtractor, returnedObjectConsumer);
	}

	/**
	 * This is meant for the MAIN model.
	 * @param savingEntityClass Used to get the generated ID column name
	 * @param stringToModelIdConverter Converts the returned ID string to the model ID
	 * @param returnedObjectConsumer Used to set the ID you get from the appserver response to input model
	 */
	public HibernateSaverBuilder<IN_MODEL, IN_MODEL_ID, SAVED_MODEL> idSetting(
			@NonNull Class<? extends Identified<IN_MODEL_ID>> savingEntityClass,
			@NonNull Converter<String, IN_MODEL_ID> stringToModelIdConverter,
			@NonNull BiConsumer<IN_MODEL, IN_MODEL_ID> returnedObjectConsumer
	) {
		// Takes the metadata from the integrator's shared instance, which lets the handler find
		// the generated ID column of savingEntityClass.
		HibernateMetadataExtractor metadata = new HibernateMetadataExtractor(MetadataExtractorIntegrator.INSTANCE.getMetadata());
		var appserverSaveResponseHandler = JpaAppserverSaveResponseHandlerFactory.<IN_MODEL_ID>forAnyIdentifier(metadata, savingEntityClass, stringToModelIdConverter);
		return idSaving(appserverSaveResponseHandler, returnedObjectConsumer);
	}

	public Saver<IN_MODEL, IN_MODEL> build() {
		HibernateMetadataExtractor metadata = new HibernateMetadataExtractor(MetadataExtractorIntegrator.INSTANCE.getMetadata());
		// The converter runs before the JPA generator, which sees SAVED_MODEL and the insert-only
		// flag as it stands when build is called.
		TableWriteGenerator<IN_MODEL> preConvertingTableWriteGenerator = new PreConvertingTableWriteGenerator<>(
				toSavedModelConverter,
				new SaveTableWriteGeneratorJpa(metadata, generateAsInsertOnly)
		);
		// Hands the generator, the appserver service, the response handler, the ID consumer and
		// the cleaners to GenericTableWriteSaver.
		return GenericTableWriteSaver.of(preConvertingTableWriteGenerator, dmlAppserverService, idAppserverResponseExtractor, returnedObjectConsumer, cacheCleaners);
	}

}
