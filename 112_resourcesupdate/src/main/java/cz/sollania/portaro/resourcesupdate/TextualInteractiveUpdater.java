/*
 * Wraps a ResourcesUpdaterImpl in a loop driven by terminal prompts. Questions are registered with
 * withExceptionQuestion before update() is called. Each retry reruns the whole updater, which
 * filters steps by the stored version and raises it after each step, so steps already done are not
 * run again.
 */
package cz.sollania.portaro.resourcesupdate;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.beryx.textio.TextTerminal;
import org.jspecify.annotations.Nullable;

/**
 * Runs an updater from the terminal. When a step fails with an exception that has a question, the
 * operator's answer is handed to the question's consumer (e.g. stored as a setting) and the update
 * goes on. Any other failure is shown and the operator chooses to retry, to execute an SQL
 * statement and retry, or to quit (the failure is then rethrown).
 */
@RequiredArgsConstructor
public class TextualInteractiveUpdater {

    @NonNull
    private final TextTerminal<?> terminal;

    @NonNull
    private final ResourcesUpdaterImpl updater;

    /**
     * Used only for the versions printed before and after a run; the updater reads and writes the
     * version through its own provider.
     */
    @NonNull
    private final CurrentVersionSettableProvider currentVersionProvider;

    @NonNull
    private final Consumer<String> sqlExecutor;

    /**
     * findQuestion checks these in registration order, so when two entries match the same
     * exception only the first is ever used.
     */
    private final List<ExceptionQuestion> exceptionQuestions = new ArrayList<>();

    public TextualInteractiveUpdater withExceptionQuestion(@NonNull Class<? extends Exception> exceptionType, @NonNull String question, @NonNull Consumer<String> answerConsumer) {
        exceptionQuestions.add(new ExceptionQuestion(exceptionType, question, answerConsumer));
        return this;
    }

    public void update() {
        while (true) {
            try {
                terminal.println("Current version: " + currentVersionProvider.getCurrentVersion());
                updater.update();
                terminal.println("Update finished, current version: " + currentVersionProvider.getCurrentVersion());
                return;
            } catch (RuntimeException e) {
                ExceptionQuestion question = findQuestion(e);
                if (question != null) {
                    String answer = ask(question.question());
                    // A null answer means the terminal input has ended, so nothing can be stored
                    // and the original exception is rethrown.
                    if (answer == null) {
                        terminal.println("No answer, update stopped");
                        throw e;
                    }
                    // The loop then retries; if the stored answer does not remove the cause, the
                    // same question comes back on the next pass.
                    question.answerConsumer().accept(answer);
                    continue;
                }
                terminal.println("Update failed: " + describe(e));
                String choice = ask("r = retry, s = execute SQL statement and retry, q = quit");
                // End of input gives a null choice, and any unknown choice, like null, falls
                // through to quit.
                if ("r".equalsIgnoreCase(choice)) {
                    continue;
                }
                if ("s".equalsIgnoreCase(choice)) {
                    String sql = ask("SQL statement");
                    // A blank or missing statement is skipped, but the update is still retried.
                    if (sql != null && !sql.isBlank()) {
                        sqlExecutor.accept(sql);
                    }
                    continue;
                }
                terminal.println("Update stopped");
                throw e;
            }
        }
    }

    private @Nullable ExceptionQuestion findQuestion(Throwable e) {
        // Walks the cause chain from the outermost exception and tries all questions at each level
        // before going deeper, so a match on an outer exception wins over one on its cause.
        for (Throwable t = e; t != null; t = t.getCause()) {
            for (ExceptionQuestion question : exceptionQuestions) {
                if (question.exceptionType().isInstance(t)) {
                    return question;
                }
            }
        }
        return null;
    }

    /**
     * Null when the input has ended.
     */
    private @Nullable String ask(String prompt) {
        terminal.print(prompt + ": ");
        try {
            String answer = terminal.read(false);
            return answer == null ? null : answer.trim();
        } catch (NoSuchElementException e) {
            terminal.println();
            return null;
        }
    }

    private static String describe(Throwable e) {
        StringBuilder sb = new StringBuilder(String.valueOf(e));
        // Stops at a throwable that is its own cause, so such a self-reference does not loop
        // forever.
        for (Throwable t = e.getCause(); t != null && t != t.getCause(); t = t.getCause()) {
            sb.append("\n  caused by: ").append(t);
        }
        return sb.toString();
    }

    private record ExceptionQuestion(Class<? extends Exception> exceptionType, String question, Consumer<String> answerConsumer) {}
}
