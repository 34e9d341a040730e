/*
 * Lists the ways a field's value can be transferred: none, rewrite, add as a repetition, delete
 * when empty, or rewrite only when a new record is created. Each constant has a fixed integer id
 * and a native label. With JsonFormat OBJECT, Jackson writes each constant as an object of its
 * properties instead of its bare name.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.DefaultProvider;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@JsonFormat( shape = JsonFormat.Shape.OBJECT )
public enum TransferType implements LabeledIdentified<Integer> {
    NO_TRANSFER( 0, Texts.ofNative( "Nepřenášet" ) ),
    REWRITE( 1, Texts.ofNative( "Přenášet přepsáním" ) ),
    ADD( 2, Texts.ofNative( "Přenášet přidáním opakování" ) ),
    DELETE_WHEN_EMPTY( 3, Texts.ofNative( "Smazat pokud je pole prázdné" ) ),
    REWRITE_WHEN_CREATING( 4, Texts.ofNative( "Přenášet jen při vytváření nového záznamu" ) ),;

    /**
     * Lookup by the explicit integer ids, so reordering the constants does not change how an id
     * resolves.
     */
    public static final Codebook<TransferType, Integer> CODEBOOK = new StaticCodebook<>( values() );
    /**
     * Resolves REWRITE (id 1) through the codebook.
     */
    public static final Provider<TransferType> DEFAULT_PROVIDER = DefaultProvider.byId( CODEBOOK, REWRITE.getId() );

    @Getter
    @NonNull
    private final Integer id;
    @Getter
    @NonNull
    private final Text text;

}
