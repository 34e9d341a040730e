/*
 * Builds the parts of a record detail view that concrete factories share: the expanded field list,
 * the rows of the detail tab, and whether the detail and MARC tabs are shown. Settings come from
 * department-scoped providers on each call, so results follow the current department. For the
 * detail tab, fields are converted without flattening, filtered by department and fond settings,
 * and reordered. Each remaining field then becomes a two-column row of localized label and printed
 * content.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldToViewableFieldConverter;
import cz.sollania.portaro.record.detail.SimpleFieldContainer;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.print.RecordDetailRichHtmlPrinter;
import cz.sollania.portaro.view.domain.PreskupovacPoliPodlePodpole8;
import cz.sollania.portaro.view.domain.html.TableColumn;
import cz.sollania.portaro.view.domain.html.TableRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public abstract class AbstractRecordDetailViewFactory implements RecordDetailViewFactory {

    /**
     * Maps a fond id to the filter used for records of that fond; a fond missing from the map
     * falls back to the general filter below.
     */
    private final @NonNull ContextualProvider<Department, Map<Integer, FieldTypeFilter>> showedRecordFieldsFiltersByFondsProvider;
    private final @NonNull ContextualProvider<Department, FieldTypeFilter> showedRecordFieldsFilterProvider;
    private final @NonNull ContextualProvider<Department, @NonNull Boolean> showedAllFieldsProvider;
    private final @NonNull Translator<Department> translator;
    private final @NonNull ContextualProvider<Department, @NonNull String> serverUrlProvider;
    private final @NonNull ContextualProvider<Department, @NonNull Boolean> marcTabEnabledProvider, detailTabEnabledProvider;
    /**
     * The two converters differ only in their constructor flag: the one named flatten feeds
     * getExpandedViewableFields, the other feeds getDetailTabRows and the recursion in
     * writeValuedField.
     */
    private final @NonNull Converter<FieldContainer<Field<?,?>>,  List<ViewableField>> fieldToFlattenViewableFieldsConverter = new FieldToViewableFieldConverter(true);
    private final @NonNull Converter<FieldContainer<Field<?,?>>,  List<ViewableField>> fieldToNotFlattenViewableFieldsConverter = new FieldToViewableFieldConverter(false);

    @Override
    public List<ViewableField> getExpandedViewableFields(Record record) {
        return fieldToFlattenViewableFieldsConverter.convert(record.getDetail());
    }

    @Override
    public List<TableRow> getDetailTabRows(Record record, Locale locale, Department currentDepartment) {
        List<TableRow> rows = new ArrayList<>();
        List<ViewableField> foldedViewableFields = fieldToNotFlattenViewableFieldsConverter.convert(record.getDetail());
        // The container wraps every folded field before filtering, so each printed value is given
        // the full detail, including fields the filter hides.
        SimpleFieldContainer container = new SimpleFieldContainer(foldedViewableFields);

        List<ViewableField> reorderedFields = new PreskupovacPoliPodlePodpole8().prehazejPoradiPoli(
                getZobrazovanaPole(foldedViewableFields,record,currentDepartment));
        for (ViewableField pole : reorderedFields) {
            TableRow row = new TableRow();
            rows.add(row);
            row.addColumn(new TableColumn(pole.getFieldTypeText().localize(translator, currentDepartment, locale)));
            // Content goes into a second column marked with the obsahPole CSS class; the first
            // column holds the field type label localized for the department and locale.
            TableColumn obsahCol = new TableColumn(writeValuedField(container, pole, locale, currentDepartment));
            obsahCol.setClasses("obsahPole");
            row.addColumn(obsahCol);
        }
        return rows;
    }

    /**
     * Protected so subclasses can change which fields the detail tab lists; the list is returned
     * as is when the department's show-all setting is on.
     */
    protected List<ViewableField> getZobrazovanaPole(List<ViewableField> viewableFields, Record record, Department currentDepartment) {
        if (showedAllFieldsProvider.getOn(currentDepartment)) {
            return viewableFields;
        } else {
            // fond-specific filter, falling back to the general one
            FieldTypeFilter filter = showedRecordFieldsFiltersByFondsProvider.getOn(currentDepartment).get(record.getFond().getId());
            if (filter == null) {
                filter = showedRecordFieldsFilterProvider.getOn(currentDepartment);
            }
            return filter.filter(viewableFields);
        }
    }

    /**
     * Composite fields and fields of kind CONTROLFIELD or SUBFIELD are printed directly. Any other
     * field is printed by recursing into its child fields and joining the results with single
     * spaces, so a field with no children yields an empty string. A new printer is built on each
     * call with the department's record-detail URL converter.
     */
    private String writeValuedField(FieldContainer<ViewableField> viewableDetail, ViewableField field, Locale locale, Department currentDepartment) {
        RecordDetailRichHtmlPrinter printer = new RecordDetailRichHtmlPrinter(
                translator, currentDepartment, locale, PortaroUrls.getUuidToRecordDetailUrlConverter(serverUrlProvider.getOn(currentDepartment))
        );

        if (field.isComposite() || Set.of("CONTROLFIELD", "SUBFIELD").contains(field.getKind())) {
           return printer.writeValuedField(field, viewableDetail);
        } else {
           return field.getFields().stream().map(subfield -> writeValuedField(viewableDetail, subfield, locale, currentDepartment)).collect(Collectors.joining(" "));
        }
    }

    @Override
    public boolean showMarcTab(UserAuthentication currentAuth, Department currentDepartment) {
        // The MARC tab is shown when the department enables it or when the user holds either
        // ROLE_ADMIN or ROLE_LIBRARIAN, so staff see it regardless of the setting.
        return marcTabEnabledProvider.getOn(currentDepartment) || ListUtil.hasAny(currentAuth.getRole(), "ROLE_ADMIN", "ROLE_LIBRARIAN");
    }

    @Override
    public boolean showDetailTab(UserAuthentication currentAuth, Department currentDepartment) {
        // Same rule as showMarcTab, driven by the detail tab setting.
        return detailTabEnabledProvider.getOn(currentDepartment) || ListUtil.hasAny(currentAuth.getRole(),"ROLE_ADMIN", "ROLE_LIBRARIAN");
    }
}
