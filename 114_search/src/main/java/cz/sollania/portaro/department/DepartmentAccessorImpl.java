/*
 * Answers department tree questions from the flat list the codebook loader returns, linking
 * children to parents by parentId. Downward walks (children, subtree, hierarchical tree) scan
 * getAll for each department they visit, and upward walks follow parentId through getById one step
 * at a time. Set-based results keep first-seen order and drop repeats by id, so merged chains or
 * subtrees list each department once. The scope and mode switches map the shared hierarchy enums
 * onto these walks.
 */
package cz.sollania.portaro.department;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Strom oddeleni skladany z nactenych oddeleni podle jejich nadrazeneho oddeleni (parentId).
 */
@RequiredArgsConstructor
public class DepartmentAccessorImpl implements DepartmentAccessor {

    @NonNull private final Codebook<Department, Integer> departmentLoader;

    @Override
    public List<Department> getAll() {
        return departmentLoader.getAll();
    }

    @Override
    public Department getById(Integer id) {
        return departmentLoader.getById(id); // finds deleted ones too
    }

    @Override
    public List<Department> getChildren(Department department) {
        // Each call scans the whole getAll list. Ids are compared with equals, so the Integer
        // comparison is by value.
        return getAll().stream()
                .filter(candidate -> department.getId().equals(candidate.getParentId()))
                .toList();
    }

    @Override
    public List<Department> getAllSubdepartmentsIncludingThis(Department department) {
        List<Department> result = new ArrayList<>();
        // Depth-first preorder: each department comes before its children, and siblings follow
        // getAll order.
        addSubtree(department, result, new LinkedHashSet<>());
        return result;
    }

    private void addSubtree(Department department, List<Department> result, Set<Integer> visited) {
        if (!visited.add(department.getId())) {
            return; // ochrana proti cyklu ve stromu
        }
        result.add(department);
        getChildren(department).forEach(child -> addSubtree(child, result, visited));
    }

    @Override
    public List<Department> getAllSubdepartmentsIncludingThese(Collection<Department> departments) {
        Set<Department> result = new LinkedHashSet<>();
        departments.forEach(department -> result.addAll(getAllSubdepartmentsIncludingThis(department)));
        // Overlapping inputs, e.g. a department and one of its own children, still list each
        // department once, in first-seen order.
        return List.copyOf(result);
    }

    @Override
    public List<Department> getThisAndParentsChain(Department department) {
        List<Department> chain = new ArrayList<>();
        Set<Integer> visited = new LinkedHashSet<>();
        Department current = department;
        // The walk stops at a root (null parentId) or at an id already in the chain. Example: 5
        // with parent 2, whose parent is the root 1, gives [5, 2, 1].
        while (current != null && visited.add(current.getId())) {
            chain.add(current);
            // Parents come from getById, so a deleted parent stays in the chain.
            current = current.getParentId() == null ? null : getById(current.getParentId());
        }
        return chain;
    }

    @Override
    public List<Department> getTheseAndParentChains(Collection<Department> departments) {
        Set<Department> result = new LinkedHashSet<>();
        departments.forEach(department -> result.addAll(getThisAndParentsChain(department)));
        return List.copyOf(result);
    }

    @Override
    public List<Department> getFamily(Department department) {
        // The chain is reversed so the family runs from the root down to the department, and then
        // its subtree follows; the department is already in the set, so it is not added twice.
        // Example: chain [5, 2, 1] with child 7 gives [1, 2, 5, 7].
        Set<Department> result = new LinkedHashSet<>(getThisAndParentsChain(department).reversed());
        result.addAll(getAllSubdepartmentsIncludingThis(department));
        return List.copyOf(result);
    }

    @Override
    public List<Department> getAllByScope(Department target, HierarchyLoadScope scope) {
        return switch (scope) {
            case NODE -> List.of(target);
            case SUBTREE -> getAllSubdepartmentsIncludingThis(target);
            case FAMILY -> getFamily(target);
            case ALL -> getAll();
            case PARENTS_CHAIN -> getThisAndParentsChain(target);
            case ANCESTORS_ONLY -> {
                List<Department> chain = getThisAndParentsChain(target);
                // Drops the first element, the target itself, so only its parents remain; a root
                // target gives an empty list.
                yield chain.subList(1, chain.size());
            }
        };
    }

    @Override
    public List<Department> getAllByMode(Department ctx, ContextHierarchySelection mode) {
        return switch (mode) {
            case SUBTREE -> getAllSubdepartmentsIncludingThis(ctx);
            case FAMILY -> getFamily(ctx);
        };
    }

    @Override
    public boolean coversAllDepartments(Collection<Department> departments) {
        // True when the given collection holds every department from getAll, compared by id; extra
        // departments in it do not matter.
        return departments.containsAll(getAll());
    }

    @Override
    public Department getMostTopDepartment(Collection<Department> departments) {
        // The shortest parent chain is the closest to the root; on a tie the first department met
        // wins, and an empty collection throws.
        return departments.stream()
                .min(Comparator.comparingInt(department -> getThisAndParentsChain(department).size()))
                .orElseThrow(() -> new NoSuchElementException("No department given"));
    }

    @Override
    public List<Department> getRootFilteredDepartments(Department ctx, Collection<Department> rootDepartments) {
        List<Department> ctxFamily = getFamily(ctx);
        // Example: ctx 5 with chain [5, 2, 1] and roots [2]: the subtree of 2 keeps only
        // departments in the family of 5, so siblings of 5 under 2 drop out, while 2, 5 and the
        // subtree of 5 stay.
        return getAllSubdepartmentsIncludingThese(rootDepartments).stream()
                .filter(ctxFamily::contains)
                .toList();
    }

    @Override
    public HierarchicalDepartment getHierarchical(Department root) {
        // The filter drops a department whose parentId is its own id, which getChildren would
        // otherwise return as its own child.
        return new HierarchicalDepartment(root, getChildren(root).stream()
                .filter(child -> !child.equals(root))
                .map(this::getHierarchical)
                .toList());
    }
}
