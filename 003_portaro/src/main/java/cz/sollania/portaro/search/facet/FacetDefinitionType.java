/*
 * Lists the ways a facet's definition can be given, each with a numeric id and a message-coded
 * label. The save generator writes the id to the "typ" column, and the loader turns it back into a
 * constant through CODEBOOK.
 */
package cz.sollania.portaro.search.facet;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Lombok adds getters for id and text. With the OBJECT shape, Jackson writes each constant as an
 * object of those properties, not as its name.
 */
@Getter
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public enum FacetDefinitionType implements LabeledIdentified<Integer>, Identified<Integer> {

    LIST(0, Texts.ofMessageCoded("util.TypDefinice.List")),
    SCRIPT(1, Texts.ofMessageCoded("util.TypDefinice.Script")),
    SCALA_SCRIPT(2, Texts.ofMessageCoded("util.TypDefinice.ScalaScript"));

    /**
     * Id lookup built from values(), so it covers every constant declared above.
     */
    public static final Codebook<FacetDefinitionType, Integer> CODEBOOK = new StaticCodebook<>(values());

    @NonNull Integer id;
    @NonNull Text text;

    @ConstructorProperties({"id", "text"})
    FacetDefinitionType(@NonNull final Integer id, @NonNull final Text text) {
        this.id = id;
        this.text = text;
    }

}
