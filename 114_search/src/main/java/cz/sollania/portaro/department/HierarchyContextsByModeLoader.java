package cz.sollania.portaro.department;

import java.util.List;

/**
 * Kontexty (oddeleni) dane casti stromu kolem kontextu.
 */
public interface HierarchyContextsByModeLoader<CTX> {

    List<CTX> getAllByMode(CTX ctx, ContextHierarchySelection mode);
}
