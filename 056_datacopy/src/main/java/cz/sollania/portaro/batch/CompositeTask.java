package cz.sollania.portaro.batch;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Named task running its steps one after another; a failing step stops the rest (but for the steps
 * added by {@link #withStep}).
 */
@RequiredArgsConstructor
public class CompositeTask implements Runnable {

    @NonNull private final String name;
    private final List<Runnable> steps = new ArrayList<>();

    public CompositeTask addStep(@NonNull Runnable step) {
        steps.add(step);
        return this;
    }

    /**
     * @return a new task with the steps of this one and the given step after them, run also when one
     * of them fails (e.g. closing the data sources of a failed copy)
     */
    public CompositeTask withStep(@NonNull Runnable step) {
        return new CompositeTask(name).addStep(() -> {
            try {
                run();
            } finally {
                step.run();
            }
        });
    }

    @Override
    public void run() {
        steps.forEach(Runnable::run);
    }

    @Override
    public String toString() {
        return name;
    }
}
