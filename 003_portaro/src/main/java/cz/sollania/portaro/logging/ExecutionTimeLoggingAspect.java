/*
 * Times methods marked ExecutionTimeLogged and logs the duration in milliseconds at debug level.
 */
package cz.sollania.portaro.logging;

import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Logs (at debug level) how long each method marked {@link ExecutionTimeLogged} took.
 */
@Aspect
@Slf4j
public class ExecutionTimeLoggingAspect {

    @Around("@annotation(cz.sollania.portaro.logging.ExecutionTimeLogged)")
    public Object logExecutionTime(ProceedingJoinPoint joinPoint) throws Throwable {
        // With debug off, the method runs untimed, so neither clock reads nor message formatting
        // happen.
        if (!log.isDebugEnabled()) {
            return joinPoint.proceed();
        }
        long start = System.nanoTime();
        try {
            return joinPoint.proceed();
        } finally {
            // Logged in finally, so a run that throws is timed too; integer division truncates,
            // e.g. 2_900_000 ns gives 2 ms.
            log.debug("{} took {} ms", joinPoint.getSignature().toShortString(), (System.nanoTime() - start) / 1_000_000);
        }
    }
}
