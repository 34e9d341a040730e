/*
 * Selects fields from one fixed viewable detail and gathers them into a group. Each add call picks
 * fields by number and field repetition, narrows data fields to subfields by code and subfield
 * repetition, and appends the result to a single MultipleValFieldGroup built over the same detail.
 * An empty filter list means no filtering at that level. getResult is read after all add calls and
 * unwraps a group that holds exactly one element.
 */
package cz.sollania.portaro.record.query;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldToViewableFieldConverter;
import cz.sollania.portaro.record.detail.SimpleFieldContainer;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.detail.WithCode;
import cz.sollania.portaro.record.detail.WithRepetition;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class FieldGroupFillerImpl implements FieldGroupFiller {

    /**
     * Every add call searches this container, and it is also the original detail of the result
     * group.
     */
    @NonNull
    private final FieldContainer<ViewableField> viewableDetail;

    @NonNull
    private final ValFieldGroup group;

    /**
     * Starts from an empty multiple group over the given detail, so a query that matches nothing
     * still yields a group.
     */
    public FieldGroupFillerImpl(@NonNull FieldContainer<ViewableField> viewableDetail) {
        this.viewableDetail = viewableDetail;
        this.group = new MultipleValFieldGroup(viewableDetail);
    }

    /**
     * Converts a raw record detail to viewable fields, passing the true flag to the converter as
     * is, and wraps them in a SimpleFieldContainer.
     */
    public static FieldGroupFillerImpl ofFlattedDetail(@NonNull FieldContainer<Field<?, ?>> recordDetail) {
        List<ViewableField> viewableFields = new FieldToViewableFieldConverter(true)
                .convert(recordDetail);
        return new FieldGroupFillerImpl(new SimpleFieldContainer(viewableFields));
    }

    @Override
    public void add(@NonNull List<Integer> fieldNumbers, @NonNull List<Integer> fieldReps, @NonNull List<String> subfieldCodes, @NonNull List<Integer> subfieldReps) {
        group.add(getValuedFields(getFields(fieldNumbers, fieldReps), subfieldCodes, subfieldReps));
    }

    @Override
    public ValFieldGroup getResult() {
        // When exactly one element is selected, getFirst returns it in place of the wrapper; zero
        // or several elements return the group itself.
        if (group.getSize() == 1) {
            return group.getFirst();
        } else {
            return group;
        }
    }

    /**
     * An empty filter list selects everything rather than nothing.
     */
    private static boolean isAll(List<?> list) {
        return list.isEmpty();
    }

    private List<ViewableField> getFields(List<Integer> fieldNumbers, List<Integer> fieldReps) {
        // Field numbers are matched as codes, so 245 becomes the string "245".
        List<String> fieldCodes = ListUtil.convert(fieldNumbers, String::valueOf);
        return filterAndSort(viewableDetail, fieldCodes, fieldReps);
    }

    private List<ViewableField> getValuedFields(List<ViewableField> fields, List<String> subfieldCodes, List<Integer> subfieldReps) {
        List<ViewableField> valuedFields = new ArrayList<>();
        for (ViewableField f : fields) {
            // Control fields have no subfields, so they are kept only when neither subfield filter
            // is given. Data fields are replaced by their matching subfields, and any other kind
            // is dropped.
            switch (f.getKind()) {
                case "CONTROLFIELD" -> {
                    if (isAll(subfieldCodes)
                            && isAll(subfieldReps)) {
                        valuedFields.add(f);
                    }
                }
                case "DATAFIELD" ->
                        valuedFields.addAll(getSubfields(f, subfieldCodes, subfieldReps));
            }
        }
        return valuedFields;
    }

    private List<ViewableField> getSubfields(ViewableField field, List<String> subfieldCodes, List<Integer> subfieldReps) {
        return filterAndSort(field, subfieldCodes, subfieldReps);
    }

    private List<ViewableField> filterAndSort(FieldContainer<ViewableField> parent, List<String> childCodes, List<Integer> childReps) {
        List<ViewableField> subfields;
        if (isAll(childCodes)) {
            subfields = parent.getFields();
        } else {
            // Keeps only children whose code is listed, then passes them through
            // filterAndSortByRule keyed on code.
            subfields = parent.getFields(By.anyCode(childCodes));
            subfields = ListUtil.filterAndSortByRule(subfields, childCodes, WithCode::getCode);
        }

        if (isAll(childReps)) {
            return subfields;
        } else {
            return ListUtil.filterAndSortByRule(subfields, childReps, WithRepetition::getRepetition);
        }
    }

}
