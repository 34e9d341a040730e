package cz.sollania.portaro.matcher;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Matcher, který deleguje filtrování na konkrétní matcher.
 */
public interface DelegatingMatcher<E, DELEGATE> extends Matcher<E> {

    /**
     * Cílový matcher
     */
    @JsonProperty
    Matcher<DELEGATE> target();
}
