/*
 * Throttles handler methods marked with RateLimited by taking one token per request from a shared
 * token bucket before the handler runs. The request is resolved to a WebClientRequest, and its
 * initiating user picks the bucket: crawler software gets the strict one, all others the loose
 * one. A taken token lets the request through with the count left in a header. An empty bucket
 * sets Retry-After and throws RateLimitExceededException.
 */
package cz.sollania.portaro.view.web.ratelimit;

import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.web.client.WebClientRequest;

import io.github.bucket4j.Bandwidth;
import io.github.bucket4j.Bucket;
import io.github.bucket4j.Bucket4j;
import io.github.bucket4j.ConsumptionProbe;
import io.github.bucket4j.Refill;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.time.Duration;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Limit how frequently http requests can be made to handler methods annotated with {@link RateLimited}.
 */
@Slf4j
@RequiredArgsConstructor
public class RateLimitInterceptor implements HandlerInterceptor {
    /**
     * All crawler requests share this one bucket, and a token is taken only when both limits allow
     * it. Bursts therefore stop at 10, and the long-run rate at 20 per minute.
     */
    @NonNull
    private final Bucket botBucket = Bucket4j.builder()
            .addLimit(
                    Bandwidth.simple(20, Duration.ofMinutes(1))) // refilled with 20 tokens per minute
            .addLimit(
                    Bandwidth.classic(10, Refill.intervally(4, Duration.ofSeconds(10)))) // capacity 10, 4 tokens per 10 seconds
            .build();

    /**
     * One budget for all non-crawler requests together, not one per client: up to 100 tokens,
     * refilled at 100 per second.
     */
    @NonNull
    private final Bucket noBotBucket = Bucket4j.builder()
            .addLimit(
                    Bandwidth.simple(100, Duration.ofSeconds(1))) // refilled with 100 tokens per second
            .build();

    @NonNull
    private final WebResolver<WebClientRequest> webClientRequestWebResolver;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // Handlers that are not controller methods, such as static resources, pass unchecked.
        if (!HandlerMethod.class.isAssignableFrom(handler.getClass())) {
            return true; // not checked if not a handler method
        }

        RateLimited annotation = ((HandlerMethod) handler).getMethodAnnotation(RateLimited.class);
        if (annotation == null) {
            return true; // not rate limited method
        }

        WebClientRequest webClientRequest = webClientRequestWebResolver.resolve(request);
        Bucket requestBucket = getBucket(webClientRequest);

        // Tries to take exactly one token; the probe reports either the tokens left or the
        // nanoseconds until one is refilled.
        ConsumptionProbe probe = requestBucket.tryConsumeAndReturnRemaining(1);
        if (probe.isConsumed()) {
            response.addHeader("X-Rate-Limit-Remaining", String.valueOf(probe.getRemainingTokens()));
            return true;
        } else {
            setTooManyRequestErrorResponse(webClientRequest, response,
                    Duration.ofNanos(probe.getNanosToWaitForRefill())
            );
            return false;
        }
    }

    private Bucket getBucket(WebClientRequest webClientRequest) {
        BasicUser user = webClientRequest.getInitiatorUser();

        // Only a Software user flagged as a web crawler gets the bot bucket; every other user,
        // including unflagged software, uses the non-bot bucket.
        if (user instanceof Software software && software.getWebCrawler()) {
            return botBucket;
        }

        return noBotBucket;
    }

    private void setTooManyRequestErrorResponse(
            WebClientRequest webClientRequest,
            HttpServletResponse response,
            Duration waitForRetryDuration) {
        if (log.isDebugEnabled()) {
            log.debug("Rate limit exceeded for {} (user agent {}, user {})",
                    webClientRequest.getUrl(),
                    webClientRequest.getUserAgent(),
                    webClientRequest.getInitiatorUser());
        }

        // Duration.getSeconds drops the fraction, so a wait of 2.7 seconds is sent as Retry-After
        // 2.
        response.addHeader("Retry-After", String.valueOf(waitForRetryDuration.getSeconds()));

        // The thrown exception carries the wait so that its user text can show it.
        throw new RateLimitExceededException(waitForRetryDuration);
    }
}
