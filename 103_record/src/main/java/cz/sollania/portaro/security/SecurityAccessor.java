package cz.sollania.portaro.security;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.HierarchicalDepartment;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Oddeleni, ve kterych prihlaseny uzivatel smi editovat, vztazena k aktualnimu oddeleni (pro
 * vyber oddeleni ve formularich a pro vychozi oddeleni novych zaznamu).
 */
@RequiredArgsConstructor
public class SecurityAccessor {

    @NonNull private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    @NonNull private final DepartmentAccessor departmentAccessor;

    /**
     * Editovatelna oddeleni v podstromu aktualniho oddeleni, jen ta nejvyssi (jejichz nadrazene
     * oddeleni mezi nimi neni).
     */
    public List<Department> getEditableTopDepartmentsInCurrentDepartmentSubtree(@NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        List<Department> ctxSubtree = departmentAccessor.getAllSubdepartmentsIncludingThis(ctx);
        List<Department> editableInSubtree = currentAuthEditableDepartmentsLoader.getSubtreesByAuth(currentAuth).stream()
                .filter(ctxSubtree::contains)
                .distinct()
                .toList();
        return editableInSubtree.stream()
                .filter(department -> editableInSubtree.stream().noneMatch(other -> other.getId().equals(department.getParentId())))
                .toList();
    }

    /**
     * Strom oddeleni, ktery se ma ukazat pri vyberu editovatelneho oddeleni: jediny editovatelny
     * vrchol v podstromu aktualniho oddeleni, jinak cely podstrom aktualniho oddeleni.
     */
    public HierarchicalDepartment getShowedEditingRootHierarchicalDepartment(@NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        List<Department> editableTops = getEditableTopDepartmentsInCurrentDepartmentSubtree(currentAuth, ctx);
        Department root = editableTops.size() == 1 ? editableTops.getFirst() : ctx;
        return departmentAccessor.getHierarchical(root);
    }
}
