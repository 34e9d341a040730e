package cz.sollania.portaro.batch;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Named task running its steps one after another; a failing step stops the rest.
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
     * @return a new task with the steps of this one and the given step after them
     */
    public CompositeTask withStep(@NonNull Runnable step) {
        CompositeTask task = new CompositeTask(name);
        task.steps.addAll(steps);
        return task.addStep(step);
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
