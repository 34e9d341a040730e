/*
 * Wires the form-editing stack as Spring beans: a def_val code-book loader for acceptable-value
 * groups, registries that map datatypes to value providers, a datatype-driven value-editor loader,
 * and a form factory that resolves each form field's editor. Injected providers feed
 * DatatypedAcceptableValuesRegistry, which feeds AcceptableValuesProviderLoaderDispatcher,
 * DispatchingValueEditorByDatatypeLoader and the property resolvers used by
 * AnnotationFormByFormObjectFactory. Calls between bean methods in this @Configuration class go
 * through Spring's proxy, so repeated calls such as defValAcceptableValuesGroupLoader() yield one
 * shared instance. The annotation-aware editor list starts empty and is filled only when
 * ApplicationReadyEvent fires.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.FilteredAllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledValuesGroup;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.CompositeByIdLoader;
import cz.sollania.portaro.commons.object.repo.ConvertingLoader;
import cz.sollania.portaro.commons.object.repo.IdAndOptIdAndIdsLoadable;
import cz.sollania.portaro.core.editor.AcceptableValuesProviderLoaderDispatcher;
import cz.sollania.portaro.core.editor.DispatchingValueEditorByDatatypeLoader;
import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.datatype.DatatypableStringConverterImpl;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.datatype.DatatypedAcceptableValuesRegistry;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.file.FileConstants;
import cz.sollania.portaro.file.filecategory.FileCategory;
import cz.sollania.portaro.form.editor2.AnnotationBasedEditedPropertyResolver;
import cz.sollania.portaro.form.property.CompositeEditedPropertyResolver;
import cz.sollania.portaro.form.property.EditedPropertyResolver;
import cz.sollania.portaro.form.property.StaticEditedPropertyResolver;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeLoader;
import cz.sollania.portaro.form.editor.resolver.ValueEditorByPropertyResolver;
import cz.sollania.portaro.form.editor.resolver.ValueEditorByPropertyResolverByByDatatypeResolver;
import cz.sollania.portaro.form.editor.resolver.ValueEditorByPropertyResolverByExtractingFromEditedProperty;
import cz.sollania.portaro.form.editor.resolver.ValueEditorByPropertyResolverComposite;
import cz.sollania.portaro.form.form.AnnotationFormByFormObjectFactory;
import cz.sollania.portaro.form.formobject.ConfirmedValidator;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.editor2.FieldsWhiteListResolver;
import cz.sollania.portaro.form.editor2.FieldsWhiteListResolver;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.FormObjectPrototypeFactory;
import cz.sollania.portaro.form.editor2.acceptableroot.AcceptableRootValueEditorResolver;
import cz.sollania.portaro.form.editor2.accessnumber.AccessNumberValueEditorResolver;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditorResolver;
import cz.sollania.portaro.form.editor2.date.DateValueEditorResolver;
import cz.sollania.portaro.form.editor2.list.ListValueEditorResolver;
import cz.sollania.portaro.form.editor2.markdown.MarkdownValueEditorResolver;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditorResolver;
import cz.sollania.portaro.form.editor2.number.NumberValueEditorResolver;
import cz.sollania.portaro.form.editor2.object.ObjectValueEditorResolver;
import cz.sollania.portaro.form.editor2.password.PasswordValueEditorResolver;
import cz.sollania.portaro.form.editor2.price.PriceValueEditorResolver;
import cz.sollania.portaro.form.editor2.range.RangeValueEditorResolver;
import cz.sollania.portaro.form.editor2.scannabletext.ScannableTextValueEditorResolver;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditValueEditorResolver;
import cz.sollania.portaro.form.editor2.signature.SignatureValueEditorResolver;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditorResolver;
import cz.sollania.portaro.form.editor2.text.TextValueEditorResolver;
import cz.sollania.portaro.form.editor2.year.YearValueEditorResolver;
import cz.sollania.portaro.form.formobject.ConfirmedValidator;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.object.JpaPhraseEntityLoader;
import cz.sollania.portaro.object.PhraseEntity;
import cz.sollania.portaro.object.PhraseEntityLoader;
import cz.sollania.portaro.object.SpringDbAcceptableValuesGroupDefValLoader;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.sql.generator.QueryFactory;

import jakarta.persistence.EntityManager;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.ConversionService;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@AllArgsConstructor
@Slf4j
public class ValueEditorConfig {

  @NonNull
  private final NamedParameterJdbcOperations jdbcTemplate;
  @NonNull
  private final QueryFactory queryFactory;
  @NonNull
  private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
  @NonNull
  private final ConversionService conversionService;
  @NonNull
  private final CompositeByIdLoader<ScalarDatatype, String> scalarDatatypeLoader;
  @NonNull
  private final AllValuesProvider<Fond> enabledFondsProvider;
  @NonNull
  private final AllValuesProvider<@NonNull Fond> readerShowableFondsProvider;
  @NonNull
  private final AllValuesProvider<Fond> readerShowableAuthorityFondsProvider;
  @NonNull
  private final AllValuesProvider<Fond> readerShowableDocumentFondsProvider;
  @NonNull
  private final AllValuesProvider<RecordStatus> recordStatusLoader;
  @NonNull
  private final AllValuesProvider<Location> locationLoader;
  @NonNull
  private final AllValuesProvider<Department> departmentLoader;
  /**
   * Second source of acceptable-value groups next to the def_val loader; both loaders are passed,
   * in the same order, to the string converter and to the acceptable-values dispatcher.
   */
  @NonNull
  private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>>, String> iniAcceptableValuesGroupLoader;
  @NonNull
  private final EntityManager entityManager;
  @NonNull
  private final AllValuesProvider<FileCategory> fileCategoryLoader;
  @NonNull
  private final AllValuesProvider<FileCategory> allowedFileCategoryLoader;
  /**
   * Handed to the field whitelist resolver, to both form factories and to 13 of the 18 editor
   * resolvers registered in registerModule.
   */
  @NonNull
  private final BeanFactory beanFactory;
  @NonNull
  private final AuthenticationHolder authenticationHolder;
  @NonNull
  private final Provider<Department> currentDepartmentProvider;

  /**
   * The def_val loader comes from the proxied bean method, so this converter holds the same cached
   * instance that the dispatcher and the datatype converting loader receive.
   */
  @Bean
  public DatatypableStringConverter datatypableStringConverter() {
    return new DatatypableStringConverterImpl(conversionService,
            defValAcceptableValuesGroupLoader(),
            iniAcceptableValuesGroupLoader
    );
  }

  @Bean
  public IdAndOptIdAndIdsLoadable<LabeledValuesGroup<LabeledIdentified<String>>, String> defValAcceptableValuesGroupLoader() {

    // Groups are read from the database through SpringDbAcceptableValuesGroupDefValLoader and kept
    // in a static cache named by the simple class name, LabeledValuesGroup.
    return codebookLoaderBuilderFactory.create()
            .providedBy(new SpringDbAcceptableValuesGroupDefValLoader(jdbcTemplate, queryFactory))
            .staticCached(LabeledValuesGroup.class.getSimpleName())
            .fallbackWhenNotFoundById(id -> {
              // An unknown id does not fail: the lookup logs that table def_val has no group whose
              // kod_val equals the id and returns a group built from the id alone, so for id X
              // callers get a LabeledValuesGroup for X instead of an exception.
              log.warn("V tabulce {} chybi skupina s {} = {}", "def_val", "kod_val", id);
              return new LabeledValuesGroup(id);
            })
            .build();
  }

  /**
   * Turns each group the def_val loader returns into a scalar datatype via
   * Datatype.acceptableValuesGroupValue; because of the not-found fallback above, an id absent
   * from def_val still yields a datatype.
   */
  @Bean
  public IdAndOptIdAndIdsLoadable<ScalarDatatype, String> defValAcceptableValuesGroupValueDatatypeLoader() {
    return ConvertingLoader.ofConvertingEachBy(defValAcceptableValuesGroupLoader(), group -> Datatype.acceptableValuesGroupValue((LabeledValuesGroup) group));
  }

  /**
   * The repository is built by hand over the injected EntityManager instead of through Spring Data
   * repository scanning, giving the loader the standard SimpleJpaRepository operations for
   * PhraseEntity.
   */
  @Bean
  public PhraseEntityLoader phraseEntityLoader() {
    return new JpaPhraseEntityLoader(new SimpleJpaRepository(PhraseEntity.class, entityManager));
  }

  /**
   * With ScopedProxyMode.INTERFACES, injection points receive a JDK proxy that implements
   * ValueEditorByDatatypeLoader, not DispatchingValueEditorByDatatypeLoader itself, so consumers
   * must depend on the interface; a cast to the concrete class would fail.
   */
  @Bean
  @Scope(proxyMode = ScopedProxyMode.INTERFACES)
  public ValueEditorByDatatypeLoader valueEditorByDatatypeLoader() {
    return new DispatchingValueEditorByDatatypeLoader(acceptableValuesProviderLoader());
  }

  /**
   * Uses the allowed registry, not the all registry, so the values this dispatcher serves for
   * fonds come from the reader-showable providers and file categories come from the allowed
   * loader.
   */
  @Bean
  public AcceptableValuesProviderLoaderDispatcher acceptableValuesProviderLoader() {
    return new AcceptableValuesProviderLoaderDispatcher(allowedDatatypeToAllValuesProviderMap(),
            defValAcceptableValuesGroupLoader(),
            iniAcceptableValuesGroupLoader
    );
  }

  /**
   * The narrower of the two registries: each datatype constant maps to one provider, with fonds
   * limited to reader-showable ones and file categories to allowed ones.
   */
  @Bean
  public DatatypedAcceptableValuesRegistry allowedDatatypeToAllValuesProviderMap() {
    return new DatatypedAcceptableValuesRegistry()
            .registerEquals(RecordConstants.Datatype.FOND, readerShowableFondsProvider)
            .registerEquals(RecordConstants.Datatype.DOCUMENT_FOND, readerShowableDocumentFondsProvider)
            .registerEquals(RecordConstants.Datatype.AUTHORITY_FOND, readerShowableAuthorityFondsProvider)
            .registerEquals(RecordConstants.Datatype.RECORD_STATUS, recordStatusLoader)
            .registerEquals(CoreConstants.Datatype.DEPARTMENT, departmentLoader)
            .registerEquals(ExemplarConstants.Datatype.LOCATION, locationLoader)
            .registerEquals(FileConstants.Datatype.FILE_CATEGORY, allowedFileCategoryLoader);
  }

  /**
   * Starts from the allowed registry and registers broader providers for four datatypes; for
   * example DOCUMENT_FOND maps here to the enabled fonds for which Fond::isOfDocument is true
   * instead of the reader-showable document fonds. RECORD_STATUS, DEPARTMENT and LOCATION get no
   * new entry here.
   */
  @Bean
  public DatatypedAcceptableValuesRegistry allDatatypeToAllValuesProviderMap() {
    return new DatatypedAcceptableValuesRegistry(allowedDatatypeToAllValuesProviderMap())
            .registerEquals(RecordConstants.Datatype.FOND, enabledFondsProvider)
            .registerEquals(RecordConstants.Datatype.DOCUMENT_FOND, new FilteredAllValuesProvider<>(enabledFondsProvider, Fond::isOfDocument))
            .registerEquals(RecordConstants.Datatype.AUTHORITY_FOND, new FilteredAllValuesProvider<>(enabledFondsProvider, Fond::isOfAuthority))
            .registerEquals(FileConstants.Datatype.FILE_CATEGORY, fileCategoryLoader);
  }

  @Bean
  public FieldsWhiteListResolver enabledFormFieldsResolver() {
    return new FieldsWhiteListResolver(beanFactory);
  }

  /**
   * Starts empty; the resolvers are added in registerModule because ObjectValueEditorResolver
   * needs formByFormObjectFactory, which needs annotationBasedEditedPropertyResolver, which is
   * built on this list, so creating them here would form a cycle.
   */
  @Bean
  public List<AnnotationsAwareValueEditorResolver> valueEditorAnnotationsResolvers() {
    return new ArrayList<>();
  }

  @Bean
  public AnnotationBasedEditedPropertyResolver annotationBasedEditedPropertyResolver() {
    return new AnnotationBasedEditedPropertyResolver(valueEditorAnnotationsResolvers());
  }

  /**
   * The resolver that takes an editor from the edited property itself is listed before the one
   * that derives an editor from the property's datatype through the proxied loader.
   */
  @Bean
  public ValueEditorByPropertyResolver valueEditorByPropertyResolver() {
    return new ValueEditorByPropertyResolverComposite(List.of(
            new ValueEditorByPropertyResolverByExtractingFromEditedProperty(),
            new ValueEditorByPropertyResolverByByDatatypeResolver(valueEditorByDatatypeLoader())
    ));
  }

  /**
   * The static resolver built on the composite above is listed ahead of the annotation-based one,
   * and both reach AnnotationFormByFormObjectFactory together with the field whitelist resolver.
   */
  @Bean
  public FormByFormObjectFactory formByFormObjectFactory() {
    var resolver = new StaticEditedPropertyResolver(valueEditorByPropertyResolver());
    EditedPropertyResolver compositeEditedPropertyResolver = new CompositeEditedPropertyResolver(List.of(resolver, annotationBasedEditedPropertyResolver()));

    return new AnnotationFormByFormObjectFactory(
            enabledFormFieldsResolver(),
            compositeEditedPropertyResolver,
            beanFactory
    );
  }

  @Bean
  public FormObjectPrototypeFactory formObjectPrototypeFactory() {
    return new FormObjectPrototypeFactory(beanFactory);
  }

  /**
   * The provider bean is a singleton, but the validators it hands out are made with new, so they
   * are not Spring beans and receive no injection.
   */
  @Bean
  public Provider<@NonNull ConfirmedValidator> confirmedValidatorProvider() {
    // Same rule: each call creates a new ConfirmedValidator.
    return ConfirmedValidator::new;
  }

  /**
   * Runs on ApplicationReadyEvent, after every bean here exists, which lets resolvers that need
   * formByFormObjectFactory or annotationBasedEditedPropertyResolver be built without a
   * construction cycle.
   */
  @EventListener(ApplicationReadyEvent.class)
  public void registerModule() {

    // Adds the def_val group datatype loader to the shared composite, so from this point scalar
    // datatype lookups by id can also be answered from def_val groups.
    scalarDatatypeLoader.add(defValAcceptableValuesGroupValueDatatypeLoader());

    // Appends the 18 editor resolvers, in this order, to the same list instance the
    // annotation-based resolver was given; ListValueEditorResolver and ObjectValueEditorResolver
    // receive that resolver and the form factory, which themselves draw on this list.
    valueEditorAnnotationsResolvers().addAll(List.of(
            new BooleanValueEditorResolver(beanFactory),
            new TextValueEditorResolver(beanFactory),
            new DateValueEditorResolver(),
            new AcceptableRootValueEditorResolver(beanFactory),
            new SingleAcceptableValueEditorResolver(beanFactory),
            new MultipleAcceptableValueEditorResolver(beanFactory),
            new SearchOrEditValueEditorResolver(beanFactory),
            new ScannableTextValueEditorResolver(beanFactory),
            new AccessNumberValueEditorResolver(beanFactory),
            new SignatureValueEditorResolver(beanFactory),
            new NumberValueEditorResolver(),
            new YearValueEditorResolver(),
            new RangeValueEditorResolver(beanFactory),
            new MarkdownValueEditorResolver(),
            new ListValueEditorResolver(annotationBasedEditedPropertyResolver(), formObjectPrototypeFactory(), beanFactory)
            , new ObjectValueEditorResolver(formByFormObjectFactory(), formObjectPrototypeFactory())
            , new PasswordValueEditorResolver(beanFactory)
            , new PriceValueEditorResolver(beanFactory)
    ));
  }
}
