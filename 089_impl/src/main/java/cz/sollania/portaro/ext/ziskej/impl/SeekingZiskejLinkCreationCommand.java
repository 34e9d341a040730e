/*
 * Immutable input for SeekingZiskejLinkCreator.create: the seeking, the chosen document, link
 * date, department context and acting user's authentication, with Lombok rejecting null
 * components.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.record.Record;

import java.time.Instant;

import lombok.NonNull;

public record SeekingZiskejLinkCreationCommand(
        @NonNull Seeking seeking,
        @NonNull Record document,
        @NonNull Instant date,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth
) {
}
