package cz.sollania.portaro.matcher;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

/**
 * Matcher s popisem.
 */
public interface DescriptedMatcher<E> extends Matcher<E> {

    /**
     * Získejte popis.
     */
    @JsonProperty
    Optional<String> description();
}
