/*
 * Wires the permission layer as Spring beans: it builds one licence checker chain and passes it,
 * together with the injected loaders and accessors, into the PermissionFactory. The checker chain
 * combines a cached validation-code checker with a global-licence checker and then adds role- and
 * user-based conditions. The factory also receives a provider of the required Authenticity level,
 * switched per department by the second-factor setting.
 */
package cz.sollania.portaro.config;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.UserAuthenticationFunctions;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.auth.licence.ConditionallyAllowingUserLicenceChecker;
import cz.sollania.portaro.auth.licence.FallbackingUserLicenceChecker;
import cz.sollania.portaro.auth.licence.GlobalLicenceCheckingUserLicenceChecker;
import cz.sollania.portaro.auth.licence.SerialAndUserValidationCodeCheckingUserLicenceChecker;
import cz.sollania.portaro.auth.multifactor.MultifactorAuthSettingKeys;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.contextual.SwitchContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.permission.ActionPermissionAccessor;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserDepartmentsLoader;
import cz.sollania.portaro.user.UserFunctions;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;
import cz.sollania.portaro.user.sec.DefaultPermissionFactory;

import java.beans.ConstructorProperties;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Lombok generates a constructor over the final fields in declaration order, and
 * ConstructorProperties names them in that same order, so adding or reordering fields must be
 * mirrored in that list.
 */
@Slf4j
@Configuration
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"featureManager", "departmentAccessor", "settingLoader", "representableUserLoader", "readableUserDepartmentsLoader", "currentAuthEditableDepartmentsLoader", "actionPermissionAccessor", "cacheService", "licenceProvider", "portaroUserProvider"})})
public class UserPermissionsConfig {

  private final @NonNull FeatureManager featureManager;
  private final @NonNull DepartmentAccessor departmentAccessor;
  private final @NonNull SettingLoader settingLoader;
  private final @NonNull RepresentableUserLoader representableUserLoader;
  private final @NonNull UserDepartmentsLoader readableUserDepartmentsLoader;
  private final @NonNull CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
  private final @NonNull ActionPermissionAccessor actionPermissionAccessor;
  private final @NonNull CacheService cacheService;
  // Consumed only by the global-licence checker in userLicenceChecker.
  private final @NonNull Provider<@NonNull Licence> licenceProvider;
  // Consumed only by the user condition at the end of the checker chain.
  private final @NonNull Provider<User> portaroUserProvider;

  @Bean
  public PermissionFactory permissionFactory() {
    // Calling userLicenceChecker() here goes through the proxied @Configuration class, so the
    // factory gets the same singleton bean and the cache and cleaner are set up once.
    return new DefaultPermissionFactory(
        actionPermissionAccessor,
        userLicenceChecker(),
        featureManager,
        currentAuthEditableDepartmentsLoader,
        representableUserLoader,
        readableUserDepartmentsLoader,
        departmentAccessor,
        new SwitchContextualProvider<>(
            settingLoader.getDepartmentedProvider(MultifactorAuthSettingKeys.SECOND_FACTOR_ENABLED),
            Authenticity.ONE_PUBLIC_FACTOR,
            Authenticity.TWO_ANY_FACTORS
        )
    );
  }

  @Bean
  public ConditionallyAllowingUserLicenceChecker userLicenceChecker() {
    // Cached licences expire five minutes after being written, and at most 100 keys are held, so a
    // changed licence can be served stale for up to five minutes unless the cache is cleaned.
    Cache<String, Licence> cache = CacheBuilder.newBuilder()
        .expireAfterWrite(5, TimeUnit.MINUTES)
        .maximumSize(100)
        .build();
    SerialAndUserValidationCodeCheckingUserLicenceChecker userValidationCodeChecking =
        new SerialAndUserValidationCodeCheckingUserLicenceChecker(cache);
    // Registering the checker lets the cache service clear this cache on demand instead of waiting
    // for expiry.
    cacheService.registerCleaner(userValidationCodeChecking);
    GlobalLicenceCheckingUserLicenceChecker globalLicenceChecking =
        new GlobalLicenceCheckingUserLicenceChecker(licenceProvider);
    // The validation-code checker is passed first and the global one second, and that argument
    // order must be kept.
    FallbackingUserLicenceChecker fallbackingChecker =
        new FallbackingUserLicenceChecker(userValidationCodeChecking, globalLicenceChecking);
    // Both conditions apply permitBoth: one for authentications with the admin and librarian role,
    // one for users matched through portaroUserProvider.
    return new ConditionallyAllowingUserLicenceChecker(fallbackingChecker)
        .whenAuth(UserAuthenticationFunctions.hasAdminAndLibrarianRole()).permitBoth()
        .whenUser(UserFunctions.isUser(portaroUserProvider)).permitBoth();
  }
}
