/*
 * Fabricates an object for any requested id instead of loading it, by reflectively calling a
 * constructor of the configured class with the id and a generated label. A constructor taking the
 * id and a String is tried first, and one taking the id and a Text is tried next.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.util.ObjectUtil;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AlwaysCreatingByIdLoadable<E extends LabeledIdentified<ID> & Identified<ID>, ID extends Serializable> implements ByIdLoadable<E, ID> {

    @NonNull private final Class<E> clazz;

    @Override
    public E getById(@NonNull ID id) throws ItemNotFoundException {
        try {
            // For class Foo and id 7 the label is Testing_Foo_7.
            String nativeString = "Testing_" + clazz.getSimpleName() + "_" + id;
            Optional<Constructor<E>> stringConstructor = LabeledId.findIdAndSomeParameterConstructor(clazz, String.class);
            if (stringConstructor.isPresent()) {
                return stringConstructor.get().newInstance(id, nativeString);
            }
            Optional<Constructor<E>> textConstructor = LabeledId.findIdAndSomeParameterConstructor(clazz, Text.class);
            if (textConstructor.isPresent()) {
                return textConstructor.get().newInstance(id, Texts.ofNative(nativeString));
            }

            // This is thrown inside the try, so it passes through ObjectUtil.toRuntimeEx just like
            // reflection failures do.
            throw new IllegalStateException("No suitable constructor for object of type " + clazz.getSimpleName());

        } catch (Exception e) {
            throw ObjectUtil.toRuntimeEx(e);
        }
    }
}
