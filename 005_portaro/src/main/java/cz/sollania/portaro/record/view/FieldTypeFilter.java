/*
 * Selects and orders the viewable fields of a record tree by code. A filter either passes every
 * autonomous field that has a value, or holds an ordered map from field code to a nested filter.
 * The nested filter is applied to that field's subfields, so filtering goes one level deeper per
 * map entry.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.ViewableField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FieldTypeFilter implements Serializable {

    private boolean allowAllAutonomousSubfields = false;
    /**
     * Insertion order of this map decides the output order. Adding the same code again replaces
     * its nested filter but keeps the code's first position.
     */
    private final Map<String, FieldTypeFilter> fieldFilters = new LinkedHashMap<>();

    public static FieldTypeFilter allAutonomousPassing() {
        FieldTypeFilter filter = new FieldTypeFilter();
        filter.allowAllAutonomousSubfields = true;
        return filter;
    }

    public static FieldTypeFilter ofAllowed(List<String> codes) {
        FieldTypeFilter filter = new FieldTypeFilter();
        for (String code : codes) {
            filter = filter.withAllAutonomousSubfieldsAllowed(code);
        }
        return filter;
    }


// setters

    public FieldTypeFilter withAllowed(String topfieldCode, List<String> allowedSubfieldCodes) {
        fieldFilters.put(topfieldCode, ofAllowed(allowedSubfieldCodes));
        return this;
    }

    public FieldTypeFilter withAllAutonomousSubfieldsAllowed(String topfieldCode) {
        fieldFilters.put(topfieldCode, allAutonomousPassing());
        return this;
    }


// apply

    public List<ViewableField> filter(List<ViewableField> originalFields) {
        // Fields without a value are dropped at every level before either branch runs. The map is
        // ignored when all autonomous fields pass.
        originalFields = ListUtil.filter(originalFields, ViewableField::hasValue);
        if (allowAllAutonomousSubfields) {
            return ListUtil.filter(originalFields, By.autonomous());
        } else {
            List<ViewableField> filteredAndSortedFields = new ArrayList<>();
            // Output is grouped by map order, not input order: with entries b then a, fields [a1,
            // b1, a2] become [b1, a1, a2]. Codes absent from the map are dropped, and an empty map
            // gives an empty list.
            for (var fieldFilter : fieldFilters.entrySet()) {
                var code = fieldFilter.getKey();
                var subfieldsFilter = fieldFilter.getValue();
                originalFields.stream()
                        .filter(field -> field.getCode().equals(code))
                        .map(field -> {
                            List<ViewableField> subfields = field.getFields();
                            return field.withFields(subfieldsFilter.filter(subfields));
                        })
                        .forEach(filteredAndSortedFields::add);
            }
            return filteredAndSortedFields;
        }

    }

    @Override
    public String toString() {
        return "FieldTypeFilter[allowAllAutonomous:%s%s]".formatted(allowAllAutonomousSubfields, allowAllAutonomousSubfields ? "" : " allowed: "+fieldFilters);
    }

}
