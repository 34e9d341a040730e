package cz.sollania.portaro.resourcesupdate;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Runs the updates one after another; the first failure stops the rest.
 */
@RequiredArgsConstructor
public class MultipleUpdate implements Runnable {

    @NonNull
    private final List<Runnable> updates;

    public static MultipleUpdate of(Runnable... updates) {
        return new MultipleUpdate(List.of(updates));
    }

    @Override
    public void run() {
        for (Runnable update : updates) {
            update.run();
        }
    }
}
