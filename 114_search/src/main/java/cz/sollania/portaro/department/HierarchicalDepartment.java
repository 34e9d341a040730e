package cz.sollania.portaro.department;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Childrenable;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import java.util.List;

import lombok.NonNull;

/**
 * Oddeleni s pododdelenimi (strom), napr. pro vyber oddeleni ve formulari.
 */
public record HierarchicalDepartment(
        @NonNull Department department,
        @NonNull List<HierarchicalDepartment> children
) implements LabeledIdentified<Integer>, Childrenable<HierarchicalDepartment> {

    @Override
    public Integer getId() {
        return department.getId();
    }

    @Override
    public Text getText() {
        return department.getText();
    }

    /**
     * Strom jen s online pododdelenimi (a jejich online podstromy); koren zustava.
     */
    public HierarchicalDepartment filterOnline() {
        return new HierarchicalDepartment(department, children.stream()
                .filter(child -> child.department().isOnline())
                .map(HierarchicalDepartment::filterOnline)
                .toList());
    }
}
