/*
 * Contract for producing an adjusted form from a form, an object and a department.
 */
package cz.sollania.portaro.form;

import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public interface FormModifier<E> {

  @NonNull Form modify(@NonNull Form form, @NonNull E object, @NonNull Department department);




}
