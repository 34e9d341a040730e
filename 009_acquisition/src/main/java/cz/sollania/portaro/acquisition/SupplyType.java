/*
 * Enumerates the order supply types, each with a fixed integer id and a native-language label, and
 * exposes them through a static codebook for lookup by id. Jackson serializes each constant as an
 * object with its properties rather than as its name.
 */
package cz.sollania.portaro.acquisition;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Order supply types
 */
@Getter
@RequiredArgsConstructor
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum SupplyType implements LabeledIdentified<Integer> {

    STANDARD        (0, Texts.ofNative("Standardní")),
    CONTINUOUS      (1, Texts.ofNative("Průběžná")),
    MONHTLY_YEAR    (2, Texts.ofNative("Roční předplatné")),
    DEPOSIT         (3, Texts.ofNative("Na zálohu")),

    ;

    /**
     * Built from values(), so every constant declared above is included.
     */
    public static final Codebook<SupplyType, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final Integer id;

    @NonNull
    private final Text text;
}
