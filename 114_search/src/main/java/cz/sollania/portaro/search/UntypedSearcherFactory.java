/*
 * Creates an UntypedSearcher bound to a department and a locale.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.department.Department;

import java.util.Locale;

public interface UntypedSearcherFactory {
    UntypedSearcher create(Department activeDepartment, Locale locale);
}
