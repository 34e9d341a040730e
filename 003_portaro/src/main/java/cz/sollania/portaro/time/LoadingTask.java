/*
 * Forms one node of a timing tree. start() makes a root at level 0; startNested() makes a child
 * one level deeper and adds it to this task's subtasks. finish() or finishWithException() stores
 * the elapsed time, and print() renders the node and its subtasks depth-first as indented lines.
 * duration() throws until the task is finished, so printing needs this task and every printed
 * subtask to be finished first.
 */
package cz.sollania.portaro.time;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.util.TimeMeter;

import jakarta.annotation.Nullable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class LoadingTask {


    private final @NonNull String description;
    private final @NonNull TimeMeter timeMeter;
    private final int nestingLevel;
    private final @Nullable LoadingTask parent;
    private final @NonNull List<LoadingTask> subtasks = new ArrayList<>();
    private @Nullable Exception exception = null;
    private @Nullable Duration duration = null;

    public static LoadingTask start(@NonNull String description) {
        return new LoadingTask(description, TimeMeter.start(), 0, null);
    }

    public LoadingTask startNested(@NonNull String description) {
        final LoadingTask task = new LoadingTask(description, TimeMeter.start(), this.nestingLevel + 1, this);
        this.subtasks.add(task);
        return task;
    }

    public void finish() {
        this.duration = timeMeter.elapsedDuration();
    }

    public void finishWithException(@NonNull Exception e) {
        this.duration = timeMeter.elapsedDuration();
        this.exception = e;
    }

    public @Nullable LoadingTask parent() {
        return parent;
    }

    public @NonNull String description() {
        return description;
    }

    public @NonNull Duration duration() {
        return Objects.requireNonNull(duration, "Report item has not been stopped");
    }

    public String print(@NonNull Duration minDurationToPrint) {
        // A task shorter than the minimum returns null, and none of its subtasks are printed
        // either.
        if (duration().minus(minDurationToPrint).isNegative()) {
            return null;
        }
        // Each level adds one " |  " segment, so level 2 gets " |   |  ".
        final String indent = " |  ".repeat(nestingLevel);
        // Converted through nanoseconds to keep fractions: 1,234,567 ns prints as 1.235ms.
        double millis = duration().toNanos() / (double) TimeUnit.MILLISECONDS.toNanos(1);
        final String trimmedDescription = StringUtil.limitCharsAndTrimWithEllipsis(description(), 400, true);
        final String exceptionPart = exception == null ? "" : " - finished with exception: " + exception.getMessage();
        // Each entry starts with a newline, so subtasks can be appended directly and the result
        // begins with a line break.
        StringBuilder currentLevelPrint = new StringBuilder("\n%s %.3fms %s%s".formatted(indent, millis, trimmedDescription, exceptionPart));
        for (LoadingTask subtask : subtasks) {
            Optional.ofNullable(subtask.print(minDurationToPrint)).ifPresent(currentLevelPrint::append);
        }
        return currentLevelPrint.toString();
    }
}
