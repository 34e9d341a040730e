/*
 * Hook for commands: by default, process runs check and passes the same command through unchanged.
 */
package cz.sollania.portaro.business.command;

import lombok.NonNull;

public interface CommandInterceptor<COMMAND> {

    default void check(@NonNull COMMAND command) {}

    default COMMAND process(@NonNull COMMAND command) {
        check(command);
        return command;
    }

}
