/*
 * Runs an action against a URL through an ordered list of mirror sources, replacing the first
 * match of the pattern in the URL with each source's base URL and trying the sources in list order
 * until one call succeeds. A source whose call throws ExternalServiceAccessException is stamped
 * with the call's start instant. Later calls and isReady skip it until more than its retry
 * duration has passed. When every usable source fails, the last failure is wrapped and thrown;
 * when no source was usable, NoFailoverMirrorException is thrown.
 */
package cz.sollania.portaro.commons.io;

import java.time.Duration;
import java.time.Instant;
import java.time.InstantSource;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

/**
 * Lombok builds a private constructor from the instant source and pattern only, because sources is
 * initialized in place; the public constructors default to the system clock, compile a string
 * pattern and then add one Source per spec, keeping the spec order.
 */
@Slf4j
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ExternalServiceFailoverer implements Failoverer {

    @NonNull
    private final InstantSource instantSource;

    @NonNull
    private final Pattern replacement;

    @NonNull
    private final List<Source> sources = new ArrayList<>();

    @SuppressWarnings("Since15")
    public ExternalServiceFailoverer(@NonNull String replacementPattern, @NonNull List<SourceSpec> sourceSpecs) {
        this(InstantSource.system(), replacementPattern, sourceSpecs);
    }

    @SuppressWarnings("Since15")
    public ExternalServiceFailoverer(@NonNull Pattern replacementPattern, @NonNull List<SourceSpec> sourceSpecs) {
        this(InstantSource.system(), replacementPattern, sourceSpecs);
    }

    @SuppressWarnings("Since15")
    public ExternalServiceFailoverer(@NonNull InstantSource instantSource, @NonNull String replacementPattern, @NonNull List<SourceSpec> sourceSpecs) {
        this(instantSource, Pattern.compile(replacementPattern), sourceSpecs);
    }

    @SuppressWarnings("Since15")
    public ExternalServiceFailoverer(@NonNull InstantSource instantSource, @NonNull Pattern replacementPattern, @NonNull List<SourceSpec> sourceSpecs) {
        this(instantSource, replacementPattern);
        for(val srcSpec : sourceSpecs) {
            sources.add(new Source(srcSpec));
        }
    }

    @SuppressWarnings("Since15")
    @Override
    public <R> R call(@NonNull String url, @NonNull ExternalServiceCaller<R> action) throws ExternalServiceException {
        // One instant per call, so every failure in this call gets the same timestamp and all
        // sources are judged against it.
        val now = instantSource.instant();
        val matcher = replacement.matcher(url);
        ExternalServiceAccessException lastException = null;
        for(val src : sources) {
            if(!src.isNowUsable(now)) {
                continue;
            }

            matcher.reset();

            // If the pattern does not match, the action receives the URL unchanged.
            val resultUrl = matcher.replaceFirst(src.url);
            try {
                // Only ExternalServiceAccessException moves on to the next source; any other
                // exception from the action leaves the loop at once without marking the source
                // failed.
                return action.call(resultUrl);
            } catch (ExternalServiceAccessException e) {
                log.debug("Cover download connection problem for {} (mirror {}). Trying another source..", url, resultUrl, e);
                src.invalidate(now);
                lastException = e;
            }
        }

        //At this point, we ran out of mirrors or there are no mirrors anyway.
        if (lastException != null) {
            throw new ExternalServiceAccessException("Last failover mirror failed", lastException);
        } else {
            throw new NoFailoverMirrorException(String.format("No candidate mirror is active to download \"%s\"!", url));
        }
    }

    @SuppressWarnings("Since15")
    @Override
    public boolean isReady() {
        val now = instantSource.instant();
        // An empty source list, or every source still in its wait period, gives false.
        for(val src : sources) {
            if(src.isNowUsable(now)) {
                return true;
            }
        }

        return false;
    }

    private static class Source {
        @NonNull
        private final String url;
        @SuppressWarnings("Since15")
        @NonNull
        private final Duration tryAfter;
        @SuppressWarnings("Since15")
        @NonNull
        private volatile Instant lastFailed;

        @SuppressWarnings("Since15")
        public Source(@NonNull SourceSpec sourceSpec) {
            this.url = sourceSpec.url();
            this.tryAfter = sourceSpec.tryAfter();
            this.lastFailed = Instant.MIN;
        }

        @SuppressWarnings("Since15")
        public boolean isNowUsable(Instant now) {
            // Usable only when strictly more than tryAfter has passed: with tryAfter 60 s and a
            // failure at t, the source is still skipped at t+60 s and usable just after. The
            // starting value Instant.MIN makes a fresh source usable.
            return Duration.between(lastFailed, now).minus(tryAfter).isPositive();
        }

        @SuppressWarnings("Since15")
        public void invalidate(Instant now) {
            this.lastFailed = now;
        }
    }
}
