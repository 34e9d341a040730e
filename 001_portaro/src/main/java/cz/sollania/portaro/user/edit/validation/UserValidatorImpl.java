/*
 * Answers remote uniqueness checks for user fields by searching for the ids of users that match
 * the submitted value and judging those hits against the id of the user being edited. Each public
 * method only fills search params through a consumer. Bar code and card number are scoped to the
 * department and its subdepartments, and username includes deleted users. All of them then
 * delegate to one shared helper that builds the Validity.
 */
package cz.sollania.portaro.user.edit.validation;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.form.validation.RemoteValidationRequest;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.edit.request.UserSaveRequest;

import jakarta.validation.Valid;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.validation.annotation.Validated;

@Validated
@RequiredArgsConstructor
public class UserValidatorImpl implements UserValidator {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Integer> userIdSearchLoader;
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @Override
    public void validate(@Valid UserSaveRequest<?> userSaveRequest) {

    }

    @Override
    public Validity validateUsername(Department department, RemoteValidationRequest<String> validationRequest) {
        // Username uniqueness is checked across all departments, deleted users too: a deleted user may keep his user name (legacy rows, a reader-only deletion) and user names are unique over all users.
        return validateUniqueUserByParam(validationRequest, p -> {
            p.set(UserConstants.SearchParams.USERNAME, validationRequest.getValue());
            p.set(CoreSearchParams.INCLUDE_DELETED, true);
        }, false);
    }

    @Override
    public Validity validateRfid(Department department, RemoteValidationRequest<String> validationRequest) {
        return validateUniqueUserByParam(validationRequest,
                p -> p.set(UserConstants.SearchParams.RFID_USER_ID, validationRequest.getValue()), false);
    }

    @Override
    public Validity validateBarCode(Department department, RemoteValidationRequest<String> validationRequest) {
        return validateUniqueUserByParam(validationRequest, p -> {
            // Bar codes are checked only within the given department and its subdepartments, so
            // users of unrelated branches may share a value.
            p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllSubdepartmentsIncludingThis(department));
            p.set(UserConstants.SearchParams.BAR_CODE, validationRequest.getValue());
         }, false);
    }

    @Override
    public Validity validateCardNumber(Department department, RemoteValidationRequest<String> validationRequest) {
        return validateUniqueUserByParam(validationRequest, p -> {
            // As with bar codes, card numbers are compared only inside the department tree of the
            // given department.
            p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllSubdepartmentsIncludingThis(department));
            p.set(UserConstants.SearchParams.CARD_NUMBER, validationRequest.getValue());
         }, false);
    }

    @Override
    public Validity validateEmail(Department department, RemoteValidationRequest<String> validationRequest) {
        return validateUniqueUserByParam(validationRequest,
                p -> p.set(UserConstants.SearchParams.EMAIL, List.of(validationRequest.getValue())), true);
    }

    private Validity validateUniqueUserByParam(RemoteValidationRequest<?> validationRequest, Consumer<MapBackedParams> paramsModifier, boolean allowDuplicitiesAlreadyInDb) {
        Object value = validationRequest.getValue();
        String fieldName = validationRequest.getFieldName();
        // A null or empty value is reported as unique (valid true), so an empty optional field
        // passes; the message is attached but not shown as a failure.
        if (value == null || value instanceof String s && s.isEmpty()) {
            return new Validity(fieldName, "unique", true, Texts.ofMessageCoded("validation.ItIsAlreadyTaken"));
        }
        // RangePaging.forAll loads every matching id rather than one page, so the size test below
        // sees all duplicates.
        List<Integer> foundUserIds = userIdSearchLoader.getContent(RangePaging.forAll(), paramsModifier);
        // Holds the edited user's id; when it is null, contains fails and the value is unique only
        // if no user matches.
        Integer originalUserId = (Integer) validationRequest.getStaticParams().get("id");
        // && binds tighter than ||. For example, hits [5] with id 5 are unique. Hits [5, 7] with
        // id 5 are unique for email but not for username, because the size is 2. Hits [7] with id
        // 5 are never unique.
        boolean unique = foundUserIds.isEmpty() || foundUserIds.contains(originalUserId) && (allowDuplicitiesAlreadyInDb || foundUserIds.size() == 1);
        return new Validity(fieldName, "unique", unique, Texts.ofMessageCoded("validation.ItIsAlreadyTaken"));
    }
}
