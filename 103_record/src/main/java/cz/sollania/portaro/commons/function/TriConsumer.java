package cz.sollania.portaro.commons.function;

/**
 * Operation taking three arguments and returning nothing, like {@link java.util.function.BiConsumer}.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {

    void accept(A a, B b, C c);
}
