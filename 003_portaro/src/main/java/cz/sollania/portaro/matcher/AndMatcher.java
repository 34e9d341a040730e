package cz.sollania.portaro.matcher;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Porovnává zda porovnávaný objekt vyhovuje všem omezujícím podmínkám (matcherům).
 *
 * @param <E> Typ objektu
 */
@Getter @FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class AndMatcher<E> extends AbstractMatcher<E> {

    /**
     * Vzory, jichž se má porovnávaný objekt držet
     */
    @NonNull private final List<Matcher<E>> matchers;

    /**
     * Konstruktor
     *
     * @param matchers Vzory, které se mají použít
     * @throws IllegalArgumentException Pokud je předaný seznam prázdný
     */
    public AndMatcher(@NonNull List<Matcher<E>> matchers) {
        // The description is built from the list before the emptiness check, so a null or empty
        // list still fails in the next line.
        super("All of %s".formatted(matchers));
        // An empty list is rejected; otherwise allMatch would be true for every item.
        this.matchers = ListUtil.requireNotEmpty(matchers);
    }

    /**
     * Objekt se musí shodovat se všemi uvedenými vzory.
     *
     * @param matchers Vzory, se kterými se má porvnávat
     * @param <E> Typ objektu
     */
    @SafeVarargs
    public static <E> AndMatcher<E> of(Matcher<E>... matchers) {
        return new AndMatcher<>(List.of(matchers));
    }

    @Override
    public boolean matches(final E item) {
        // Stops at the first failing matcher, so later matchers are not evaluated.
        return matchers.stream().allMatch(matcher -> matcher.matches(item));
    }
}
