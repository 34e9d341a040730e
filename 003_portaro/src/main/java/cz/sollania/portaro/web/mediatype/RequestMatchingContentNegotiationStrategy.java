package cz.sollania.portaro.web.mediatype;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.NonNull;

import org.springframework.http.MediaType;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.accept.ContentNegotiationStrategy;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Default media types by request: the types of the first added matcher that matches the request;
 * all types (no preference) when none matches. Matchers may be added also after the start.
 */
public class RequestMatchingContentNegotiationStrategy implements ContentNegotiationStrategy {

    private final List<Rule> rules = new CopyOnWriteArrayList<>();

    public RequestMatchingContentNegotiationStrategy add(@NonNull RequestMatcher requestMatcher, @NonNull List<MediaType> mediaTypes) {
        rules.add(new Rule(requestMatcher, List.copyOf(mediaTypes)));
        return this;
    }

    @Override
    public @NonNull List<MediaType> resolveMediaTypes(@NonNull NativeWebRequest webRequest) {
        HttpServletRequest request = Objects.requireNonNull(webRequest.getNativeRequest(HttpServletRequest.class));
        return rules.stream()
                .filter(rule -> rule.requestMatcher().matches(request))
                .findFirst()
                .map(Rule::mediaTypes)
                .orElse(MEDIA_TYPE_ALL_LIST);
    }

    private record Rule(@NonNull RequestMatcher requestMatcher, @NonNull List<MediaType> mediaTypes) {}
}
