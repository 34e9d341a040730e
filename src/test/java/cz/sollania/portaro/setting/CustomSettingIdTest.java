/*
 * Checks that the id string of a custom setting id parses back to an equal id, for a value on
 * department 12 without a fond and for the type default.
 */
package cz.sollania.portaro.setting;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class CustomSettingIdTest {

    @Test
    void idStringOfViewedSettingValueLeadsBackToTheSameSettingValue() {
        CustomSettingId onDepartment = new CustomSettingId(new SettingTypeId("OPAC_RECORD", "CommentRestriction"), 12, null);
        assertEquals(onDepartment, CustomSettingId.byIdStringWithFondAndDepartment(onDepartment.getValue()));

        // The id string of the type default carries neither department nor fond, and parsing keeps
        // both unset as null.
        CustomSettingId ofDefault = CustomSettingId.byIdStringWithFondAndDepartment(CustomSettingId.createForDefault(new SettingTypeId("OPAC", "X")).getValue());
        assertNull(ofDefault.departmentId());
        assertNull(ofDefault.fondId());
    }
}
