/*
 * Builds the beans that decide access to files and records. databasedFilterLoader registers one
 * matcher builder per matcher type, each reading its settings from the row's value string, and
 * chains the loaders that read filter rows, their matcher relations and the matchers. filterLoader
 * puts fixed file-access filters under the keys 1, 2 and 5 and hands them, together with the
 * database loader, to EnhancingFilterLoader. The directoryChainLoader bean is shared by all file
 * matchers.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.app.CatalogConstants;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.convert.StringToIntegerListConverter;
import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.ip.FromToIpAddressRange;
import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.commons.ip.IpAddressInRangeResolver;
import cz.sollania.portaro.commons.ip.ListedIpAddressRange;
import cz.sollania.portaro.commons.ip.StringToIpAddressConverter;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.file.directory.DirectoryChainLoader;
import cz.sollania.portaro.file.directory.SpringDbDirectoryLoader;
import cz.sollania.portaro.file.matcher.FileCategoryMatcher;
import cz.sollania.portaro.file.matcher.FileMatchers;
import cz.sollania.portaro.filter.EnhancingFilterLoader;
import cz.sollania.portaro.filter.FilterLoader;
import cz.sollania.portaro.filter.FilterLoaderByRowLoader;
import cz.sollania.portaro.filter.FilterMatcherRelationDtoLoader;
import cz.sollania.portaro.filter.FilterMatcherRelationDtoLoaderJpa;
import cz.sollania.portaro.filter.FilterMatcherRelationEntity;
import cz.sollania.portaro.filter.FirstExactFilter;
import cz.sollania.portaro.filter.IdentifiedFilter;
import cz.sollania.portaro.filter.MatcherFilter;
import cz.sollania.portaro.filter.SpringDbFilterEntityLoader;
import cz.sollania.portaro.matcher.AlwaysMatchMatcher;
import cz.sollania.portaro.matcher.LazyMatcher;
import cz.sollania.portaro.matcher.MatcherEntity;
import cz.sollania.portaro.matcher.MatcherFactory;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.collection.FileRecordCollectionMatcher;
import cz.sollania.portaro.record.collection.RecordCollectionContainQuery;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.document.DocumentDirectoryLoader;
import cz.sollania.portaro.record.matcher.FileDocumentMatcher;
import cz.sollania.portaro.record.matcher.FileRecordSubfieldValueMatcher;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.matcher.AccessToItemAdaptingMatcher;
import cz.sollania.portaro.user.matcher.AdministratorAllowingMatcher;
import cz.sollania.portaro.user.matcher.BlockedUserMatcher;
import cz.sollania.portaro.user.matcher.ConcreteUserMatcher;
import cz.sollania.portaro.user.matcher.IpAddressMatcher;
import cz.sollania.portaro.user.matcher.LoggedUserMatcher;
import cz.sollania.portaro.user.matcher.ReaderCategoryMatcher;
import cz.sollania.portaro.user.matcher.ValidRegistrationMatcher;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.util.Assert;

/**
 * Filtry přístupu (k souborům, záznamům): pevně dané filtry a filtry z tabulek filter_row,
 * filter_matcher a matcher.
 */
@Configuration
@RequiredArgsConstructor
public class FilterConfig {

    /**
     * entityManager, modelBeanBuilder, jdbcTemplate and queryFactory serve only to build the
     * database loader chain, and cacheService only for its cache cleaner; the other fields go into
     * directory loading and the matchers.
     */
    @NonNull private final EntityManager entityManager;
    @NonNull private final ModelBeanBuilder modelBeanBuilder;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final AllByIdsLoadable<Record, UUID> richRecordLoader;
    @NonNull private final CacheService cacheService;
    @NonNull private final SpringDbDirectoryLoader directoryLoader;
    @NonNull private final IpAddressInRangeResolver internalIpResolver;
    @NonNull private final AllIdsByDirectoryProvider allRecordIdsByDirectoryProvider;
    @NonNull private final ByIdLoadable<FileAccessType, Integer> fileAccessTypeLoader;
    /**
     * Potřeba jen pro matcher typu FileDocumentCollection, proto až při jeho vytvoření.
     */
    @NonNull private final ObjectProvider<RecordCollectionContainQuery> recordCollectionPersistentStorageContainQuery;

    /**
     * Calls to directoryChainLoader() from the other bean methods go through the Spring
     * configuration proxy, so they get this one bean rather than a new lambda.
     */
    @Bean
    public DirectoryChainLoader directoryChainLoader() {
        return directoryLoader::getThisAndParentsChain;
    }

    @Bean
    public FilterLoader databasedFilterLoader() {
        // Each lambda runs when a matcher row of its type is turned into a matcher, not at
        // startup, so a malformed value fails only then.
        final MatcherFactory matcherFactory = new MatcherFactory();
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_ALWAYS_MATCH, dto -> new AlwaysMatchMatcher().withSourceOf(dto));
        // The value is a comma-separated list of integers.
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_CONCRETE_USER, dto -> new ConcreteUserMatcher(new StringToIntegerListConverter(",").convert(dto.getValue())).withSourceOf(dto));
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_ADMINISTRATOR_LOGGED_USER, dto -> new AdministratorAllowingMatcher().withSourceOf(dto));
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_IP_ADDRESS, dto -> {
            // Each item of the value list is converted to an IpAddress.
            final List<IpAddress> ipAddresses = ListUtil.convert(new StringToStringListConverter().convert(dto.getValue()), new StringToIpAddressConverter());
            return new IpAddressMatcher(new ListedIpAddressRange(ipAddresses)).withSourceOf(dto);
        });
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_IP_ADDRESS_RANGE, dto -> {
            final List<IpAddress> ipAddressPair = ListUtil.convert(new StringToStringListConverter().convert(dto.getValue()), new StringToIpAddressConverter());
            // A range value must give exactly two addresses, from and to; any other count makes
            // Assert.state throw IllegalStateException.
            Assert.state(ipAddressPair.size() == 2, "IpAddressRange must have exactly 2 items");
            return new IpAddressMatcher(new FromToIpAddressRange(ipAddressPair.get(0), ipAddressPair.get(1))).withSourceOf(dto);
        });
        // The addresses come from the injected internal-IP resolver; the row's value is not read
        // here.
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_INTERNAL_IP, dto -> new IpAddressMatcher(internalIpResolver).withSourceOf(dto));
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_LOGGED_USER, dto -> new LoggedUserMatcher().withSourceOf(dto));
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_BLOCKED_USER, dto -> new BlockedUserMatcher().withSourceOf(dto));
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_VALID_REGISTRATION, dto -> new ValidRegistrationMatcher().withSourceOf(dto));
        // The value is read as a list of strings by a converter set up with throwOnBlankItems.
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_READER_CATEGORY, dto -> new ReaderCategoryMatcher(new StringToStringListConverter().throwOnBlankItems().convert(dto.getValue())).withSourceOf(dto));
        // File matchers are wrapped in AccessToItemAdaptingMatcher; this one receives the row
        // through accessTypeIs instead of withSourceOf.
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_FILE_ACCESS_TYPE, dto -> new AccessToItemAdaptingMatcher(fileMatchers().accessTypeIs(dto, dto.getValue())));
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_FILE_CATEGORY, dto -> new AccessToItemAdaptingMatcher(new FileCategoryMatcher(new StringToIntegerListConverter().convert(dto.getValue())).withSourceOf(dto)));
        // The same access-type matcher as above, wrapped in thisOrParentDirectory.
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_FILE_DIRECTORY_INHERITING_ACCESS_TYPE, dto -> new AccessToItemAdaptingMatcher(fileMatchers().thisOrParentDirectory(fileMatchers().accessTypeIs(dto, dto.getValue()))));
        // The value is a delimited list of UUIDs.
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_FILE_DOCUMENT, dto -> new AccessToItemAdaptingMatcher(new FileDocumentMatcher(StringToUuidConverter.DELIMITED_LIST_CONVERTER.convert(dto.getValue()), allRecordIdsByDirectoryProvider, directoryChainLoader()).withSourceOf(dto))); // by documentRecordIdentifier(s)
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_FILE_DOCUMENT_SUBFIELD_VALUE, dto -> {
            // The value is split on "=": the first item is parsed by FieldTypeId.parseSubfield,
            // the second is the value to match, and any further items are ignored.
            final List<String> keyValue = ListUtil.toList(dto.getValue(), "=");
            return new AccessToItemAdaptingMatcher(new FileRecordSubfieldValueMatcher(directoryChainLoader(), allRecordIdsByDirectoryProvider, richRecordLoader, FieldTypeId.parseSubfield(keyValue.get(0)), keyValue.get(1)).withSourceOf(dto));
        });

        // The value is a single UUID.
        matcherFactory.register(CatalogConstants.MatcherTypes.MATCHER_FILE_DOCUMENT_COLLECTION, dto -> new AccessToItemAdaptingMatcher(new FileRecordCollectionMatcher(new DocumentDirectoryLoader(directoryChainLoader(), directoryLoader, allRecordIdsByDirectoryProvider), recordCollectionPersistentStorageContainQuery.getObject(), StringToUuidConverter.INSTANCE.convert(dto.getValue())).withSourceOf(dto)));

        // From here on the loader chain is built: matchers by id, filter-matcher relations through
        // a JPA repository over the entity manager, and filter rows by JDBC combining both.
        // FilterLoaderByRowLoader then turns the rows into filters with the matcher factory above.
        final AllByIdsLoadable<MatcherEntity, Integer> matcherLoader = modelBeanBuilder.<MatcherEntity, Integer>allByIdsLoader(MatcherEntity.class);
        FilterMatcherRelationDtoLoader filterMatcherRelationDtoLoader = new FilterMatcherRelationDtoLoaderJpa(
                new SimpleJpaRepository<>(FilterMatcherRelationEntity.class, entityManager)
        );
        final SpringDbFilterEntityLoader filterEntityLoader = new SpringDbFilterEntityLoader(jdbcTemplate, queryFactory, filterMatcherRelationDtoLoader, matcherLoader);
        final FilterLoaderByRowLoader bean = new FilterLoaderByRowLoader(filterEntityLoader, matcherFactory);
        // Registers the Spring cache "filterByRootId" for cleaning under the IdentifiedFilter
        // group name.
        cacheService.registerSpringCacheCleaner(IdentifiedFilter.class.getSimpleName(), "filterByRootId");

        return bean;
    }

    @Bean @Scope(proxyMode = ScopedProxyMode.INTERFACES)
    public FilterLoader filterLoader() {

        // Each FirstExactFilter holds MatcherFilter.ofDenyOnMatchElseNext entries in their listed
        // order, and its own id and its children's ids form one block, here 1_000_001 to
        // 1_000_005. fileMatchers() is evaluated right away, so each method reference is bound to
        // its own FileMatchers instance, and LazyMatcher receives only that reference.
        final FirstExactFilter filter1 = new FirstExactFilter(1_000_001, List.of(
                MatcherFilter.ofDenyOnMatchElseNext(1_000_002, LazyMatcher.create(fileMatchers()::adminFileAccessTypeAndNotAdminLogged), Texts.ofNative("File is accessible only for administrators")),
                MatcherFilter.ofDenyOnMatchElseNext(1_000_003, LazyMatcher.create(fileMatchers()::editorFileAccessTypeAndNotEditorLogged), Texts.ofNative("File is accessible only for editors")),
                MatcherFilter.ofDenyOnMatchElseNext(1_000_004, LazyMatcher.create(fileMatchers()::loggedReadonlyFileAccessTypeAndNotLogged), Texts.ofNative("File is accessible only for logged users")),
                MatcherFilter.ofDenyOnMatchElseNext(1_000_005, LazyMatcher.create(fileMatchers()::loggedReadonlyFileDirAccessTypeAndNotLogged), Texts.ofNative("Whole directory of file is accessible only for logged users"))
        ));
        // Filter 2 checks read-only file access and read-only directory access first, and only
        // then the administrator and editor access types.
        final FirstExactFilter filter2 = new FirstExactFilter(1_000_101, List.of(
                MatcherFilter.ofDenyOnMatchElseNext(1_000_102, LazyMatcher.create(fileMatchers()::anyReadonlyFileAccessTypeAndNotAdminLogged), Texts.ofNative("File is accessible only for read (cannot print or export)")),
                MatcherFilter.ofDenyOnMatchElseNext(1_000_103, LazyMatcher.create(fileMatchers()::anyReadonlyFileDirAccessTypeAndNotAdminLogged), Texts.ofNative("Whole directory of file is accessible only for read (cannot print or export)")),
                MatcherFilter.ofDenyOnMatchElseNext(1_000_104, LazyMatcher.create(fileMatchers()::adminFileAccessTypeAndNotAdminLogged), Texts.ofNative("File is accessible only for administrators")),
                MatcherFilter.ofDenyOnMatchElseNext(1_000_105, LazyMatcher.create(fileMatchers()::editorFileAccessTypeAndNotEditorLogged), Texts.ofNative("File is accessible only for editors"))
        ));
        // Filter 3 keeps only the administrator and editor checks.
        final FirstExactFilter filter3 = new FirstExactFilter(1_000_201, List.of(
                MatcherFilter.ofDenyOnMatchElseNext(1_000_202, LazyMatcher.create(fileMatchers()::adminFileAccessTypeAndNotAdminLogged), Texts.ofNative("File is accessible only for administrators")),
                MatcherFilter.ofDenyOnMatchElseNext(1_000_203, LazyMatcher.create(fileMatchers()::editorFileAccessTypeAndNotEditorLogged), Texts.ofNative("File is accessible only for editors"))
        ));

        // The map keys 1, 2 and 5 select the built-in filters above. databasedFilterLoader() is a
        // bean method, so this call returns the same bean that is used elsewhere.
        return new EnhancingFilterLoader(Map.of(
                1, filter1,
                2, filter2,
                5, filter3
        ), databasedFilterLoader());
    }

    @NonNull
    private FileMatchers fileMatchers() {
        return new FileMatchers(directoryChainLoader(), fileAccessTypeLoader);
    }
}
