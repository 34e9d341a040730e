/*
 * Action response reporting that a department was created, with type "department-created" and
 * finished set to false.
 */
package cz.sollania.portaro.domaineddepartment;

import cz.sollania.portaro.conversation.ActionResponse;

import lombok.Getter;

@Getter
public class DepartmentCreatedResponse implements ActionResponse {

    private final String responseType = "department-created";
    private final boolean finished = false;

}
