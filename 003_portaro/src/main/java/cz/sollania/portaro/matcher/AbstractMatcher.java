package cz.sollania.portaro.matcher;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

/**
 * Obecná implementace {@link Matcher}
 */
public abstract class AbstractMatcher<E> implements DescriptedMatcher<E> {

    /**
     * Popis
     */
    private final String description;
    /**
     * Data tvořící podstatu matcheru.
     */
    private Object sourceData;

    /**
     * A null description is allowed; toString then falls back to the class name.
     */
    protected AbstractMatcher(String description) {
        this.description = description;
    }

    /**
     * Navěsí informaci o zdrojových datech
     * @see #sourceData
     */
    public AbstractMatcher<E> withSourceOf(Object sourceData) {
        this.sourceData = sourceData;
        return this;
    }

    /**
     * Získejte název matcheru. Výchozí: název třídy.
     */
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public Optional<String> description() {
        return Optional.ofNullable(description);
    }

    @JsonProperty
    public Object sourceData() {
        return sourceData;
    }

    @Override
    public String toString() {
        return description().orElseGet(this::getName);
    }
}
