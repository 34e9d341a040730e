/*
 * Runs interceptors as a pipeline in the order they were added, each receiving the command the
 * previous one returned; with none added, the input comes back unchanged.
 */
package cz.sollania.portaro.business.command;

import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class SequentialInterceptor<COMMAND> implements CommandInterceptor<COMMAND> {

    @NonNull
    private final List<CommandInterceptor<COMMAND>> interceptors = new ArrayList<>();

    @Override
    public COMMAND process(@NonNull COMMAND command) {
        for (CommandInterceptor<COMMAND> checker : interceptors) {
            // Reassigning lets one interceptor replace the command for all the interceptors after
            // it.
            command = checker.process(command);
        }
        return command;
    }

    public SequentialInterceptor<COMMAND> add(@NonNull CommandInterceptor<COMMAND> interceptor) {
        interceptors.add(interceptor);
        return this;
    }

}
