/*
 * Resolves selections against one viewable record detail and collects the picked fields into a
 * MultipleValFieldGroup. Each add call first matches top-level fields by code and repetition, then
 * narrows them to their subfields, and appends the result to the shared group, which getResult
 * reads once all selections are in. A leaf field with no subfields is kept only when the call
 * names no subfield codes or repetitions. An empty code or repetition list means no restriction at
 * that level.
 */
package cz.sollania.portaro.record.query;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.FieldToViewableFieldConverter;
import cz.sollania.portaro.record.detail.SimpleViewableFieldContainer;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.detail.ViewableFieldContainer;
import cz.sollania.portaro.record.detail.WithCode;
import cz.sollania.portaro.record.detail.WithRepetition;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class FieldGroupFillerImpl implements FieldGroupFiller {

    @NonNull
    private final ViewableFieldContainer viewableDetail;
    @NonNull
    private final ValFieldGroup group;

    /**
     * Starts with an empty group bound to the same detail, so every later add writes into one
     * shared MultipleValFieldGroup.
     */
    public FieldGroupFillerImpl(@NonNull ViewableFieldContainer viewableDetail) {
        this.viewableDetail = viewableDetail;
        this.group = new MultipleValFieldGroup(viewableDetail);
    }

    /**
     * Turns the container into a list of viewable fields first and wraps that list in a
     * SimpleViewableFieldContainer, so lookups run against the converted fields.
     */
    public static FieldGroupFillerImpl ofFlattedDetail(@NonNull FieldContainer recordDetail) {
        List<ViewableField> viewableFields = FieldToViewableFieldConverter.of().convert(recordDetail);
        return new FieldGroupFillerImpl(new SimpleViewableFieldContainer(viewableFields));
    }

    @Override
    public void add(@NonNull List<String> topfieldCodes, @NonNull List<Integer> fieldReps,
                    @NonNull List<String> subfieldCodes, @NonNull List<Integer> subfieldReps) {
        group.add(getValuedFields(getFields(topfieldCodes, fieldReps), subfieldCodes, subfieldReps));
    }

    @Override
    public ValFieldGroup getResult() {
        // A single match is unwrapped to that entry alone, while zero or several matches return
        // the whole group, so an empty result is still a non-null group.
        if (group.getSize() == 1) {
            return group.getFirst();
        } else {
            return group;
        }
    }

    /**
     * An empty list stands for every code or every repetition, not for none.
     */
    private static boolean isAll(List<?> list) {
        return list.isEmpty();
    }

    private List<? extends ViewableField> getFields(List<String> topfieldCodes, List<Integer> fieldReps) {
        topfieldCodes = temporaryFixPotentiallyMissingFieldCodePrefixes(topfieldCodes);
        return filterAndSort(viewableDetail, topfieldCodes, fieldReps);
    }

    // legacy codes without prefix get one, chosen by whether the detail looks like an authority
    private List<String> temporaryFixPotentiallyMissingFieldCodePrefixes(List<String> topfieldCodes) {
        topfieldCodes = ListUtil.convertStrict(topfieldCodes, it ->
                FieldHelper.convertLegacyCodeToNewPrefixedCode(it, () -> {
                    // The bibliographic markers are checked first, so a detail holding dleader or
                    // d245 as well as aleader or a100 counts as not an authority; a detail with
                    // none of the four codes also gives false.
                    if (viewableDetail.streamFields().anyMatch(it2 -> it2.getCode().equals("dleader") || it2.getCode().equals("d245"))) {
                        return false;
                    }
                    return viewableDetail.streamFields().anyMatch(it2 -> it2.getCode().equals("aleader") || it2.getCode().equals("a100"));
                })
        );
        return topfieldCodes;
    }

    private List<ViewableField> getValuedFields(List<? extends ViewableField> fields, List<String> subfieldCodes, List<Integer> subfieldReps) {
        List<ViewableField> valuedFields = new ArrayList<>();
        for (ViewableField f : fields) {
            // A field with subfields contributes only its matching subfields and never itself; for
            // example, subfield codes [a] yield subfield a of each matched field.
            if (!f.getFields().isEmpty()) {
                valuedFields.addAll(getSubfields(f, subfieldCodes, subfieldReps));
            } else if (isAll(subfieldCodes) && isAll(subfieldReps)) {
                valuedFields.add(f);
            }
        }
        return valuedFields;
    }

    private List<? extends ViewableField> getSubfields(ViewableField field, List<String> subfieldCodes, List<Integer> subfieldReps) {
        return filterAndSort(field, subfieldCodes, subfieldReps);
    }

    /**
     * Codes are applied before repetitions, so with codes [a, b] and reps [1] the repetition rule
     * runs only on children already restricted to a and b.
     */
    private List<? extends ViewableField> filterAndSort(ViewableFieldContainer parent, List<String> childCodes, List<Integer> childReps) {
        List<? extends ViewableField> subfields;
        if (isAll(childCodes)) {
            subfields = parent.getFields();
        } else {
            // Narrowing with By.anyCode first means the rule step below sees only children whose
            // code is in the list.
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
