/*
 * Checks UserValidatorImpl's uniqueness rules for username, RFID, email and bar code. The search
 * loader is mocked to return a fixed list of user ids that already hold the value, and the edited
 * user's id travels in the request's extra map under "id". Each assertion builds a fresh
 * validator, so one case's mocked result never reaches another.
 */
package cz.sollania.portaro.user.edit.validation;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.form.validation.RemoteValidationRequest;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

class UserValidatorImplTest {

    @SuppressWarnings("unchecked")
    private UserValidatorImpl validatorFinding(List<Integer> foundIds) {
        ParameterizedSearchLoader<MapBackedParams, Integer> loader = mock(ParameterizedSearchLoader.class);
        when(loader.getContent(any(), any())).thenReturn(foundIds);
        return new UserValidatorImpl(loader, mock(DepartmentAccessor.class));
    }

    private static RemoteValidationRequest<String> request(String value, Integer editedUserId) {
        return new RemoteValidationRequest<>("field", value, Map.of("id", editedUserId));
    }

    @Test
    void valueOfOtherUserOrSharedValueIsTakenButSharedEmailStaysValidForItsOwner() {
        Department department = mock(Department.class);
        assertTrue(validatorFinding(List.of(5)).validateUsername(department, request("jan", 5)).valid());
        // With holders [9] and edited user 5, the value belongs to someone else, so it counts as
        // taken.
        assertFalse(validatorFinding(List.of(9)).validateUsername(department, request("jan", 5)).valid());
        // Holders [5, 9] make an RFID invalid but an email valid, so a shared email is expected to
        // be accepted when its owner is among the holders.
        assertFalse(validatorFinding(List.of(5, 9)).validateRfid(department, request("abc", 5)).valid());
        assertTrue(validatorFinding(List.of(5, 9)).validateEmail(department, request("a@b.cz", 5)).valid());
        assertTrue(validatorFinding(List.of()).validateBarCode(department, request("123", 5)).valid());
    }
}
