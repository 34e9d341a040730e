package cz.sollania.portaro.logging;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * Gives each run of a {@link org.springframework.scheduling.annotation.Scheduled} method its own trace id, removed
 * when the run ends (cron threads have no request that would set one).
 */
@Aspect
@RequiredArgsConstructor
public class TraceIdAddingCronAspect {

    @NonNull private final TraceIdRepository traceIdRepository;

    @Around("@annotation(org.springframework.scheduling.annotation.Scheduled)")
    public Object addTraceId(ProceedingJoinPoint joinPoint) throws Throwable {
        traceIdRepository.create();
        try {
            return joinPoint.proceed();
        } finally {
            traceIdRepository.clear();
        }
    }
}
