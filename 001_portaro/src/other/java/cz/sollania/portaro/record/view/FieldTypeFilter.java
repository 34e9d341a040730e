/*
 * Selects and reorders a record's viewable fields for display. The rules map a field number to the
 * subfield codes it allows, and they are added with the chained withAllowed methods. filter then
 * walks the rules in insertion order, not in the order of the input fields. For example, rules
 * "245"→[a,b] then "100"→[] applied to fields 100, 245 and 500 give 245 with only its a/b
 * subfields, then 100 with all of its subfields. Field 500 is dropped because it has no rule.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.ViewableField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FieldTypeFilter implements Serializable {

    /**
     * LinkedHashMap keeps the rule order, which sets the output order. Repeating a number replaces
     * its subcodes but keeps its original position.
     */
    private final Map<String, List<String>> allowedTypesByNumbers;
    private boolean passAll;

    public FieldTypeFilter() {
        allowedTypesByNumbers = new LinkedHashMap<>();
        passAll = false;
    }

    /**
     * With passAll set, filter returns the same list instance it was given, unchanged and
     * unsorted.
     */
    public static FieldTypeFilter allPassing() {
        FieldTypeFilter fieldTypeFilter = new FieldTypeFilter();
        fieldTypeFilter.passAll = true;
        return fieldTypeFilter;
    }

    public FieldTypeFilter withAllowed(String number, char... subcodes) {
        List<String> subcodeList = new ArrayList<>(subcodes.length);
        for (char character : subcodes) {
            subcodeList.add("" + character);
        }
        allowedTypesByNumbers.put(number, subcodeList);
        return this;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the varargs array.
     */
    public FieldTypeFilter withAllowed(String number, String... subcodes) {
        allowedTypesByNumbers.put(number, Arrays.asList(subcodes));
        return this;
    }

    /**
     * Stores the caller's list itself, so later changes to that list alter the rule.
     */
    public FieldTypeFilter withAllowed(String number, List<String> subcodes) {
        allowedTypesByNumbers.put(number, subcodes);
        return this;
    }

    public List<ViewableField> filter(List<ViewableField> originalFields) {
        if (passAll) return originalFields;

        List<ViewableField> filteredAndSortedFields = new ArrayList<>();

        for (Map.Entry<String, List<String>> codesToSubcodes : allowedTypesByNumbers.entrySet()) {
            String code = codesToSubcodes.getKey();
            List<String> subcodes = codesToSubcodes.getValue();

            List<ViewableField> fieldsOfThisCode = originalFields.stream().filter(field -> field.getCode().equals(code))
                       .map(field -> field.withFields(filterSubfields(field.getFields(), subcodes))).toList();
            filteredAndSortedFields.addAll(fieldsOfThisCode);
        }

        return filteredAndSortedFields;
    }

    /**
     * An empty code list means no restriction, so every subfield is kept. Otherwise a subfield
     * stays if any of its codes is in the list.
     */
    private List<ViewableField> filterSubfields(List<ViewableField> fields, List<String> codes) {
        if (codes.isEmpty()) return fields;

        return ListUtil.filter(fields, field -> ListUtil.hasIntersection(field.getCodes(), codes));
    }

    @Override
    public String toString() {
        return "FieldTypeFilter: alowed:[" + allowedTypesByNumbers + "]";
    }

}
