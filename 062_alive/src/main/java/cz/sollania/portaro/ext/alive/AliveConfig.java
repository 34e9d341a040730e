/*
 * Wires the Alive card-verification integration as Spring beans. A per-department Alive client is
 * built from settings, and a user verifier and a transaction sender both use it with the
 * configured discount id. The verifier feeds three consumers: the ISIC validation controller
 * through AliveValidator, the automatic student/teacher reader-category resolver, and a
 * transactions-saver hook that also uses the sender. Because the class is a @Configuration, a bean
 * method called from another bean method returns the one shared instance, so the client and the
 * verifier are each created once. The category resolver is registered only after the application
 * is ready.
 */
package cz.sollania.portaro.ext.alive;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.HookableSaver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.category.CompositeAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import feign.RequestInterceptor;

import java.util.List;
import java.util.function.Consumer;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;

@Configuration
@Import(AliveSettingConfig.class)
@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class AliveConfig {

    @NonNull
    SettingLoader settingLoader;
    @NonNull
    ObjectMapper objectMapper;
    @NonNull
    RequestInterceptor userAgentAddingInterceptor;

    /**
     * Composite resolver that the Alive student/teacher resolver is added to once the application
     * is ready.
     */
    @NonNull
    CompositeAutomaticReaderCategoryResolver automaticReaderCategoryResolver;

    /**
     * Department-specific reader categories; a department may yield null here.
     */
    @NonNull
    ContextualProvider<Department, @Nullable ReaderCategory> studentReaderCategoryProvider;
    @NonNull
    ContextualProvider<Department, @Nullable ReaderCategory> teacherReaderCategoryProvider;
    @NonNull
    ContextualProvider<Department, @Nullable Integer> studentAgeLimitProvider;
    @NonNull
    UserLoader userLoader;
    @NonNull
    HookableSaver<List<Transaction>, List<Transaction>> transactionsSaver;
    @NonNull
    ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader;
    @NonNull
    Provider<AmountType> registrationFeeAmountTypeProvider;
    @NonNull
    DepartmentAccessor departmentAccessor;
    /**
     * Per-department on/off flag, used both as the condition for registering the resolver and by
     * the transactions hook.
     */
    @NonNull
    ContextualProvider<Department, @NonNull Boolean> aliveVerifyEnabledProvider;

    // ============================================================================
    // Client

    @Bean
    public DynamicDepartmentedAliveClient dynamicDepartmentedAliveClient() {
        // The URL, username and password are given as departmented setting providers rather than
        // values, so they are resolved per department when a call is made; throwingWhenNull wraps
        // each so an unset value is not handed on as null.
        return new DynamicDepartmentedAliveClient(
                settingLoader.getDepartmentedProvider(AliveSettingKeys.ALIVE_VERIFY_API_URL).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(AliveSettingKeys.ALIVE_VERIFY_API_USER).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(AliveSettingKeys.ALIVE_VERIFY_API_PASSWORD).throwingWhenNull(),
                userAgentAddingInterceptor,
                objectMapper
        );
    }


    /**
     * The same discount id provider is given to both the verifier and the transaction sender, so
     * verification and transaction requests for a department carry the same configured value.
     */
    @Bean
    public ContextualProvider<Department, @NonNull Integer> discountIdProvider() {
        return settingLoader.getDepartmentedProvider(AliveSettingKeys.ALIVE_VERIFY_DISCOUNT_ID)
                .throwingWhenNull();
    }

    @Bean
    public AliveValidator aliveValidator() {
        return new AliveValidator(userLoader, aliveUserVerifier());
    }

    @Bean
    public AliveValidationApiController aliveValidationApiController() {
        return new AliveValidationApiController(aliveValidator());
    }

    /**
     * The single verifier shared by the validator, the category resolver and the person checker.
     */
    @Bean
    public AliveServiceUserVerifier aliveUserVerifier() {
        return new AliveServiceUserVerifier(
                dynamicDepartmentedAliveClient(),
                discountIdProvider()
        );
    }

    /**
     * Receives the student and teacher categories and the student age limit per department, plus
     * the shared verifier.
     */
    @Bean
    public AnyCategoryToVerifiedStudentOrTeacherAutomaticReaderCategoryResolver anyCategoryToVerifiedStudentOrTeacherAutomaticReaderCategoryResolver() {
        return new AnyCategoryToVerifiedStudentOrTeacherAutomaticReaderCategoryResolver(
                studentReaderCategoryProvider,
                studentAgeLimitProvider,
                teacherReaderCategoryProvider,
                aliveUserVerifier()
        );
    }

    /**
     * The hook gets the person checker to find a verification id and the sender to report the
     * transaction; both are the shared singleton beans.
     */
    @Bean
    public Consumer<List<Transaction>> aliveUserPaidForRegistrationTransactionsSaver() {
        var bean = new AliveUserPaidForRegistrationTransactionsSaver(
                typedUserBilanceSearchLoader,
                userLoader,
                registrationFeeAmountTypeProvider,
                departmentAccessor,
                aliveVerifyEnabledProvider,
                alivePersonChecker(),
                aliveTransactionSender()
        );
        // Attaches the bean to the injected transactions saver as a post-success hook when this
        // bean is created; it is also returned so it exists as a Consumer bean.
        transactionsSaver.addPostSuccessHook(bean);
        return bean;
    }

    @Bean
    public AliveTransactionSender aliveTransactionSender() {
        return new AliveTransactionSender(
                dynamicDepartmentedAliveClient(),
                discountIdProvider()
        );
    }

    @Bean
    public AlivePersonVerificationIdGetter alivePersonChecker() {
        return new AlivePersonVerificationIdGetter(
                aliveUserVerifier(),
                studentReaderCategoryProvider,
                teacherReaderCategoryProvider
        );

    }

    /**
     * Runs on ApplicationReadyEvent, after all beans exist. It adds the student/teacher resolver
     * to the composite resolver, with the per-department enabled flag read through getOn as the
     * condition.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolvers() {
        automaticReaderCategoryResolver.ifAdd(
                aliveVerifyEnabledProvider::getOn,
                anyCategoryToVerifiedStudentOrTeacherAutomaticReaderCategoryResolver(),
                95
        );
    }

}
