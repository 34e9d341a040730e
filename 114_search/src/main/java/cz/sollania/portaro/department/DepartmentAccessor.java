package cz.sollania.portaro.department;

import cz.sollania.portaro.hierarchy.HierarchyLoader;

import java.util.Collection;
import java.util.List;

/**
 * Pristup k oddelenim knihovny a jejich stromu (nadrazena oddeleni, pododdeleni).
 */
public interface DepartmentAccessor extends HierarchyLoader<Department>, HierarchyContextsByModeLoader<Department> {

    /**
     * Vsechna (nesmazana) oddeleni.
     */
    List<Department> getAll();

    Department getById(Integer id);

    /**
     * Prima pododdeleni.
     */
    List<Department> getChildren(Department department);

    /**
     * Oddeleni a vsechna jeho pododdeleni (do libovolne hloubky).
     */
    List<Department> getAllSubdepartmentsIncludingThis(Department department);

    List<Department> getAllSubdepartmentsIncludingThese(Collection<Department> departments);

    /**
     * Oddeleni a jeho nadrazena oddeleni az ke koreni (v tomto poradi).
     */
    List<Department> getThisAndParentsChain(Department department);

    List<Department> getTheseAndParentChains(Collection<Department> departments);

    /**
     * Oddeleni, jeho nadrazena oddeleni a jeho pododdeleni.
     */
    List<Department> getFamily(Department department);

    /**
     * Zda dana oddeleni obsahuji vsechna oddeleni (napr. pri vyhledavani se pak nemusi podle oddeleni omezovat).
     */
    boolean coversAllDepartments(Collection<Department> departments);

    /**
     * Oddeleni nejblize koreni z danych.
     */
    Department getMostTopDepartment(Collection<Department> departments);

    /**
     * Podstromy danych oddeleni, omezene na rodinu kontextoveho oddeleni.
     */
    List<Department> getRootFilteredDepartments(Department ctx, Collection<Department> rootDepartments);

    /**
     * Strom oddeleni s korenem v danem oddeleni.
     */
    HierarchicalDepartment getHierarchical(Department root);
}
