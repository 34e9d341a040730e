/*
 * Builds viewable setting chains for one setting type or a whole section, resolving the effective
 * value against a department context.
 */
package cz.sollania.portaro.setting.view;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.setting.SettingTypeId;

import java.util.List;

public interface ViewableSettingLoader {

	ViewableSettingChain getByTypeId(SettingTypeId typeId, Department ctx);

	List<ViewableSettingChain> getAllBySection(String section, Department ctx);

}
