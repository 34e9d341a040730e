package cz.sollania.portaro.config;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.internal.credentials.PasswordChangeRequest;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.ConversionException;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.password.PasswordValueEditor;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.UserSettingKeys;
import cz.sollania.portaro.user.edit.BankIDUserHelper;
import cz.sollania.portaro.user.edit.MojeIDUserHelper;
import cz.sollania.portaro.user.edit.request.RegistrationExtensionRequest;
import cz.sollania.portaro.user.edit.request.UserRelationsRequest;
import cz.sollania.portaro.user.locale.UserLocaleResolver;
import cz.sollania.portaro.user.relation.UserRelation;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderCategoryDepartmentRelation;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Configuration;

import static cz.sollania.portaro.security.PermissionResult.allow;
import static cz.sollania.portaro.security.PermissionResult.cannot;
import static cz.sollania.portaro.security.PermissionResult.disabledFeature;
import static cz.sollania.portaro.security.PermissionResult.ifCan;
import static cz.sollania.portaro.security.PermissionResult.pointless;
import static cz.sollania.portaro.user.relation.UserRelation.createMemberOf;
import static cz.sollania.portaro.user.relation.UserRelation.createRepresenterOf;

@Configuration
@RequiredArgsConstructor
public class UserCatalogConfig {

    @NonNull private final PermissionFactory permissionFactory;
    @NonNull private final ContextualProvider<Department, @NonNull String> serialCodeProvider;
    @NonNull private final Translator<Department> translator;
    @NonNull private final UserLoader userLoader;
    @NonNull private final UserLocaleResolver userLocaleResolver;
    @NonNull private final SettingLoader settingLoader;
    @NonNull private final Codebook<ReaderCategory, String> readerCategoryLoader;
    @NonNull private final HierarchyLoader<Department> departmentAccessor;
    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Integer> userIdSearchLoader;

    /**
     * The verbisapplication account is allowed before roles are looked at; otherwise the librarian
     * or admin role is required. The department is not consulted.
     */
    private static PermissionResult isVerbisOrLibrarianAllowed(UserAuthentication auth, Department ctx, Void none) {
        if (auth.getActiveUser().hasUsername("verbisapplication")) return allow();
        if (ListUtil.hasAny(auth.getRole(), "ROLE_LIBRARIAN", "ROLE_ADMIN")) return allow();
        return cannot(auth);
    }

    /**
     * The checks run in order and the first refusal wins. A non-person is refused as pointless,
     * and a user without a reader role here is refused outright, even when editing themselves.
     * Only after that may a user edit their own record without the further checks.
     */
    private PermissionResult checkPersonEditPermission(UserAuthentication auth, Department ctx, User user) {
        if (!(user instanceof Person)) return pointless(Texts.ofNative("User must be a person"));
        if (!user.hasRoleOn(ReaderRole.class, ctx)) return cannot(auth);
        if (auth.getActiveUser().equals(user)) return allow();
        // Editing someone else needs both the general edit action and edit rights on the user's
        // readable departments; a forbidden result from the first is returned without asking the
        // second.
        PermissionResult action = permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6131).can(auth, ctx, null);
        if (action.forbidden()) return action;
        return permissionFactory.editOnReadableDepartmentsOfUser().can(auth, ctx, user);
    }

    /**
     * Self-extension by category is allowed when any of the user's reader roles on this department
     * has a category from the whitelist for this department.
     */
    private PermissionResult checkSelfExtensionByReaderCategory(UserAuthentication auth, Department ctx, User user) {
        Set<ReaderCategory> selfExtendableReaderCategories = registrationPeriodSelfExtendingReaderCategories().getOn(ctx);
        boolean canUserExtendSelfByIni = user.roleStreamOn(ReaderRole.class, ctx)
                .map(ReaderRole::getReaderCategory)
                .anyMatch(selfExtendableReaderCategories::contains);
        return ifCan(canUserExtendSelfByIni, auth, () ->
                Texts.ofNative("User cannot extend registration by hiself (users's reader category is not in whitelist)"));
    }

    /**
     * The extend-for-all-users setting only lets users extend themselves; with it on, acting for
     * another user is still refused.
     */
    private PermissionResult checkSelfExtensionForAllUsers(UserAuthentication auth, Department ctx, User user) {
        return ifCan(settingLoader.getOn(SettingKeys.READER_SELF_REGISTRATION_EXTEND_FOR_ALL_USERS, ctx)
                        && auth.getActiveUser().equals(user), auth,
                () -> Texts.ofNative("User cannot extend registration by hiself"));
    }

    private PermissionResult checkRegistrationExtendableUsers(UserAuthentication auth, Department ctx, User user) {
        return ifCan(userRegistrationHelper().hasAnyRegistrationExtendableUsers(user, ctx), auth,
                () -> Texts.ofNative("Subject user does not have any registration extendable users"));
    }

    /**
     * Extension makes sense only for users holding a reader role on this department.
     */
    private static PermissionResult checkUserIsReaderForExtension(UserAuthentication auth, Department ctx, User user) {
        return ifCan(user.hasRoleOn(ReaderRole.class, ctx), auth,
                () -> Texts.ofNative("User is not a reader, nothing to extend"));
    }

    /**
     * Deletion is pointless only when both username and password hash are missing; having either
     * one is enough to go on to the feature and department checks.
     */
    private PermissionResult checkPasswordDeletion(UserAuthentication auth, Department ctx, User user) {
        if (user.getUsername() == null && user.getPasswordHash() == null) return pointless(Texts.ofNative("User has not username or password to delete"));
        if (!passwordLoginEnabled().getOn(ctx)) return disabledFeature(Texts.ofNative("Password authentication is not enabled"));
        return permissionFactory.editOnReadableDepartmentsOfUser().can(auth, ctx, user);
    }

    /**
     * Creating a password is allowed only while authenticity is no better than one public factor,
     * that is, during first login; a stronger session is refused.
     */
    private static PermissionResult checkPasswordCreationAuthenticity(UserAuthentication auth, Department ctx, User user) {
        return ifCan(auth.getAuthenticity().isEqualOrWorseThan(Authenticity.ONE_PUBLIC_FACTOR), auth,
                () -> Texts.ofNative("Cannot create new pasword out of first-login process"));
    }

    /**
     * Once a password hash exists, the user is told to log in with it rather than set a new one.
     */
    private static PermissionResult checkPasswordNotSet(UserAuthentication auth, Department ctx, User user) {
        return ifCan(user.getPasswordHash() == null, auth,
                () -> Texts.ofStaticallyLocalized("Password is already set, login via it, please")
                        .addCzech("Heslo je již nastaveno, přihlaste se prosím pomocí něj."));
    }

    private static PermissionResult checkBankIdLoginUnavailable(UserAuthentication auth, Department ctx, User user) {
        // This tests the logged-in user, not the subject user. A person already linked to BankID
        // is pointed back to it, and everyone else passes, including non-persons.
        return auth.getActiveUser() instanceof Person p && BankIDUserHelper.isBankIDUser(p)
                ? disabledFeature(Texts.ofNative("K přihlašování prosím použijte BankID, které již máte nastavené"))
                : allow();
    }

    private static PermissionResult checkMojeIdLoginUnavailable(UserAuthentication auth, Department ctx, User user) {
        // Same rule as the BankID check, for MojeID, again tested on the logged-in user.
        return auth.getActiveUser() instanceof Person p && MojeIDUserHelper.isMojeIDUser(p)
                ? disabledFeature(Texts.ofNative("K přihlašování prosím použijte MojeID, které již máte nastavené"))
                : allow();
    }

    /**
     * Same rule as for password creation: only a session no stronger than one public factor may
     * set a username.
     */
    private static PermissionResult checkUsernameCreationAuthenticity(UserAuthentication auth, Department ctx, User user) {
        return ifCan(auth.getAuthenticity().isEqualOrWorseThan(Authenticity.ONE_PUBLIC_FACTOR), auth,
                () -> Texts.ofNative("Cannot create new username out of first-login process"));
    }

    /**
     * Once a username exists, the user is told to log in with it rather than create another.
     */
    private static PermissionResult checkUsernameNotSet(UserAuthentication auth, Department ctx, User user) {
        return ifCan(user.getUsername() == null, auth,
                () -> Texts.ofStaticallyLocalized("Username is already set, login via it, please")
                        .addCzech("Uživatelské je již nastaveno, přihlaste se prosím pomocí něj."));
    }

    private static PermissionResult checkBankIdLoginUnavailableForUsername(UserAuthentication auth, Department ctx, User user) {
        return auth.getActiveUser() instanceof Person p && BankIDUserHelper.isBankIDUser(p)
                ? disabledFeature(Texts.ofNative("K přihlašování prosím použijte BankID, které již máte nastavené"))
                : allow();
    }

    private static PermissionResult checkMojeIdLoginUnavailableForUsername(UserAuthentication auth, Department ctx, User user) {
        return auth.getActiveUser() instanceof Person p && MojeIDUserHelper.isMojeIDUser(p)
                ? disabledFeature(Texts.ofNative("K přihlašování prosím použijte MojeID, které již máte nastavené"))
                : allow();
    }

    /**
     * A user may only change their own password. Full access needs at least one confidential
     * factor; a weaker login is still allowed with the password-recreation scope, and anything
     * else is reported as insufficient rather than as cannot.
     */
    private PermissionResult checkPasswordChangeAllowed(UserAuthentication auth, Department ctx, User user) {
        if (!passwordLoginEnabled().getOn(ctx)) return disabledFeature(Texts.ofNative("Password authentication is not enabled"));
        if (!auth.getActiveUser().equals(user)) return cannot(auth);
        if (auth.getAuthenticity().isAtLeast(Authenticity.ONE_CONFIDENTAL_FACTOR)) return allow();
        if (auth.hasScope("password-recreation")) return allow();
        return PermissionResult.insufficient();
    }

    /**
     * This applies only when a password hash is already stored; null or empty is pointless. The
     * evided-authentic check runs before the identity check, so its refusal takes precedence over
     * cannot.
     */
    private PermissionResult checkPasswordChangeNotEmpty(UserAuthentication auth, Department ctx, User user) {
        if (StringUtil.isNullOrEmpty(user.getPasswordHash())) return pointless(Texts.ofNative("User has not any password to change"));
        if (!passwordLoginEnabled().getOn(ctx)) return disabledFeature(Texts.ofNative("Password authentication is not enabled"));
        PermissionResult authentic = permissionFactory.currentEvidedAuthentic().can(auth, ctx, null);
        if (authentic.forbidden()) return authentic;
        if (!auth.getActiveUser().equals(user)) return cannot(auth);
        return allow();
    }

    private PermissionResult checkSerialCodeEquals(UserAuthentication auth, Department ctx, Exemplar exemplar) {
        // Allowed only when the serial code for this department equals this exact value; the
        // exemplar is not consulted.
        return ifCan(serialCodeProvider.getOn(ctx).equals("100007000029"), auth);
    }

    /**
     * A missing id fails in the loader with ItemNotFoundException, while an existing user of the
     * wrong kind fails with ConversionException.
     */
    private Institution convertToInstitution(Integer userId) throws ItemNotFoundException {
        var user = userLoader.getById(userId);
        if (user instanceof Institution) return (Institution) user;
        throw new ConversionException("User with given id is not a Institution");
    }

    private Person convertToPerson(Integer userId) throws ItemNotFoundException {
        var user = userLoader.getById(userId);
        if (user instanceof Person) return (Person) user;
        throw new ConversionException("User with given id is not a person");
    }

    private List toFamilyRelations(UserRelationsRequest userRelationsRequest, Department ctx) {
        // Messages from failed validation are localized for the logged-in user on this department.
        // Each validation throws on the first invalid result, so nothing is built for an invalid
        // request.
        Locale locale = userLocaleResolver.resolveLocale(authenticationHolder.getCurrentAuth().getActiveUser(), ctx);
        userRelationsValidator().canBeFamily(userRelationsRequest.target()).throwIfInvalid(translator, ctx, locale);
        userRelationsRequest.sources().stream()
                .map(member -> userRelationsValidator().canBeFamilyMember(member, userRelationsRequest.representative(), userRelationsRequest.target()))
                .forEach(validationResult -> validationResult.throwIfInvalid(translator, ctx, locale));
        // Each source becomes a member of the target. When a representative is given, it is
        // checked and then added both as representer and as member, so a valid request with two
        // sources and a representative yields four relations.
        ArrayList<UserRelation> relations = new ArrayList<>(ListUtil.convert(userRelationsRequest.sources(), given -> createMemberRelation(userRelationsRequest, given)));
        if (userRelationsRequest.representative() != null) {
            userRelationsValidator().canBeRepresentative(userRelationsRequest.representative()).throwIfInvalid(translator, ctx, locale);
            relations.add(createRepresenterOf(userRelationsRequest.representative(), userRelationsRequest.target()));
            relations.add(createMemberOf(userRelationsRequest.representative(), userRelationsRequest.target()));
        }
        return relations;
    }

    private static UserRelation createMemberRelation(UserRelationsRequest userRelationsRequest, User user) {
        return createMemberOf(user, userRelationsRequest.target());
    }

    private ValueEditor optionalUserPasswordEditor(Department department) throws ItemNotFoundException {
        return optionalCommonPasswordEditorModifier().modify(PasswordValueEditor.getEmptyEditor(), department);
    }

    private ValueEditor mandatoryUserPasswordEditor(Department department) throws ItemNotFoundException {
        return mandatoryCommonPasswordEditorModifier().modify(PasswordValueEditor.getEmptyEditor(), department);
    }
    
    private PasswordValueEditor applyMandatoryPasswordEditor(PasswordValueEditor editor, PasswordChangeRequest formObject, Department ctx) {
        return mandatoryCommonPasswordEditorModifier().modify(editor, ctx);
    }

    /**
     * The optional setup is applied first and required is switched on afterwards, so the result
     * differs from the optional editor only in being mandatory.
     */
    private PasswordValueEditor applyMandatoryCommonPassword(PasswordValueEditor editor, Department ctx) {
        return optionalCommonPasswordEditorModifier().modify(editor, ctx)
                .withRequired(true);
    }

    private PasswordValueEditor applyOptionalCommonPassword(PasswordValueEditor editor, Department ctx) {
        // Passwords need confirmation, are at most 80 characters, and must match the
        // per-department regex; a failed pattern shows the coded message, or a native fallback
        // text.
        return editor
                .withConfirmation(true)
                .withMaxLength(80)
                .withPattern(settingLoader.getDepartmentedProvider(UserSettingKeys.USER_PASSWORD_REGEX).getOn(ctx))
                .addLocalization(LocalizationsAwareValueEditor.ValidationsLocalizationCodes.PATTERN, Texts.ofMessageCodedOrNativeOrEmptyNative("ctenar.PasswordRegexMessage", "Heslo je příliš slabé"));
    }

    // Categories bound to any department of the family, plus all categories not bound to any department
    private List readerCategoriesForDepartment(Department department) throws ItemNotFoundException {
        var allDepartments = departmentAccessor.getAllByScope(department, HierarchyLoadScope.FAMILY);

        // A category tied to several departments appears in several relations, so distinct()
        // reduces it to one entry before it is subtracted below.
        var allReaderCategoriesWhichHaveDepartmentConstraint = readerCategoryByDepartmentLoader().getAll()
                .stream()
                .map(ReaderCategoryDepartmentRelation::getReaderCategory)
                .distinct()
                .toList();
        var allReaderCategoriesWhichDoNotHaveDepartmentConstraint = readerCategoryLoader.getAll();
        // This removes from the list readerCategoryLoader.getAll() returned, so that list must be
        // mutable; what is left are the categories that appear in no department relation.
        allReaderCategoriesWhichDoNotHaveDepartmentConstraint.removeAll(allReaderCategoriesWhichHaveDepartmentConstraint);

        // Only relations whose department is in the family loaded above count, and distinct()
        // keeps a category tied to two family departments from appearing twice.
        var filteredReaderCategories = readerCategoryByDepartmentLoader().getAll()
                .stream()
                .filter(category -> allDepartments.contains(category.getDepartment()))
                .map(ReaderCategoryDepartmentRelation::getReaderCategory)
                .distinct()
                .collect(Collectors.toList());
        // Constrained and unconstrained sets never overlap after the subtraction above, so the
        // appended list adds no duplicates. For example, with A bound to this family, B bound
        // elsewhere and C unbound, the result is A then C.
        filteredReaderCategories.addAll(allReaderCategoriesWhichDoNotHaveDepartmentConstraint);

        return filteredReaderCategories;
    }

    private Optional findUserIdByCardNumber(String cardNumber, Department department) {
        // The card number is searched across the whole department family and includes deleted
        // users, so a card held by a deleted account is still found. At most one match is
        // expected.
        return userIdSearchLoader.getMaxOne(StaticParamsModifier.of(
                UserConstants.SearchParams.CARD_NUMBER, cardNumber,
                CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(department, HierarchyLoadScope.FAMILY),
                CoreSearchParams.INCLUDE_DELETED, true
        ));
    }

    private List registrationExtensionFields(RegistrationExtensionRequest registrationExtensionRequest, Department ctx) {
        List<String> fieldNames = new LinkedList<>();
        // Field names are added in a fixed order, terms first and user statement second, each only
        // when its setting is on for this department; with neither on, the list is empty.
        if (registrationExtensionAgreementSettings().requireTermsAndConditionsAcceptation().getOn(ctx)) fieldNames.add("termsAndConditionsAccepted");
        if (registrationExtensionAgreementSettings().requireUserStatementAcceptation().getOn(ctx)) fieldNames.add("userStatementAccepted");
        return fieldNames;
    }

}
