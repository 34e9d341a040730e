/*
 * Display modes for a field, each with an integer id and a native-language label; Jackson
 * serializes each constant as an object built from these getters. CODEBOOK resolves constants by
 * id. The two lists rank the modes for editing and pick the editable subset.
 */
package cz.sollania.portaro.record.edit;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.util.Collection;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public enum FieldDisplayType implements LabeledIdentified<Integer> {
    VYPNUTO(0, Texts.ofNative("Vypnuto")),
    POUZE_NAHLED(1, Texts.ofNative("Pouze náhled")),
    POUZE_EDITACE(2, Texts.ofNative("Pouze editace")),
    VZDY(3, Texts.ofNative("Vždy")),
    NEPRAZDNE(4, Texts.ofNative("Podmíněno neprázdností pole")),
    SKRYTE(5, Texts.ofNative("Skryté pole")),
    /**
     * Id 99 breaks the run of 0 to 5, so ids cannot be treated as ordinals.
     */
    GENEROVANO(99, Texts.ofNative("Generováno"));

    /**
     * Built from getEnumConstants, so every constant, including any added later, can be resolved
     * by its integer id.
     */
    public static final Codebook<FieldDisplayType, Integer> CODEBOOK = new StaticCodebook<>(FieldDisplayType.class.getEnumConstants());

    /**
     * Covers all seven constants, ordered from most to least suited for editing.
     */
    public static final List<FieldDisplayType> ORDERED_BY_BEST_FOR_EDIT = List.of(
            VZDY, POUZE_EDITACE, NEPRAZDNE, POUZE_NAHLED, GENEROVANO, SKRYTE, VYPNUTO
    );

    /**
     * Holds the same three constants that open ORDERED_BY_BEST_FOR_EDIT, in the same order.
     */
    public static final Collection<FieldDisplayType> ALL_EDITABLE = List.of(
            VZDY, POUZE_EDITACE, NEPRAZDNE
    );

    @NonNull
    private final Integer id;

    @NonNull
    private final Text text;
}
