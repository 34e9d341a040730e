/*
 * Wires the record-binding beans: creators that open record editations for users and departments,
 * the linker that ties a library to a department record, and the user file saver with its
 * discount-request mail sender. Shared collaborators arrive through the Lombok-generated
 * constructor and are handed on to each bean. Beans reference one another by calling their @Bean
 * methods, which in a Spring @Configuration class return the container's single instance instead
 * of building a new one. For example, userFilesSaver and adhocUserRecordCreator share one
 * userRecordEditationCreator, and userFilesSaver and the newDiscountRequestMailSender bean are the
 * same object.
 */
package cz.sollania.portaro.record.binding;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.provider.SingleMatchingProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentEntity;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.filecategory.FileCategoryBySystemTypeLoader;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.binding.department.DepartmentRecordEditationCreator;
import cz.sollania.portaro.record.binding.department.LibraryDepartmentLinker;
import cz.sollania.portaro.record.binding.user.AdhocUserRecordCreatorOrGetter;
import cz.sollania.portaro.record.binding.user.NewDiscountRequestMailSender;
import cz.sollania.portaro.record.binding.user.UserFilesSaver;
import cz.sollania.portaro.record.binding.user.UserRecordEditationCreator;
import cz.sollania.portaro.record.creation.RecordEditationCreator;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondType;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserSettingKeys;
import cz.sollania.portaro.user.UserStringGenerator;
import cz.sollania.portaro.user.discount.UserDiscountApprovalModifier;
import cz.sollania.portaro.user.edit.UserEditationFactory;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@RequiredArgsConstructor
@Slf4j
@Configuration
public class RecordBindingConfig {

    /**
     * Source of all fonds; each of the two fond providers below filters it by fond type.
     */
    @NonNull
    private final Codebook<Fond, Integer> fondLoader;
    @NonNull
    private final UserEditationFactory userEditationFactory;
    @NonNull
    private final RecordEditationFactory recordEditationFactory;
    @NonNull
    private final ByIdLoadable<Record, UUID> recordLoader;
    @NonNull
    private final RecordEditationHelper recordEditationHelper;
    @NonNull
    private final UserStringGenerator prettyUserNameGenerator;
    @NonNull
    private final Saver<RecordWithAttachmentSaveCommand, ?> recordWithAttachmentSaver;
    @NonNull
    private final ByIdLoadable<FileAccessType, Integer> fileAccessTypeLoader;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    /**
     * The executor, together with authenticationHolder and portaroUserProvider, is used only to
     * build the side-thread authentication isolator inside userFilesSaver.
     */
    @NonNull
    private final ExecutorService executorService;
    @NonNull
    private final Provider<@NonNull User> portaroUserProvider;
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull
    private final FileCategoryBySystemTypeLoader fileCategoryBySystemTypeLoader;
    @NonNull
    private final UserDiscountApprovalModifier userDiscountApprovalModifier;
    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final MailService mailService;
    @NonNull
    private final SettingLoader settingLoader;

    /**
     * Used only by the library department linker, which stores a department's record id and then
     * saves the department.
     */
    @NonNull
    private final Saver<Department, DepartmentEntity> departmentSaver;

    /**
     * Built on the userRecordEditationCreator bean, so users get records through that creator and
     * its user person fond. This bean is in turn handed to userFilesSaver.
     */
    @Bean
    public AdhocUserRecordCreatorOrGetter adhocUserRecordCreator() {
        return new AdhocUserRecordCreatorOrGetter(userRecordEditationCreator(), userEditationFactory);
    }

    @Bean
    public RecordEditationCreator<User> userRecordEditationCreator() {
        // The creator gets its fond through a provider rather than a fixed fond, so which fond it
        // uses depends on what the provider returns.
        return new UserRecordEditationCreator(userPersonAuthorityFondProvider(), recordEditationFactory,
                recordEditationHelper, recordLoader, prettyUserNameGenerator
        );
    }

    @Bean
    public LibraryDepartmentLinker libraryDepartmentLinker() {
        return new LibraryDepartmentLinker(departmentRecordEditationCreator(), userEditationFactory, departmentSaver);
    }

    @Bean
    public RecordEditationCreator<Department> departmentRecordEditationCreator() {
        return new DepartmentRecordEditationCreator(
                departmentFondProvider(),
                recordEditationFactory,
                recordEditationHelper,
                recordLoader
        );
    }

    @Bean
    public Provider<@Nullable Fond> userPersonAuthorityFondProvider() {
        // Returns a provider, not a fond, and the provider is marked @Nullable, so anything using
        // it must allow for no matching fond.
        return SingleMatchingProvider.of(fondLoader, FondType.USER_PERSON::matches);
    }

    @Bean
    public Provider<@Nullable Fond> departmentFondProvider() {
        // Same construction as the user person provider, filtered to the department fond type. It
        // feeds departmentRecordEditationCreator.
        return SingleMatchingProvider.of(fondLoader, FondType.DEPARTMENT::matches);
    }

    @Bean
    public UserFilesSaver userFilesSaver() {
        return new UserFilesSaver(
            adhocUserRecordCreator(),
            recordWithAttachmentSaver,
            fileAccessTypeLoader,
            new SideThreadAuthenticationIsolator(authenticationHolder, portaroUserProvider, executorService),
            defaultTransactionTemplateFactory.get(),
            fileCategoryBySystemTypeLoader,
            userDiscountApprovalModifier,
            newDiscountRequestMailSender()
        );
    }

    @Bean
    public NewDiscountRequestMailSender newDiscountRequestMailSender() {
        return new NewDiscountRequestMailSender(
                templateEngine,
                mailService,
                prettyUserNameGenerator,
                settingLoader.getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE),
                settingLoader.getDepartmentedProvider(UserSettingKeys.USER_NEW_DISCOUNT_REQUEST_NOTIFY_EMAIL)
        );
    }
}
