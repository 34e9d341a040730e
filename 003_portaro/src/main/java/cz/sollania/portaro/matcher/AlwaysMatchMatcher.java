/*
 * Matcher that accepts any item, including null, labelled "Always" through its superclass.
 */
package cz.sollania.portaro.matcher;

/**
 * Matches every item.
 */
public class AlwaysMatchMatcher<E> extends AbstractMatcher<E> {

    public AlwaysMatchMatcher() {
        super("Always");
    }

    @Override
    public boolean matches(E item) {
        return true;
    }
}
