package cz.sollania.portaro.record.print;

import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.ViewableField;

import java.util.List;

import org.springframework.lang.Nullable;

public class SimpleSubfieldSorter {

    /**
     * Gets subfields and sorts them by {@code orderedSubfieldCodes}.
     * @param fromField Field to be used as source of subfields
     * @param orderedSubfieldCodes If not null, only subfields with these codes are returned, sorted by the order of codes; if null, subfields are selected by autonomous function
     * @return ordered list of subfields
     */
    public List<? extends ViewableField> getAndSort(ViewableField fromField, @Nullable List<String> orderedSubfieldCodes) {
        // With no explicit codes the order is the one streamFields yields for autonomous
        // subfields, with no sorting.
        if (orderedSubfieldCodes == null) {
            return fromField.streamFields(By.autonomous())
                    .toList();
        }

        // Only subfields whose code is in the list are kept; they are sorted by the position of
        // their code in the list, e.g. codes [b, a] put every b before every a.
        return fromField.streamFields(By.anyCode(orderedSubfieldCodes))
                .sorted(new ComparatorForExplicitIdSorting<>(orderedSubfieldCodes, ViewableField::getCode))
                .toList();
    }

}
