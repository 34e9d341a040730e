/*
 * Wraps each method marked Logged with info lines at start and finish, and an error line on
 * failure.
 */
package cz.sollania.portaro.logging;

import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Logs start, end and failure of each method marked {@link Logged} (mostly cron tasks).
 */
@Aspect
@Slf4j
public class LoggingAspect {

    @Around("@annotation(cz.sollania.portaro.logging.Logged)")
    public Object log(ProceedingJoinPoint joinPoint) throws Throwable {
        String name = joinPoint.getSignature().toShortString();
        log.info("Starting {}", name);
        try {
            Object result = joinPoint.proceed();
            log.info("Finished {}", name);
            return result;
        } catch (Throwable e) {
            // Passing the throwable as the last argument prints its stack trace. Rethrowing leaves
            // the caller's failure handling unchanged, and no Finished line is written.
            log.error("Failed {}", name, e);
            throw e;
        }
    }
}
