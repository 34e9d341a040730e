package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Default values of a new (or edited) user: reader category, origin, readable and editable
 * departments and registration dates.
 */
@Slf4j
@RequiredArgsConstructor
public class UserDefaultsProvider {

    @NonNull private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    @NonNull private final ContextualProvider<Department, @Nullable String> defaultByReaderFullRegistrationReaderCategory;
    @NonNull private final ContextualProvider<Department, @Nullable String> defaultReaderCategoryDepartmentedProvider;
    @NonNull private final ContextualProvider<Department, @Nullable String> defaultLibraryReaderCategory;
    @NonNull private final Provider<ReaderCategory> fallbackReaderCategoryProvider;
    @NonNull private final SecurityAccessor securityAccessor;
    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final ContextualProvider<Department, @Nullable List<Integer>> defaultBuildingIds;
    @NonNull private final ContextualProvider<Department, Optional<Department>> defaultDepartmentProvider;
    @NonNull private final UserFullRegistrationReaderCategoryPredicate userFullRegistrationReaderCategoryPredicate;

    public Optional<LocalDate> getDefaultRegistrationDate() {
        return Optional.of(LocalDate.now());
    }

    /**
     * A new reader gets no expiration date unless one is sent.
     */
    public Optional<LocalDate> getDefaultRegistrationExpirationDate() {
        return Optional.empty();
    }

    /**
     * The department's configured default department of users, else the current one.
     */
    public Department getOriginalDepartment(@NonNull Department currentDepartment) {
        return defaultDepartmentProvider.getOn(currentDepartment).orElse(currentDepartment);
    }

    /**
     * A library (as a reader) gets the configured category for libraries, if any. A full (self)
     * registration gets the full-registration category when it is configured for the department.
     * Everyone else gets the department's default category, and when that is blank the fallback.
     */
    public ReaderCategory getDefaultReaderCategory(boolean isLibrary, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        if (isLibrary) {
            String libraryCategoryId = defaultLibraryReaderCategory.getOn(currentDepartment);
            if (StringUtil.hasLength(libraryCategoryId)) {
                return readerCategoryLoader.getById(libraryCategoryId);
            }
        }
        if (userFullRegistrationReaderCategoryPredicate.test(currentAuth)) {
            String preregistrationCategoryId = defaultByReaderFullRegistrationReaderCategory.getOn(currentDepartment);
            if (StringUtil.hasLength(preregistrationCategoryId)) {
                return readerCategoryLoader.getById(preregistrationCategoryId);
            }
        }
        String defaultReaderCategoryId = defaultReaderCategoryDepartmentedProvider.getOn(currentDepartment);
        if (StringUtil.hasLength(defaultReaderCategoryId)) {
            return readerCategoryLoader.getById(defaultReaderCategoryId);
        }
        return fallbackReaderCategoryProvider.get();
    }

    /**
     * Librarians collect the default buildings (ini CTEN.INIT_BUDOVY) of every editable top
     * department in the current subtree, others those of the current department. Without
     * configured buildings, a librarian gets the editable subtree departments themselves (and is
     * refused when he has none), anybody else the current department.
     */
    public List<Department> getDefaultReadableDepartments(@NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        boolean librarian = currentAuth.getRole().contains(UserFullRegistrationReaderCategoryPredicate.ROLE_LIBRARIAN);
        final Collection<Department> departmentsToUseForGetting = librarian
                ? securityAccessor.getEditableTopDepartmentsInCurrentDepartmentSubtree(currentAuth, currentDepartment)
                : List.of(currentDepartment);
        List<Department> defaultReadableDepartments = departmentsToUseForGetting.stream()
                .map(defaultBuildingIds::getOn)
                .filter(buildingIds -> buildingIds != null)
                .flatMap(Collection::stream)
                .map(departmentLoader::getById)
                .distinct()
                .toList();
        log.debug("Resolving default readable departments from {}: found {}", departmentsToUseForGetting, defaultReadableDepartments);
        if (!defaultReadableDepartments.isEmpty()) {
            return defaultReadableDepartments;
        }
        if (librarian) {
            List<Department> editableDepsInSubtree = securityAccessor.getEditableTopDepartmentsInCurrentDepartmentSubtree(currentAuth, currentDepartment);
            if (editableDepsInSubtree.isEmpty()) {
                throw new AccessDeniedException(MultiText.ofTexts(
                        Texts.ofNative("You have no editable departments on department"),
                        currentDepartment.getText()
                ).withSpaceDelimiter());
            }
            return editableDepsInSubtree;
        }
        return List.of(currentDepartment);
    }

    public List<Department> getDefaultEditableDepartments(@NonNull Department currentDepartment) {
        return List.of(currentDepartment);
    }
}
