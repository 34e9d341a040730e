/*
 * Checks how a setting value is resolved for a department. DefaultSettingsRepoToCacheLoader gets a
 * department lookup, the root, the setting types with their defaults and the custom values.
 * SettingRepo is built on that loader, and DefaultSettingLoader answers getOn for a department. A
 * value on the department or the nearest ancestor that has one wins, and with none on the way the
 * type default is used.
 */
package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.convert.EToEConverter;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SettingDepartmentResolutionTest {

    private static Department department(int id, Integer parentId) {
        // Departments differ only by id and parent id.
        return new Department(id, "D" + id, 0, null, parentId, true, null, true, false, 1, null, null, null, null, null);
    }

    @Test
    void valueOfNearestDepartmentUpTheTreeWinsElseTypeDefault() {
        // Department 1 is the root, 2 and 4 are its children and 3 is under 2.
        Map<Integer, Department> tree = Map.of(1, department(1, null), 2, department(2, 1), 3, department(3, 2), 4, department(4, 1));
        SettingTypeId typeId = new SettingTypeId("OPAC", "X");
        SettingKey<String> key = new SettingKey<>("OPAC", "X");
        // The type X has the default "default", and its one custom value is set on department 2
        // with no fond.
        DefaultSettingsRepoToCacheLoader cacheLoader = new DefaultSettingsRepoToCacheLoader(
                tree::get,
                () -> tree.get(1),
                sections -> List.of(new SettingTypeDto<>(typeId, null, "default", Datatype.scalar("TEXT"))),
                sections -> List.of(new CustomSetting<>(new CustomSettingId(typeId, 2, null), "on 2", null, null)));
        DefaultSettingLoader loader = new DefaultSettingLoader(() -> tree.get(1), new SettingRepo(tree::get, cacheLoader));
        // The key gets EToEConverter.create() as its converter before any getOn call.
        loader.registerKeyThrowingWhenNullSource(key, EToEConverter.create());

        assertEquals("on 2", loader.getOn(key, tree.get(3)));    // from parent
        assertEquals("on 2", loader.getOn(key, tree.get(2)));    // own
        assertEquals("default", loader.getOn(key, tree.get(4))); // sibling branch: type default
        // No custom value is set on the root 1, so the root also gets the type default.
        assertEquals("default", loader.getOnRoot(key));

        // The same setup plus a value whose id has no department.
        DefaultSettingsRepoToCacheLoader withRootValue = new DefaultSettingsRepoToCacheLoader(
                tree::get,
                () -> tree.get(1),
                sections -> List.of(new SettingTypeDto<>(typeId, null, "default", Datatype.scalar("TEXT"))),
                sections -> List.of(new CustomSetting<>(new CustomSettingId(typeId, null, null), "on root", null, null),
                        new CustomSetting<>(new CustomSettingId(typeId, 2, null), "on 2", null, null)));
        DefaultSettingLoader loader2 = new DefaultSettingLoader(() -> tree.get(1), new SettingRepo(tree::get, withRootValue));
        loader2.registerKeyThrowingWhenNullSource(key, EToEConverter.create());
        assertEquals("on root", loader2.getOn(key, tree.get(4))); // value without department counts as set on the root
        // The value on 2 is nearer to 3 than the root value, so it still wins for 3.
        assertEquals("on 2", loader2.getOn(key, tree.get(3)));
    }
}
