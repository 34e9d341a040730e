/*
 * Wires how users are loaded. nonCachedUserLoader assembles users from database rows using the
 * codebooks and part loaders defined here, and userLoader puts a one-minute cache in front of it.
 * The other user loaders build on userLoader: by id for BasicUser, by UUID through the user id
 * search, and by authority record ids. The contact and relation beans in turn use these loaders.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.cache.SavingDynamicallyCachedAllByIdsLoader;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadableByAllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoaderImpl;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.ResultConvertingPageSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.AllByIdsLoadableUserLoader;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.SpringDbAllUsersByIdsLoader;
import cz.sollania.portaro.user.SpringDbUserIdSearchLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByUuidLoader;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.contact.ContactLoader;
import cz.sollania.portaro.user.contact.ContactLoaderContactManager;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.contact.SpringDbContactLoader;
import cz.sollania.portaro.user.contact.SpringDbUserAddressLoader;
import cz.sollania.portaro.user.contact.UserAddressLoader;
import cz.sollania.portaro.user.entity.EntitiesToUsersConverter;
import cz.sollania.portaro.user.prop.SpringDbUserServicePropertiesLoader;
import cz.sollania.portaro.user.relation.SpringDbUserRelationLoader;
import cz.sollania.portaro.user.relation.UserRelationLoader;
import cz.sollania.portaro.user.relation.UserRelationsHelper;
import cz.sollania.portaro.user.role.editor.LibrarianGroup;
import cz.sollania.portaro.user.role.editor.SpringDbLibrarianGroupLoader;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderCategoryEntity;
import cz.sollania.portaro.user.sec.SpringDbUserDepartmentsLoader;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loading of users (uzivatele with their person, reader, editor and other rows), their contacts,
 * addresses, departments and relations, and the codebooks the loaded users refer to.
 */
@Configuration
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"jdbcTemplate", "queryFactory", "cacheService", "codebookLoaderBuilderFactory", "departmentLoader", "userBarCodeValidatorProvider", "realRootDepartmentProvider"}))
public class UserLoadConfig {

    // The seven fields are the constructor parameters in this order, named by the
    // @ConstructorProperties list, which Spring can use to match them to beans by name.
    private final @NonNull NamedParameterJdbcOperations jdbcTemplate;
    private final @NonNull QueryFactory queryFactory;
    private final @NonNull CacheService cacheService;
    private final @NonNull CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    private final @NonNull Codebook<Department,Integer> departmentLoader;
    private final @NonNull ContextualProvider<Department, BarCodeValidator> userBarCodeValidatorProvider;
    private final @NonNull Provider<Department> realRootDepartmentProvider;

    // CODEBOOKS

    @Bean
    public Codebook<ReaderCategory,String> readerCategoryLoader() {
        // Entities are read through JPA with "order" as the second argument and each is converted
        // into a ReaderCategory. The codebook is statically cached under the ReaderCategory name,
        // the same name that userLoader registers a cleaner under.
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(ReaderCategoryEntity.class, "order")
                .convertedEachBy((ReaderCategoryEntity entity) -> {
                    // Every entity field is copied by hand, so a new column on the entity also
                    // needs its setter call here.
                    ReaderCategory category = new ReaderCategory(entity.getId(), entity.getName());
                    category.setRegistrationDurationMonths(entity.getRegistrationDurationMonths());
                    category.setRegistrationFee(entity.getRegistrationFee());
                    category.setLendingAllowed(entity.getLendingAllowed());
                    category.setRemindingActive(entity.getRemindingActive());
                    category.setGroupable(entity.getGroupable());
                    category.setLoanCountLimit(entity.getLoanCountLimit());
                    category.setReservationsCountLimit(entity.getReservationsCountLimit());
                    return category;
                })
                .staticCached(ReaderCategory.class.getSimpleName())
                .build();
    }

    @Bean
    public Codebook<LibrarianGroup,Integer> librarianGroupLoader() {
        // Groups are read by JDBC and statically cached under the LibrarianGroup name.
        return codebookLoaderBuilderFactory.create()
                .providedBy(new SpringDbLibrarianGroupLoader(jdbcTemplate, queryFactory))
                .staticCached(LibrarianGroup.class.getSimpleName())
                .build();
    }

    // USER PARTS

    @Bean
    public SpringDbUserDepartmentsLoader editableUserDepartmentsByUserIdsLoader() {
        // This loader reads table vaz_uziv_pujc with columns fk_pujc and fk_uziv.
        // nonCachedUserLoader creates a second loader of the same class inline, over vaz_cten_pujc
        // and fk_uziv_cten, and that one is not a bean.
        return new SpringDbUserDepartmentsLoader(jdbcTemplate, queryFactory, departmentLoader, "vaz_uziv_pujc", "fk_pujc", "fk_uziv");
    }

    @Bean
    public ContactLoader contactLoader() {
        return new SpringDbContactLoader(jdbcTemplate, queryFactory);
    }

    @Bean
    public ContactManager contactManager() {
        // Its relation loader depends on basicUserLoader and therefore on the cached userLoader.
        return new ContactLoaderContactManager(contactLoader(), userRelationLoader());
    }

    @Bean
    public UserAddressLoader userAddressLoader() {
        return new SpringDbUserAddressLoader(jdbcTemplate, queryFactory);
    }

    // USERS

    @Bean
    public UserLoader nonCachedUserLoader() {
        // Every part of a user is loaded by a loader passed to the converter; the
        // editable-departments loader is the bean above, while the other departments loader is
        // created here.
        final var converter = new EntitiesToUsersConverter(readerCategoryLoader(), departmentLoader, librarianGroupLoader(), contactLoader(), userAddressLoader(),
                new SpringDbUserDepartmentsLoader(jdbcTemplate, queryFactory, departmentLoader, "vaz_cten_pujc", "fk_pujc", "fk_uziv_cten"), editableUserDepartmentsByUserIdsLoader(),
                new SpringDbUserServicePropertiesLoader(jdbcTemplate, queryFactory));
        // Every call goes to the database; userLoader is the cached view of this loader.
        return new AllByIdsLoadableUserLoader(new SpringDbAllUsersByIdsLoader(jdbcTemplate, queryFactory, converter));
    }

    @Bean
    public UserLoader userLoader() {
        // Loaded users are kept for a minute; any user save cleans the BasicUser cache group and so
        // this cache too, and so do a reader category save and a department save, as the users hold
        // their categories and departments.
        final GuavaTimedDynamicCache<User> cache = GuavaTimedDynamicCache.ofIdentified(Duration.ofMinutes(1), false);
        cacheService.registerCleaner(BasicUser.class.getSimpleName(), cache::clear);
        cacheService.registerCleaner(ReaderCategory.class.getSimpleName(), cache::clear);
        cacheService.registerCleaner(Department.class.getSimpleName(), cache::clear);
        // The loader receives the cache, nonCachedUserLoader and User::getId as the key of each
        // cached user.
        return new AllByIdsLoadableUserLoader(new SavingDynamicallyCachedAllByIdsLoader<>(cache, nonCachedUserLoader(), User::getId));
    }

    @Bean
    public IdAndIdsLoadable<BasicUser,Integer> basicUserLoader() {
        // Loads through the cached userLoader and copies the result into a new ArrayList.
        return new ByIdLoadableByAllByIdsLoadable<>(ids -> new ArrayList<>(userLoader().getAllByIds(ids)), BasicUser.class);
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams,Integer> userIdSearchLoader() {
        // Search parameters start from an empty MapBackedParams; the department barcode validators
        // and the real root department go to the SQL search.
        return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, new SpringDbUserIdSearchLoader(jdbcTemplate, queryFactory,
                userBarCodeValidatorProvider, realRootDepartmentProvider));
    }

    @Bean
    public UserByUuidLoader userByUuidLoader() {
        // User ids found by userIdSearchLoader are turned into users by userLoader, so found users
        // are taken from the cache when it holds them.
        return new UserByUuidLoader(new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty,
                ResultConvertingPageSearchLoader.createConvertingFromIds(userIdSearchLoader(), userLoader())));
    }

    @Bean
    public IdAndIdsLoadable<BasicUser,UUID> basicUserByUuidLoader() {
        // Users are found by their authority record ids and returned in the order of the given ids.
        return new ByIdLoadableByAllByIdsLoadable<>(recordIds -> {
            // RangePaging.forAll takes all matching ids without paging, and the RECORD_ID
            // parameter is set to the requested record ids.
            final List<Integer> userIds = userIdSearchLoader().getContent(RangePaging.forAll(), StaticParamsModifier.of(UserConstants.SearchParams.RECORD_ID, recordIds));
            final List<User> users = new ArrayList<>(userLoader().getAllByIds(userIds));
            // The sort restores the order of the requested ids: for record ids [B, A], the user of
            // B comes first even when userLoader returns A first.
            users.sort(ComparatorForExplicitIdSorting.forRIdentified(recordIds));
            return new ArrayList<>(users);
        }, BasicUser.class);
    }

    @Bean
    public UserRelationLoader userRelationLoader() {
        // Related users are loaded through basicUserLoader and therefore through the one-minute
        // cache.
        return new SpringDbUserRelationLoader(jdbcTemplate, queryFactory, basicUserLoader());
    }

    @Bean
    public UserRelationsHelper userRelationsHelper() {
        return new UserRelationsHelper(userRelationLoader());
    }
}
