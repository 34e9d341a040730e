/*
 * Command that carries text entered into a field, together with the department context and the
 * user's authentication; its value is marked NotBlank for bean validation.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record StringValueCommand(
        @NotBlank
        @NonNull
        String value,
        @NonNull
        Department ctx,
        @NonNull
        UserAuthentication currentAuth
) implements ScalarFieldValueCommand<String> {

    @Override
    public boolean equals(Object o) {
        // Equal only when the value, the department and the authentication all match; the strings
        // are compared exactly.
        return o instanceof StringValueCommand that
                && this.ctx.equals(that.ctx)
                && this.value.equals(that.value)
                && this.currentAuth.equals(that.currentAuth);
    }

    @Override
    public int hashCode() {
        // The hash uses only the value, so commands that differ only in ctx or auth share a hash
        // but stay unequal.
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "StringValueCommand[%s]".formatted(value);
    }
}
