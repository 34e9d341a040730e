/*
 * Enumerates how a field's content can be transferred, pairing each constant with a fixed integer
 * id and a label built from a message code; Jackson serializes each constant as an object of its
 * getters rather than as a bare name. The constants fill a static codebook for lookup by id. The
 * default provider looks up OVERWRITE's id in that codebook, which works because CODEBOOK is
 * declared and initialized before DEFAULT_PROVIDER.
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

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * <p>Metoda přenosu pole</p>
 */
@AllArgsConstructor
@Getter
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum TransferType implements LabeledIdentified<Integer> {

    /**
     * <p>Nepřenášet</p>
     */
    NO_TRANSFER(0, Texts.ofMessageCoded("record.detail.transferType.NoTransfer")),
    /**
     * <p>Přepsat</p>
     */
    OVERWRITE(1, Texts.ofMessageCoded("record.detail.transferType.TransferByOverwriting")),
    /**
     * <p>Přidat</p>
     */
    ADD(2, Texts.ofMessageCoded("record.detail.transferType.TransferByAddingRepetiton")),
    /**
     * <p>Smazat, pokud naše prázdné</p>
     */
    DELETE_WHEN_EMPTY(3, Texts.ofMessageCoded("record.detail.transferType.DeleteEmpty")),
    /**
     * <p>Přenášet jen při NR</p>
     */
    REWRITE_WHEN_CREATING(4, Texts.ofMessageCoded("record.detail.transferType.TransferOnlyNR"));

    /**
     * Numeric id, 0 to 4 in declaration order, used as the lookup key in CODEBOOK.
     */
    @NonNull
    private final Integer id;
    /**
     * Localized label created from a message code.
     */
    @NonNull
    private final Text text;

    /**
     * <p>IDčka a popisy jednotlivých metod přenosu</p>
     */
    public static final Codebook<TransferType, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    /**
     * <p>Defaultní metodou přenosu je přepsání</p>
     */
    public static final Provider<@NonNull TransferType> DEFAULT_PROVIDER = DefaultProvider.byId(CODEBOOK, OVERWRITE.getId());

}
