package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.commons.object.Childrenable;

import java.util.function.Function;

/**
 * Uzel stromu, do kterého lze přidávat potomky.
 */
public interface AddableChildrenable<E extends AddableChildrenable<E>> extends Childrenable<E> {

    void addChild(E child);

    /**
     * Převede celý strom uzel po uzlu; potomci převedeného uzlu jsou převedení potomci původního, ve stejném pořadí.
     */
    static <T extends AddableChildrenable<T>> T convertTree(AddableChildrenable<?> root, Function<AddableChildrenable<?>, T> converter) {
        T converted = converter.apply(root);
        for (AddableChildrenable<?> child : root.children()) {
            converted.addChild(convertTree(child, converter));
        }
        return converted;
    }
}
