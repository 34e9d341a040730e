/*
 * Shared accessors that let creation and editation requests be handled alike: code, department and
 * seven language texts.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.department.Department;

public interface LocalizationRequest {
    String code();

    Department department();

    String cs();

    String en();

    String de();

    String fr();

    String sk();

    String pl();

    String bg();
}
