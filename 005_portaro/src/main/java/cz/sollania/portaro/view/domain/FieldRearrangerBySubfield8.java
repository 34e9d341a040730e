/*
 * Reorders record detail fields by grouping those whose first subfield 8 has the same raw value.
 * Groups keep the order in which their first field appeared. A lone field is emitted unchanged,
 * while a larger group is emitted by field code in the order 700, 710, 655, 561, d856.
 */
package cz.sollania.portaro.view.domain;

import cz.sollania.portaro.record.detail.ViewableField;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class FieldRearrangerBySubfield8 implements FieldRearranger {

    @Override
    public List<ViewableField> rearrangeFieldOrder(List<ViewableField> fieldList) {

        List<List<ViewableField>> fieldGroupsList = new ArrayList<>();    // list skupin polí se stejným $8

        for (ViewableField field : fieldList) {
            addToCorrectGroup(fieldGroupsList, field);
        }

        List<ViewableField> reorderedFields = new ArrayList<>();

        for (List<ViewableField> fieldGroup : fieldGroupsList) {

            // In a multi-field group, only fields with one of these five codes are emitted, each
            // code's fields in their group order. Example: 700($8=1), 245, 710($8=1) gives the
            // groups [700, 710] and [245], so the output is 700, 710, 245.
            if (fieldGroup.size() == 1) {
                reorderedFields.add(fieldGroup.getFirst());
            } else {
                for (String number : new String[]{"700", "710", "655", "561", "d856"}) {
                    fieldGroup.stream()
                            .filter(fieldInGroup -> fieldInGroup.getCode().equals(number))
                            .forEach(reorderedFields::add);
                }
            }
        }

        return reorderedFields;
    }

    /**
     * A field joins the first existing group that has a match. Otherwise it opens a new group at
     * the end.
     */
    private void addToCorrectGroup(List<List<ViewableField>> fieldGroupsList, ViewableField field) {

        for (List<ViewableField> fieldGroup : fieldGroupsList) {
            if (containsFieldWithSameValueInSubfield8(fieldGroup, field)) {
                fieldGroup.add(field);
                return;
            }
        }

        List<ViewableField> newGroup = new ArrayList<>();
        newGroup.add(field);
        fieldGroupsList.add(newGroup);
    }

    private boolean containsFieldWithSameValueInSubfield8(List<? extends ViewableField> fieldGroup, ViewableField field) {

        for (ViewableField fieldInGroup : fieldGroup) {

            Optional<? extends ViewableField> subfieldInFieldInGroup = fieldInGroup.streamFields()
                    .filter(subfield -> subfield.getCode().equals("8")).findFirst();

            Optional<? extends ViewableField> subfieldInField = field.streamFields()
                    .filter(subfield -> subfield.getCode().equals("8")).findFirst();

            // Both fields must have a subfield 8, so a field without one never matches and always
            // forms its own group.
            if (subfieldInFieldInGroup.isPresent() && subfieldInField.isPresent() &&
                    subfieldInFieldInGroup.get().getRaw().equals(subfieldInField.get().getRaw())) {
                return true;
            }
        }

        return false;
    }
}
