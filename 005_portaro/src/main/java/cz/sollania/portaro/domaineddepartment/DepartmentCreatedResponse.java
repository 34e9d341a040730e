package cz.sollania.portaro.domaineddepartment;

import cz.sollania.portaro.conversation.ActionResponse;

import lombok.NonNull;

/**
 * Simple dialog, which notifies user, that the new department was created successfully.
 */
public record DepartmentCreatedResponse() implements ActionResponse {

    @Override
    public @NonNull String getResponseType() {
        return "departmentCreated";
    }

    @Override
    public boolean isFinished() {
        // Not finished, so the dialog stays open for the user after the notice.
        return false;
    }
}
