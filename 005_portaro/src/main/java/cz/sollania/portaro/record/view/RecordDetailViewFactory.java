/*
 * Contract for deciding, per user and department, whether the marc and detail tabs appear, and for
 * listing the fields of a record that can be shown.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.ViewableField;

import java.util.List;

public interface RecordDetailViewFactory {

	public boolean showMarcTab(UserAuthentication currentAuth, Department ctx);
	
	public boolean showDetailTab(UserAuthentication currentAuth, Department ctx);

	List<ViewableField> getViewableFields(Record record);
}
