package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.HierarchyTreeNode;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Uzel stromu hierarchie autorit (z procedury sproc_aut_strom_uuid): zaznam, jeho nazev, vztah
 * k aktualnimu zaznamu a uroven ve strome (1 = koren).
 */
@Value
public class RecordHierarchyTreeNode implements HierarchyTreeNode<UUID> {

    @NonNull UUID id;
    @NonNull Text text;
    /**
     * Null for an unknown relation code.
     */
    @Nullable RecordHierarchyTreeNodeType type;
    @NonNull Integer level;

    @Override
    public boolean isCurrent() {
        return type == RecordHierarchyTreeNodeType.CURRENT;
    }

    public enum RecordHierarchyTreeNodeType {
        CURRENT, PARENT, CHILD, SEE, SEE_ALSO
    }
}
