/*
 * Shared base for record detail view factories. It holds a translator and two per-department
 * switches, converts a record's detail into viewable fields, and decides whether the MARC and
 * detail tabs are shown. Either tab is shown when its department provider returns true or when the
 * user holds ROLE_ADMIN or ROLE_LIBRARIAN.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldToViewableFieldConverter;
import cz.sollania.portaro.record.detail.ViewableField;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * The converter field has an initializer, so Lombok leaves it out of the constructor; the
 * parameter order is translator, MARC switch, detail switch, and subclasses must pass them in that
 * order.
 */
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"translator","marcTabEnabledProvider","detailTabEnabledProvider"}))
public abstract class AbstractRecordDetailViewFactory implements RecordDetailViewFactory {

    @NonNull
    protected final Translator<Department> translator;

    @NonNull
    private final ContextualProvider<Department,@NonNull Boolean> marcTabEnabledProvider;

    @NonNull
    private final ContextualProvider<Department,@NonNull Boolean> detailTabEnabledProvider;

    // One converter instance is built per factory and reused for every record.
    @NonNull
    private final Converter<FieldContainer, List<ViewableField>> fieldToViewableFieldsConverter = FieldToViewableFieldConverter.of();

    public List<ViewableField> getViewableFields(cz.sollania.portaro.record.Record viewableRecord){
        return fieldToViewableFieldsConverter.convert(viewableRecord.getDetail());
    }

    // The department setting is read first; roles are checked only when that setting returns
    // false.
    public boolean showMarcTab(UserAuthentication currentAuth, Department currentDepartment){
        return marcTabEnabledProvider.getOn(currentDepartment) ||
                ListUtil.hasAny(currentAuth.getRole(), "ROLE_ADMIN", "ROLE_LIBRARIAN");
    }

    public boolean showDetailTab(UserAuthentication currentAuth, Department currentDepartment){
        return detailTabEnabledProvider.getOn(currentDepartment) ||
               ListUtil.hasAny(currentAuth.getRole(), "ROLE_ADMIN", "ROLE_LIBRARIAN");
    }

}
