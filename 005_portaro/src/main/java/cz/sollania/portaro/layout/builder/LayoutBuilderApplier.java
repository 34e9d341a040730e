/*
 * Callback configuring a fresh part builder before its part is built.
 */
package cz.sollania.portaro.layout.builder;

@FunctionalInterface
public interface LayoutBuilderApplier {
    void apply(LayoutPartBuilder builder);
}
