package cz.sollania.portaro.file;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * New text content (UTF-8) of an existing file; null means empty.
 */
public record IdentifiedFileModifyCommand(
        @NonNull IdentifiedFile file,
        @Nullable String content,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department ctx
) {}
