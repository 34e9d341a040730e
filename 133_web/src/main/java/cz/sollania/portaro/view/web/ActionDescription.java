package cz.sollania.portaro.view.web;

import lombok.Data;

import org.jspecify.annotations.Nullable;

/**
 * Request body of the security manager api: id of the permission action and optionally its subject
 * (given by id), e.g. {"action": "record-edit", "subject": {"id": "123"}}.
 */
@Data
public class ActionDescription {

    private String action;

    @Nullable
    private Subject subject;

    @Data
    public static class Subject {

        private String id;
    }
}
