package cz.sollania.portaro.resourcesupdate;

import java.util.List;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Runs the update and lets its failure not stop the update series: the exception is logged (as a
 * warning, or at debug level after logOnlyAsDebug) and the fallback, if any, runs instead. With
 * withOnlyForSqlExceptionRegexs only failures whose message (or a cause's message) contains a
 * match are caught; others are rethrown.
 */
@Slf4j
public class ExceptionCatchingUpdate implements Runnable {

    @NonNull
    private final Runnable update;

    private List<Pattern> onlyForMessageRegexs = List.of();

    private boolean logOnlyAsDebug = false;

    @Nullable
    private Runnable fallback;

    public ExceptionCatchingUpdate(@NonNull Runnable update) {
        this.update = update;
    }

    public ExceptionCatchingUpdate withOnlyForSqlExceptionRegexs(String... regexs) {
        this.onlyForMessageRegexs = List.of(regexs).stream().map(Pattern::compile).toList();
        return this;
    }

    public ExceptionCatchingUpdate logOnlyAsDebug() {
        this.logOnlyAsDebug = true;
        return this;
    }

    public ExceptionCatchingUpdate withFallback(@NonNull Runnable fallback) {
        this.fallback = fallback;
        return this;
    }

    @Override
    public void run() {
        try {
            update.run();
        } catch (RuntimeException e) {
            if (!isCatched(e)) {
                throw e;
            }
            if (logOnlyAsDebug) {
                log.debug("Update failed, continuing: {}", e.getMessage());
            } else {
                log.warn("Update failed, continuing: {}", e.getMessage());
            }
            if (fallback != null) {
                fallback.run();
            }
        }
    }

    private boolean isCatched(Throwable e) {
        if (onlyForMessageRegexs.isEmpty()) {
            return true;
        }
        for (Throwable t = e; t != null; t = t.getCause()) {
            String message = t.getMessage();
            if (message != null && onlyForMessageRegexs.stream().anyMatch(regex -> regex.matcher(message).find())) {
                return true;
            }
        }
        return false;
    }
}
