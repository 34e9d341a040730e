/*
 * Keeps an ordered list of rules added through the fluent with methods and walks them to pick a
 * log level for each exception passed to log. ERROR produces an error entry with the request debug
 * string and the stack trace. Any other level is written only at debug, and only when debug
 * logging is on. The client session id is looked up through the web client request resolver; any
 * runtime failure there yields null, so the lookup itself never makes logging throw.
 */
package cz.sollania.portaro.web.exception;

import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.web.client.WebClientRequest;
import cz.sollania.portaro.web.log.RequestDebugStringBuilder;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Logs exceptions of web requests at the level of the first added rule whose exception class
 * matches (ERROR when none does). An unwrapping rule resolves the level by the cause (or the cause
 * of the cause) of the exception, and uses its own level when there is no such cause. Errors are
 * logged with the request description and the client session of the request.
 */
@Slf4j
@RequiredArgsConstructor
public class CompositeWebClientRequestExceptionResponseLogger implements AddableExceptionResponseLogger {

    @NonNull private final WebResolver<WebClientRequest> webClientRequestWebResolver;
    @NonNull private final RequestDebugStringBuilder requestDebugStringBuilder;
    /**
     * CopyOnWriteArrayList lets rules be added while other threads iterate over them in
     * resolveLogLevel; the order of adding is the order of matching.
     */
    private final List<Rule> rules = new CopyOnWriteArrayList<>();

    public CompositeWebClientRequestExceptionResponseLogger with(@NonNull Class<?> throwableClassToMatch, @NonNull BiFunction<HttpServletRequest, Throwable, LogLevel> logLevelResolver) {
        // Depth 0: the resolver function picks the level from the request and the matched
        // exception itself.
        rules.add(new Rule(throwableClassToMatch, 0, logLevelResolver));
        return this;
    }

    @Override
    public CompositeWebClientRequestExceptionResponseLogger withDebug(@NonNull Class<?> throwableClassToMatch) {
        return with(throwableClassToMatch, (request, e) -> LogLevel.DEBUG);
    }

    @Override
    public CompositeWebClientRequestExceptionResponseLogger withError(@NonNull Class<?> throwableClassToMatch) {
        return with(throwableClassToMatch, (request, e) -> LogLevel.ERROR);
    }

    @Override
    public <EXC extends Throwable> CompositeWebClientRequestExceptionResponseLogger withUnwrapping(@NonNull Class<EXC> throwableClassToUnwrap, @NonNull LogLevel logLevel) {
        // Depth 1: the fixed level is used only when the exception has no cause.
        rules.add(new Rule(throwableClassToUnwrap, 1, (request, e) -> logLevel));
        return this;
    }

    @Override
    public <EXC extends Throwable> CompositeWebClientRequestExceptionResponseLogger withDoubleUnwrapping(@NonNull Class<EXC> throwableClassToUnwrap, @NonNull LogLevel logLevel) {
        rules.add(new Rule(throwableClassToUnwrap, 2, (request, e) -> logLevel));
        return this;
    }

    @Override
    public void log(HttpServletRequest request, Exception e) {
        if (resolveLogLevel(request, e) == LogLevel.ERROR) {
            // The exception is passed again as the last argument, so SLF4J logs its stack trace,
            // while the first placeholder shows its toString.
            log.error("Exception {} on request {} (client session {})\n{}", e, request.getRequestURI(), clientSessionId(request), requestDebugStringBuilder.getRequestDebugString(request), e);
        } else if (log.isDebugEnabled()) {
            // Every level other than ERROR lands here. The isDebugEnabled check skips the session
            // lookup when the entry would not be written.
            log.debug("Exception {} on request {} (client session {})", e, request.getRequestURI(), clientSessionId(request), e);
        }
    }

    private LogLevel resolveLogLevel(HttpServletRequest request, Throwable e) {
        for (Rule rule : rules) {
            if (!rule.throwableClass().isInstance(e)) {
                continue;
            }
            // For example, withUnwrapping(ServletException, WARN) applied to a ServletException
            // caused by an IOException with no rule of its own restarts the search with the
            // IOException and gives ERROR. A ServletException without a cause gives WARN.
            Throwable unwrapped = unwrap(e, rule.unwrapDepth());
            if (rule.unwrapDepth() > 0 && unwrapped != null) {
                return resolveLogLevel(request, unwrapped);
            }
            // Reached for depth-0 rules, or when unwrapping ran out of causes. The resolver always
            // gets the original exception, not a cause.
            return rule.logLevelResolver().apply(request, e);
        }
        return LogLevel.ERROR;
    }

    private static @Nullable Throwable unwrap(Throwable e, int depth) {
        Throwable result = e;
        // The loop stops early at a null cause. With depth 2 and only one level of cause, the
        // second step returns null, so the rule's own level is used.
        for (int i = 0; i < depth && result != null; i++) {
            Throwable cause = result.getCause();
            // A cause equal to the exception itself counts as no cause, so a self-referencing
            // exception cannot make resolveLogLevel recurse forever.
            result = cause == result ? null : cause;
        }
        return result;
    }

    /**
     * Null both when no web client request resolves and when resolving it throws a
     * RuntimeException.
     */
    private @Nullable String clientSessionId(HttpServletRequest request) {
        try {
            return webClientRequestWebResolver.tryResolve(request).map(WebClientRequest::getSessionId).orElse(null);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * unwrapDepth is the number of getCause steps taken before the level is resolved again: 0, 1
     * or 2, as set by the with methods.
     */
    private record Rule(@NonNull Class<?> throwableClass, int unwrapDepth, @NonNull BiFunction<HttpServletRequest, Throwable, LogLevel> logLevelResolver) {}
}
