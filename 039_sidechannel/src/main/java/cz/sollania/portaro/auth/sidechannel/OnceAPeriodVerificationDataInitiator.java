/*
 * Throttles initiation per user by caching the delegate's result for a fixed period. A repeat call
 * within that period returns the same result, including the same request key, without generating
 * or sending a new code. The cache key is only the user id, so a call for another department
 * within the period still gets the earlier result.
 */
package cz.sollania.portaro.auth.sidechannel;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.time.Duration;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

/**
 * Caches results for a user for given period and delegates when cache value expires.
 */
@RequiredArgsConstructor
public class OnceAPeriodVerificationDataInitiator implements VerificationDataInitiator {

    @NonNull
    private final VerificationDataInitiator delegate;
    @NonNull
    private Cache<Integer, VerificationDataInitiateResult> userIdToResultCache;

    public OnceAPeriodVerificationDataInitiator(@NonNull final Duration period,
                                                @NonNull final VerificationDataInitiator delegate) {
        this.delegate = delegate;

        userIdToResultCache = CacheBuilder
                .newBuilder()
                .expireAfterWrite(period)
                .maximumSize(1000)
                .build();
    }

    @Override
    @SneakyThrows
    public synchronized VerificationDataInitiateResult initiate(@NonNull final BasicUser user,
                                                                @NonNull final Department currentDepartment) {
        // On a miss, the delegate runs and its result is cached. A delegate failure is not cached,
        // so the next call retries. The checked exception from `get` is rethrown unchecked.
        return userIdToResultCache.get(user.getId(), () -> delegate.initiate(user, currentDepartment));
    }

}
