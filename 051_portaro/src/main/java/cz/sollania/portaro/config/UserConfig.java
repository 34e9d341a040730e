/*
 * Spring configuration that assembles the user side of the application: name generators, user
 * loaders and searches, the fixed system users, and the security chain that decides which
 * departments, fonds and actions the signed-in user may reach. Most beans wrap a plain loader in
 * caching and in bypass rules, and each cache registers a cleaner with cacheService under the
 * BasicUser simple name, some also under the Department one, so clearing that key empties all of
 * them together. The bean methods call one another directly; because the class is a
 * @Configuration, these calls return the one shared singleton. Reader categories and codebook
 * types are registered into shared registries and converters only once the application is ready.
 */
package cz.sollania.portaro.config;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import cz.sollania.portaro.auth.UserAuthenticationFunctions;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolver;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.auth.department.BypassableCurrentAuthDepartmentsLoader;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoaderByUserDepartmentsLoader;
import cz.sollania.portaro.auth.department.EditableDepartmentsAuthenticatedContextualProvider;
import cz.sollania.portaro.auth.department.EditableLocationsAuthenticatedContextualProvider;
import cz.sollania.portaro.auth.department.FamilyModeAuthContextualDepartmentsLoader;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.StaticCacheFactory;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.HierarchicalContextualProvider;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.MissingValueException;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.ProviderByIdProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.CastingByIdLoader;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.IdConvertingByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.JpaAllValuesProvider;
import cz.sollania.portaro.datatype.DatatypedAcceptableValuesRegistry;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.HierarchyFinderDepartmentedFactory;
import cz.sollania.portaro.location.DepartmentLocationRelationLoader;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.sec.ActionPermissionsEditorFondsLoader;
import cz.sollania.portaro.record.sec.BypassableCurrentAuthFondsLoader;
import cz.sollania.portaro.record.sec.CachingEditableEditorFondsLoader;
import cz.sollania.portaro.record.sec.CachingShowableEditorFondsLoader;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.record.sec.EditorPermissionsBypassingCurrentAuthShowableFondsLoader;
import cz.sollania.portaro.record.sec.EditorPermissionsConditionalCurrentAuthEditableFondsLoader;
import cz.sollania.portaro.record.sec.FondToEditActionIdConverter;
import cz.sollania.portaro.record.sec.FondToShowActionIdConverter;
import cz.sollania.portaro.record.sec.UserFondsLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Paging;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoaderImpl;
import cz.sollania.portaro.search.ResultConvertingPageSearchLoader;
import cz.sollania.portaro.search.SearchingByIdLoader;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.security.permission.ActionPermission;
import cz.sollania.portaro.security.permission.ActionPermissionAccessorDelegating;
import cz.sollania.portaro.security.permission.ConditionallyPermittingActionPermissionAccessor;
import cz.sollania.portaro.security.permission.DefaultPermissionEntity;
import cz.sollania.portaro.security.permission.UserPermissionEntity;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.EmailUserNameGenerator;
import cz.sollania.portaro.user.Gender;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.NativeNamedUser;
import cz.sollania.portaro.user.NativeUserNameGenerator;
import cz.sollania.portaro.user.OpenidPersonNameGenerator;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.PhoneNumberUserNameGenerator;
import cz.sollania.portaro.user.RoleNamesResolver;
import cz.sollania.portaro.user.SearchingMultiTryingSuUserIdProvider;
import cz.sollania.portaro.user.SearchingUserByUsernameLoader;
import cz.sollania.portaro.user.SortablePersonNameGenerator;
import cz.sollania.portaro.user.SpringDbNetIdLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByUsernameLoader;
import cz.sollania.portaro.user.UserByUuidLoader;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.UserDepartmentsLoader;
import cz.sollania.portaro.user.UserFunctions;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.UserLoaderDispatching;
import cz.sollania.portaro.user.UserSearchRoleType;
import cz.sollania.portaro.user.UserStringGenerator;
import cz.sollania.portaro.user.UserType;
import cz.sollania.portaro.user.UsernameSearchingUserIdProvider;
import cz.sollania.portaro.user.UsernameUserNameGenerator;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.discount.DiscountApprovalState;
import cz.sollania.portaro.user.prop.UserServicePropertySearchProperty;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;
import cz.sollania.portaro.auth.saml2.idp.prop.EntityDelegatingUserServicePropertyLoader;
import cz.sollania.portaro.auth.saml2.idp.prop.EntityToUserServicePropertyConverter;
import cz.sollania.portaro.auth.saml2.idp.prop.UserServicePropertyEntityLoader;
import cz.sollania.portaro.auth.saml2.idp.prop.UserServicePropertyToEntityConverter;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;
import cz.sollania.portaro.user.relation.RepresentableUserLoaderByUserRelationLoader;
import cz.sollania.portaro.user.relation.UserRelationLoader;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.LibrarianGroup;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.sec.CachingUserEditableDepartmentsLoader;
import cz.sollania.portaro.user.sec.CachingUserReadableDepartmentsLoader;
import cz.sollania.portaro.user.sec.SpringDbUserDepartmentsLoader;
import cz.sollania.portaro.user.sec.UserDepartmentsLoaderSuEditLevelChecking;

import jakarta.persistence.EntityManager;
import jakarta.servlet.http.HttpServletRequest;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Slf4j
@Configuration
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"jdbcTemplate", "queryFactory", "entityManager", "cacheService", "staticCacheFactory", "codebookLoaderBuilderFactory", "converterRegisterer", "departmentLoader", "departmentAccessor", "currentAuthWebResolver", "request", "enabledFondsProvider", "showableFondsDepartmentedProvider", "desiderataFondProvider", "allowedDatatypeToAllValuesProviderMap", "allDatatypeToAllValuesProviderMap", "basicUserLoader", "departmentLocationRelationLoader", "userIdSearchLoader", "nonCachedUserLoader", "userLoader", "librarianGroupLoader", "editableUserDepartmentsByUserIdsLoader", "readerCategoryLoader", "userRelationLoader", "userByUuidLoader", "basicUserByUuidLoader", "defaultTransactionTemplateFactory"}))
public class UserConfig {

    // Used with queryFactory by the two JDBC-backed beans below, the readable departments loader
    // and the net id loader.
    private final @NonNull NamedParameterJdbcOperations jdbcTemplate;
    private final @NonNull QueryFactory queryFactory;
    // Backs each JPA piece built here: the user permission repository and the user service
    // property repository.
    private final @NonNull EntityManager entityManager;

    private final @NonNull CacheService cacheService;
    private final @NonNull StaticCacheFactory staticCacheFactory;

    private final @NonNull CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    private final @NonNull ConverterRegisterer converterRegisterer;

    // Serves two roles: it is the source for walking a department's parent hierarchy when looking
    // for an institution, and it is what bypassing authentications get departments from instead of
    // their own department links.
    private final @NonNull Codebook<Department,Integer> departmentLoader;
    private final @NonNull DepartmentAccessor departmentAccessor;

    private final @NonNull CurrentAuthWebResolver currentAuthWebResolver;
    // Handed, together with currentAuthWebResolver, to both string-id dispatching loaders.
    private final @NonNull HttpServletRequest request;

    private final @NonNull AllValuesProvider<Fond> enabledFondsProvider;
    private final @NonNull ContextualProvider<Department,@NonNull List<Fond>> showableFondsDepartmentedProvider;

    private final @NonNull Provider<@Nullable Fond> desiderataFondProvider;

    // Receives the same reader category registration as allDatatypeToAllValuesProviderMap in
    // registerModule.
    private final @NonNull DatatypedAcceptableValuesRegistry allowedDatatypeToAllValuesProviderMap;

    private final @NonNull DatatypedAcceptableValuesRegistry allDatatypeToAllValuesProviderMap;

    // basic users and basic user finding
    private final @NonNull IdAndIdsLoadable<BasicUser,Integer> basicUserLoader;

    private final @NonNull DepartmentLocationRelationLoader departmentLocationRelationLoader;

    // The one id search behind all three user search loaders and all three fixed-user id
    // providers, so a change to how it matches parameters affects each of them.
    private final @NonNull ParameterizedSearchLoader<MapBackedParams,Integer> userIdSearchLoader;

    // Only nonCachedUserSearchLoader uses this loader; every other bean that needs a user goes
    // through userLoader.
    private final @NonNull UserLoader nonCachedUserLoader;

    private final @NonNull UserLoader userLoader;

    private final @NonNull Codebook<LibrarianGroup,Integer> librarianGroupLoader;

    // Raw loader of editable departments by user ids; cachedEditableUserDepartmentsLoader wraps
    // it, and nothing else here uses it directly.
    private final @NonNull SpringDbUserDepartmentsLoader editableUserDepartmentsByUserIdsLoader;

    // Registered in both datatype registries and as the String-id converter for ReaderCategory.
    private final @NonNull Codebook<ReaderCategory,String> readerCategoryLoader;

    private final @NonNull UserRelationLoader userRelationLoader;

    private final @NonNull UserByUuidLoader userByUuidLoader;

    // Paired with basicUserLoader in stringIdBasicUserLoader, as userByUuidLoader is paired with
    // userLoader in stringIdUserLoader.
    private final @NonNull IdAndIdsLoadable<BasicUser, UUID> basicUserByUuidLoader;

    private final @NonNull TransactionTemplateFactory defaultTransactionTemplateFactory;

    // NAME GENERATORS

    @Bean
    public UserStringGenerator sortableUserNameGenerator() {
        // Each entry takes a number, a target type and a generator; the numbers go up in steps of
        // ten, which leaves room to add an entry between two existing ones, and the BasicUser
        // entry gets Integer.MAX_VALUE so it has a higher number than every other entry. Three
        // entries target User and two target Person, each with a distinct number.
        return new UserStringGenerator()
                .addCustomGeneratorForType(1010, Person.class, new SortablePersonNameGenerator())
                .addCustomGeneratorForType(1020, NativeNamedUser.class, new NativeUserNameGenerator())
                .addCustomGeneratorForType(1030, User.class, new UsernameUserNameGenerator())
                .addCustomGeneratorForType(1040, User.class, new EmailUserNameGenerator())
                .addCustomGeneratorForType(1050, User.class, new PhoneNumberUserNameGenerator())
                .addCustomGeneratorForType(1060, Person.class, new OpenidPersonNameGenerator())
                // generate only id for basicUser and others
                .addCustomGeneratorForType(Integer.MAX_VALUE, BasicUser.class, (Function<BasicUser, String>)(basicUser) -> "User#%s".formatted(basicUser.getId()));
    }

    // Differs from sortableUserNameGenerator only in the 1010 Person entry, which calls
    // Person::getPrintableName instead of SortablePersonNameGenerator; every other number, type
    // and generator is the same.
    @Bean
    public UserStringGenerator prettyUserNameGenerator() {
        // Same chain as sortableUserNameGenerator, but a person is named in reading order
        // ("Ing. Jan Novak, Ph.D.").
        return new UserStringGenerator()
                .addCustomGeneratorForType(1010, Person.class, Person::getPrintableName)
                .addCustomGeneratorForType(1020, NativeNamedUser.class, new NativeUserNameGenerator())
                .addCustomGeneratorForType(1030, User.class, new UsernameUserNameGenerator())
                .addCustomGeneratorForType(1040, User.class, new EmailUserNameGenerator())
                .addCustomGeneratorForType(1050, User.class, new PhoneNumberUserNameGenerator())
                .addCustomGeneratorForType(1060, Person.class, new OpenidPersonNameGenerator())
                .addCustomGeneratorForType(Integer.MAX_VALUE, BasicUser.class, (Function<BasicUser, String>)(basicUser) -> "User#%s".formatted(basicUser.getId()));
    }

    // String ids cannot go straight to an Integer-keyed loader, so this one receives both the
    // Integer-keyed userLoader and the UUID-keyed userByUuidLoader, plus the current-auth resolver
    // and the request; how a given string is routed is decided inside UserLoaderDispatching.
    // registerModule passes this bean as the String-id side of the User converter.
    @Bean
    public ByIdLoadable<User,String> stringIdUserLoader() {
        return new UserLoaderDispatching(userLoader, userByUuidLoader, currentAuthWebResolver, request);
    }

    @Bean
    public ByIdLoadable<BasicUser,String> stringIdBasicUserLoader() {
        // Same dispatcher as stringIdUserLoader, built from the BasicUser loaders, and passed as
        // the String-id side of the BasicUser converter.
        return new UserLoaderDispatching(basicUserLoader, basicUserByUuidLoader, currentAuthWebResolver, request);
    }

    // USER LOADERS

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader() {
        // Each search starts from an empty MapBackedParams; the matching ids come from
        // userIdSearchLoader and each page of ids is then turned into User objects through
        // userLoader.
        return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty,
                ResultConvertingPageSearchLoader.createConvertingFromIds(userIdSearchLoader, userLoader));
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, BasicUser> basicUserSearchLoader() {
        // Same search as userSearchLoader, resolving the found ids to basic users.
        return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty,
                ResultConvertingPageSearchLoader.createConvertingFromIds(userIdSearchLoader, basicUserLoader));
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, User> nonCachedUserSearchLoader() {
        // Same id search, but the ids are resolved through nonCachedUserLoader rather than
        // userLoader.
        return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty,
                ResultConvertingPageSearchLoader.createConvertingFromIds(userIdSearchLoader, nonCachedUserLoader));
    }

    @Bean
    public UserByUsernameLoader userByUsernameLoader() {
        // Calling userSearchLoader() here returns the singleton bean, not a second instance,
        // because the configuration class is proxied.
        return new SearchingUserByUsernameLoader(userSearchLoader());
    }

    @Bean
    public ContextualProvider<Department, @NonNull Institution> institutionContextualProvider() {
        // Wraps the nullable provider so that a department with no institution in its hierarchy
        // fails with a MissingValueException; the message contains both the department and its id.
        return nullableInstitutionContextualProvider().throwingWhenNull(ctx -> new MissingValueException("There is no institution linked with department %s. You must link your institution with department %s by linking recordId of institution (via uzivatele.id) with recordId of department (def_pujc.id) (or some department in parent hierarchy)".formatted(ctx, ctx.getId())));
    }

    @Bean
    public ContextualProvider<Department, Institution> nullableInstitutionContextualProvider() {
        // The by-id loader searches users by the RECORD_ID scalar search property through
        // userSearchLoader, taking a list of UUIDs as the id and using Paging.
        final var userListPagingSearchingByIdLoader = SearchingByIdLoader.<User, List<UUID>, Paging>ofScalarSearchProperty(User.class, UserConstants.SearchParams.RECORD_ID, userSearchLoader());
        // maps department to the list of record ids of its linked users
        final var institutionByLinkedDepartmentLoader = new CastingByIdLoader<User,Department,Institution>(new IdConvertingByIdLoadable<>((Department dep) -> ListUtil.singletonListOrEmptyIfNull(dep.getRid()), userListPagingSearchingByIdLoader),
                Institution.class);
        // Lookup starts at the given department and moves through the parent hierarchy built from
        // departmentLoader. A department whose rid is null becomes an empty id list through
        // singletonListOrEmptyIfNull, and a found user is cast to Institution.
        return HierarchicalContextualProvider.of(HierarchyFinderDepartmentedFactory.ofDepartment(departmentLoader), institutionByLinkedDepartmentLoader::findById);
    }

    // USERS

    @Bean
    public Provider<@NonNull Integer> portaroUserIdProvider() {
        // Resolves the system user's id by searching userIdSearchLoader for the fixed username
        // given here; the bypass rules for departments and actions compare the authenticated user
        // against the user built from this id.
        return new UsernameSearchingUserIdProvider(userIdSearchLoader, "OPAC");
    }

    @Bean
    public Provider<@NonNull  User> portaroUserProvider() {
        // Joins the id provider with userLoader, so each request for the user loads it by the
        // provided id.
        return ProviderByIdProvider.of(userLoader, portaroUserIdProvider());
    }

    @Bean
    public Provider<@NonNull Integer> suUserIdProvider() {
        // Like portaroUserIdProvider, but built on SearchingMultiTryingSuUserIdProvider with its
        // own fixed username.
        return new SearchingMultiTryingSuUserIdProvider(userIdSearchLoader, "SU");
    }

    @Bean
    public Provider<@NonNull  User> suUserProvider() {
        return ProviderByIdProvider.of(userLoader, suUserIdProvider());
    }

    @Bean
    public Provider<@NonNull Integer> appserverUserIdProvider() {
        // A third fixed-username id provider; unlike the other two, no User provider is built on
        // it here.
        return new UsernameSearchingUserIdProvider(userIdSearchLoader, "verbisappserver");
    }

    // ROLES

    @Bean
    public RoleNamesResolver roleNamesResolver() {
        return new RoleNamesResolver();
    }

    // SECURITY

    @Bean
    public SecurityAccessor securityAccessor() {
        // Built on the current-auth editable departments loader, so it follows the same bypass
        // rules as every other consumer of that loader.
        return new SecurityAccessor(currentAuthEditableDepartmentsLoader(), departmentAccessor);
    }

    @Bean
    public CurrentAuthFondsLoader currentAuthShowableFondsLoader() {
        // Receives the editable fonds loader, the editable departments provider, the cached
        // showable editor fonds and the per-department showable fonds; the showable and editable
        // chains therefore share their department source and their caches.
        return new EditorPermissionsBypassingCurrentAuthShowableFondsLoader(currentAuthEditableFondsLoader(), departmentAccessor, editableDepartmentsAuthenticatedContextualProvider(),
                showableEditorFondsLoader(), showableFondsDepartmentedProvider);
    }

    @Bean
    public UserFondsLoader showableEditorFondsLoader() {
        // Reads the action permissions and enabled fonds, mapping each fond to its show action id;
        // the desiderata fond is passed as optional because its provider may return null.
        final var pure =  new ActionPermissionsEditorFondsLoader(actionPermissionAccessor(), enabledFondsProvider, new FondToShowActionIdConverter(desiderataFondProvider.optionally()));
        final var caching = new CachingShowableEditorFondsLoader(pure);
        // Clearing the BasicUser key empties this loader's own cache as well as the Spring cache
        // named "showableEditorFonds" registered on the next line.
        cacheService.registerCleaner(BasicUser.class.getSimpleName(), caching);
        cacheService.registerSpringCacheCleaner(BasicUser.class.getSimpleName(), "showableEditorFonds");
        return caching;
    }

    @Bean
    public CurrentAuthFondsLoader currentAuthEditableFondsLoader() {
        // The conditional loader combines the editable departments of the current auth with the
        // cached editable editor fonds.
        final var pure = new EditorPermissionsConditionalCurrentAuthEditableFondsLoader(departmentAccessor, editableDepartmentsAuthenticatedContextualProvider(), editableEditorFondsLoader());
        // An authentication with both the admin and librarian roles skips the per-user computation
        // and receives every enabled fond from enabledFondsProvider.
        return new BypassableCurrentAuthFondsLoader(pure, enabledFondsProvider)
                .bypassWhenAuth(UserAuthenticationFunctions.hasAdminAndLibrarianRole());
    }

    @Bean
    public UserFondsLoader editableEditorFondsLoader() {
        // Same build as showableEditorFondsLoader, except that fonds are mapped to their edit
        // action id; its caches are cleared under the BasicUser key in the same way.
        final var pure = new ActionPermissionsEditorFondsLoader(actionPermissionAccessor(), enabledFondsProvider, new FondToEditActionIdConverter(desiderataFondProvider.optionally()));
        final var caching = new CachingEditableEditorFondsLoader(pure);
        cacheService.registerCleaner(BasicUser.class.getSimpleName(), caching);
        cacheService.registerSpringCacheCleaner(BasicUser.class.getSimpleName(), "editableEditorFonds");
        return caching;
    }

    @Bean
    public AuthContextualDepartmentsLoader familyModeAuthContextualDepartmentsLoader() {
        // Built on the same current-auth editable departments loader that SecurityAccessor uses.
        return new FamilyModeAuthContextualDepartmentsLoader(currentAuthEditableDepartmentsLoader(), departmentAccessor);
    }

    @Bean
    public BypassableCurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader() {
        // The chain for editable departments runs: SU edit-level check, then cache, then the
        // injected database loader, all wrapped by the shared bypass helper.
        return bypassableCurrentAuthDepartmentsLoader(editableUserDepartmentsLoader());
    }

    @Bean
    public BypassableCurrentAuthDepartmentsLoader currentAuthReadableDepartmentsLoader() {
        // The departments whose reader the signed-in user is; bypassed as the editable ones are.
        return bypassableCurrentAuthDepartmentsLoader(readableUserDepartmentsLoader());
    }

    // Both the editable and the readable current-auth department beans go through this helper, so
    // they always apply the same bypass rules; it is private and not a bean, so each call makes a
    // new object.
    private BypassableCurrentAuthDepartmentsLoader bypassableCurrentAuthDepartmentsLoader(UserDepartmentsLoader userDepartmentsLoader) {
        final var pure = new CurrentAuthDepartmentsLoaderByUserDepartmentsLoader(userDepartmentsLoader, departmentAccessor);
        // Admin-and-librarian authentications and the portaro user itself bypass the per-user
        // lookup and get departments from departmentLoader instead of the user's department
        // links.
        return new BypassableCurrentAuthDepartmentsLoader(pure, departmentLoader)
                .bypassWhenAuth(UserAuthenticationFunctions.hasAdminAndLibrarianRole())
                .bypassWhenAuthUser(UserFunctions.isUser(portaroUserProvider()));
    }

    @Bean
    public UserDepartmentsLoader cachedEditableUserDepartmentsLoader() {
        // Wraps the injected database loader; clearing the BasicUser key empties both this object
        // and the Spring cache named "userEditableDepartments".
        final var cached = new CachingUserEditableDepartmentsLoader(editableUserDepartmentsByUserIdsLoader);
        cacheService.registerCleaner(BasicUser.class.getSimpleName(), cached);
        cacheService.registerSpringCacheCleaner(BasicUser.class.getSimpleName(), "userEditableDepartments");
        // The cached lists hold the departments themselves, so a department edit clears them too.
        cacheService.registerSpringCacheCleaner(Department.class.getSimpleName(), "userEditableDepartments");
        return cached;
    }

    @Bean
    public UserDepartmentsLoader editableUserDepartmentsLoader() {
        // The SU edit-level check sits outside the cache and is handed userLoader and
        // departmentLoader.
        return new UserDepartmentsLoaderSuEditLevelChecking(cachedEditableUserDepartmentsLoader(), userLoader, departmentLoader);
    }

    @Bean
    public AuthenticatedContextualProvider<Department,List<Department>> editableDepartmentsAuthenticatedContextualProvider() {
        // Gives the editable departments of the current auth for a department context, taken from
        // the same bypassable loader.
        return new EditableDepartmentsAuthenticatedContextualProvider(currentAuthEditableDepartmentsLoader(), departmentAccessor);
    }

    @Bean
    public AuthenticatedContextualProvider<Department,List<Location>> editableLocationsAuthenticatedContextualProvider() {
        // Builds the editable locations from the editable departments provider above, using
        // departmentLocationRelationLoader to find each department's locations.
        return new EditableLocationsAuthenticatedContextualProvider(editableDepartmentsAuthenticatedContextualProvider(), departmentLocationRelationLoader);
    }

    @Bean
    public UserDepartmentsLoader readableUserDepartmentsLoader() {
        // The same loader class as the injected editable departments loader, here set up with a
        // relation table name and two key column names for reader links.
        final var pure = new SpringDbUserDepartmentsLoader(jdbcTemplate, queryFactory, departmentLoader, "vaz_cten_pujc", "fk_pujc", "fk_uziv_cten");
        final var bean = new CachingUserReadableDepartmentsLoader(pure);
        // The "userReadableDepartments" Spring cache is cleared under both the BasicUser and the
        // Department key, and the caching object itself under BasicUser.
        cacheService.registerSpringCacheCleaner(BasicUser.class.getSimpleName(), "userReadableDepartments");
        cacheService.registerSpringCacheCleaner(Department.class.getSimpleName(), "userReadableDepartments");
        cacheService.registerCleaner(BasicUser.class.getSimpleName(), bean);
        return bean;
    }

    @Bean
    public ConditionallyPermittingActionPermissionAccessor actionPermissionAccessor() {
        // Guava drops an entry ten minutes after it was written and evicts entries once there are
        // more than 2000; a permission change made elsewhere can therefore stay stale for up to
        // ten minutes unless the BasicUser key is cleared.
        final Cache<String, ActionPermission> cache = CacheBuilder.newBuilder()
                .expireAfterWrite(10, TimeUnit.MINUTES)
                .maximumSize(2000)
                .build();
        // Resolves permissions from the default permission codebook, the user permission entities
        // and userLoader, storing results in the cache above.
        final var bean = new ActionPermissionAccessorDelegating(defaultPermissionDtoLoader(), userPermissionEntityLoader(), userLoader, cache);
        cacheService.registerCleaner(BasicUser.class.getSimpleName(), bean);
        // Two rules come before the delegating accessor: users with the SU edit level, and the
        // system user from portaroUserProvider, are each permitted every action.
        return new ConditionallyPermittingActionPermissionAccessor(bean)
                .whenUser(UserFunctions.hasSuEditLevel(userLoader))
                .permitAllActions()
                .whenUser(UserFunctions.isUser(portaroUserProvider()))
                .permitAllActions();
    }

    @Bean
    public Codebook<DefaultPermissionEntity,Integer> defaultPermissionDtoLoader() {
        // Default permissions are loaded through JPA and held in a static cache named after the
        // entity class.
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(DefaultPermissionEntity.class)
                .staticCached(DefaultPermissionEntity.class.getSimpleName())
                .build();
    }

    @Bean
    public AllValuesProvider<UserPermissionEntity> userPermissionEntityLoader() {
        // The whole user permission table is read through a SimpleJpaRepository and kept in a
        // static cache; its clear method is registered under the BasicUser key, so it is refreshed
        // together with the other user caches.
        final var loader = new JpaAllValuesProvider<>(new SimpleJpaRepository<>(UserPermissionEntity.class, entityManager));
        final var cachedLoader = staticCacheFactory.createStaticCache(loader);
        cacheService.registerCleaner(BasicUser.class.getSimpleName(), cachedLoader::clear);
        return cachedLoader;
    }

    @Bean
    public RepresentableUserLoader representableUserLoader() {
        return new RepresentableUserLoaderByUserRelationLoader(userRelationLoader);
    }

    @Bean
    public AllValuesProvider<String> userNetIdLoader() {
        return new SpringDbNetIdLoader(jdbcTemplate, queryFactory);
    }

    @Bean
    public UserServicePropertyHelper userServicePropertyHelper() {
        // JpaRepositoryFactory creates the repository implementation for the
        // UserServicePropertyEntityLoader interface at runtime from the entity manager.
        UserServicePropertyEntityLoader repository = new JpaRepositoryFactory(entityManager).getRepository(UserServicePropertyEntityLoader.class);
        // Reads convert every loaded entity with EntityToUserServicePropertyConverter; saves first
        // convert the property to an entity, then call repository.save inside a transaction from
        // the default template factory.
        return new UserServicePropertyHelper(
                new EntityDelegatingUserServicePropertyLoader(repository, entities -> ListUtil.convert(entities, new EntityToUserServicePropertyConverter())),
                new TransactionalSaver<>(new PreConvertingSaver<>(new UserServicePropertyToEntityConverter(), repository::save), defaultTransactionTemplateFactory.get()));
    }

    // Runs once the application context is fully started, so lookups in these registries or
    // converters made before that point will not find these entries.
    @EventListener(ApplicationReadyEvent.class)
    public void registerModule() {
        // Reader categories go into both the allowed-values and the all-values registry under the
        // same datatype.
        allowedDatatypeToAllValuesProviderMap
                .registerEquals(UserConstants.Datatype.READER_CATEGORY, readerCategoryLoader);
        allDatatypeToAllValuesProviderMap
                .registerEquals(UserConstants.Datatype.READER_CATEGORY, readerCategoryLoader);

        // Types given both an Integer and a String conversion (SourceOfData, LibrarianGroup) turn
        // the string into its number with Integer.valueOf, so "12" becomes 12 and is then fetched
        // by getById, while a non-numeric string throws NumberFormatException. BasicUser and User
        // receive the Integer-keyed loader together with the String-id dispatching bean. Library
        // ids are loaded through userLoader and cast, so the id must belong to a user that is a
        // Library.
        converterRegisterer.registerForIntegerId(SourceOfData.class, SourceOfData.CODEBOOK)
                // JSON reads a source by its number or, as the user form writes its contacts and addresses back, by its object's id
                .registerForStringId(SourceOfData.class, id -> SourceOfData.CODEBOOK.getById(Integer.valueOf(id)))
                .registerForIntegerId(LibrarianGroup.class, librarianGroupLoader)
                // JSON reads a group by its number or, as the user form writes it back, by its object's id
                .registerForStringId(LibrarianGroup.class, id -> librarianGroupLoader.getById(Integer.valueOf(id)))
                .registerForIntegerId(EditLevel.class, EditLevel::fromValue)
                .registerForStringId(ReaderCategory.class, readerCategoryLoader)
                .registerForStringId(UserType.class, UserType.CODEBOOK)
                .registerForStringId(UserSearchRoleType.class, UserSearchRoleType.CODEBOOK)
                .registerForStringId(Gender.class, Gender.CODEBOOK)
                // an address's country, by its code or, as the user form writes an address back, by its object's id
                .registerForStringId(Country.class, Country.CODEBOOK)
                .registerForStringId(DiscountApprovalState.class, DiscountApprovalState.CODEBOOK)
                .registerForValue(UserServicePropertySearchProperty.class)
        .registerForIntegerId(BasicUser.class, basicUserLoader, stringIdBasicUserLoader())
        .registerForIntegerId(User.class, userLoader, stringIdUserLoader())
        .registerForIntegerId(Library.class, id -> (Library) userLoader.getById(id))
        ;
    }
}
