package cz.sollania.portaro.view.web.currentdepartment;

import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.NonNull;

/**
 * Remembers the department the user chose, so later requests of the client resolve it as current.
 */
public interface CurrentDepartmentSaver {

    void save(@NonNull Department department, @NonNull HttpServletRequest request, @NonNull HttpServletResponse response);
}
