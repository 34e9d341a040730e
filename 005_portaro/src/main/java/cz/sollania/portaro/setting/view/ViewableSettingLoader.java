/*
 * Loads setting chains for a department, either for one setting type id or for all types in the
 * given sections.
 */
package cz.sollania.portaro.setting.view;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.setting.SettingTypeId;

import java.util.List;

public interface ViewableSettingLoader
{
    ViewableSettingChain getByTypeId(SettingTypeId id, Department department);

    List<ViewableSettingChain> getAllBySections(List<String> sections, Department department);

    /**
     * Wraps the section in a one-element List.of, so a null section throws NullPointerException
     * before the loader is called.
     */
    default List<ViewableSettingChain> getAllBySection(String section, Department department)
    {
        return getAllBySections(List.of(section), department);
    }
}
