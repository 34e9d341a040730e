/*
 * Static helpers for NCIP handlers: integer parsing that reports failure as an NCIP problem, and
 * lookup of typed objects in a message's extension.
 */
package cz.sollania.portaro.ncip.impl;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.ncip.NcipException;
import cz.sollania.portaro.ncip.schema.Ext;

import java.util.List;
import java.util.Optional;

import org.springframework.lang.Nullable;

public class NcipUtil {

    /**
     * A value that is not an integer throws an NcipException carrying the caller's problem type,
     * so the NCIP layer can report it as a protocol problem rather than failing with a bare
     * NumberFormatException.
     */
    public static int parseInt(String value, String problemType) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new NcipException(problemType, Texts.ofNative(String.format("Value has to be integer number, actual value is \"%s\"", value)));
        }
    }

    // Returns the first extension element of the required class
    public static <E> Optional<E> findExtObject(@Nullable Ext ext, Class<E> requiredClass) {
        // A null extension gives an empty result; otherwise the first element of the class or a
        // subclass wins, and later matches are ignored.
        if (ext != null) {
            List<Object> exts = ext.getAny();
            for (Object o : exts) {
                if (requiredClass.isInstance(o)) {
                    return Optional.of(requiredClass.cast(o));
                }
            }
        }
        return Optional.empty();
    }
}
