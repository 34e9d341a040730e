/*
 * Defines the detail-view operations that DocumentDetailViewFactory calls when building a record
 * page: tab visibility for a user and department, expanded viewable fields, and the rows of the
 * detail table.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.view.domain.html.TableRow;

import java.util.List;
import java.util.Locale;

public interface RecordDetailViewFactory {

    boolean showMarcTab(UserAuthentication currentAuth, Department currentDepartment);

    boolean showDetailTab(UserAuthentication currentAuth, Department currentDepartment);

    List<ViewableField> getExpandedViewableFields(cz.sollania.portaro.record.Record detailedRecord);

    List<TableRow> getDetailTabRows(cz.sollania.portaro.record.Record recordDocument, Locale locale, Department currentDepartment);

}
