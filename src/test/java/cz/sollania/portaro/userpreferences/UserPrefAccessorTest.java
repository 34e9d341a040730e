/*
 * Tests UserPrefAccessor against three in-memory parts: a loader that builds every preference from
 * the given stored value and key default, a saver that records each saved preference in saved, and
 * a department locale lookup that always answers German. The first test pins the lookup order:
 * user value, then key default, then department locale. The second checks what save hands to the
 * saver.
 */
package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.BasicUserImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class UserPrefAccessorTest {

    private final BasicUser user = new BasicUserImpl(7, "Reader");
    private final Department ctx = Department.testingRoot();
    private final Department building = new Department(3, "Pobocka");
    private final List<UserPreference> saved = new ArrayList<>();

    /**
     * Every key gets the same storedValue and defaultValue, whatever key id is asked for.
     */
    private UserPrefAccessor accessor(Object storedValue, Object defaultValue) {
        return new UserPrefAccessor(
                new UserPreferenceLoader() {
                    @Override
                    public UserPreference getByKeyIdAndUser(Integer keyId, BasicUser u) {
                        return new UserPreference(keyId, u, storedValue, defaultValue);
                    }

                    @Override
                    public List<UserPreference> getAllByUser(BasicUser u) {
                        // getAllByUser answers only the LOCALE preference.
                        return List.of(getByKeyIdAndUser(UserPrefAccessor.LOCALE.getId(), u));
                    }
                },
                pref -> { saved.add(pref); return pref; },
                department -> Locale.GERMAN);
    }

    @Test
    void userValueWinsThenKeyDefaultThenDepartmentLocale() {
        assertEquals(building, accessor(building, null).getEffectiveValue(UserPrefAccessor.DEFAULT_BUILDING_TO_ORDER_ON, user, ctx));
        assertEquals("cs", accessor(null, "cs").getEffectiveValue(UserPrefAccessor.LOCALE, user, ctx));
        assertEquals(Locale.GERMAN, accessor(null, null).getEffectiveValue(UserPrefAccessor.LOCALE, user, ctx));
        // A building key with neither value nor default stays null, so the department-locale
        // fallback is expected only for LOCALE.
        assertNull(accessor(null, null).getEffectiveValue(UserPrefAccessor.DEFAULT_BUILDING_TO_ORDER_ON, user, ctx));
    }

    @Test
    void saveStoresNewValueUnderKeyAndUser() {
        // The loader's default here is an empty list; the saved preference's effective value must
        // be the new list, so the stored value wins over that default.
        accessor(null, List.of()).save(UserPrefAccessor.DEFAULT_BUILDINGS_TO_RESERVE_ON, user, List.of(building));

        assertEquals(1, saved.size());
        assertEquals(UserPrefAccessor.DEFAULT_BUILDINGS_TO_RESERVE_ON.getId(), saved.getFirst().getKeyId());
        assertEquals(user, saved.getFirst().getUser());
        assertEquals(List.of(building), saved.getFirst().getEffectiveValue());
    }
}
