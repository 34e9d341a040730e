/*
 * Lists which records a facet covers: documents, authorities or both, each with a numeric id and a
 * fixed Czech label. The id is stored in the "mnozina" column and resolved back through CODEBOOK.
 */
package cz.sollania.portaro.search.facet;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@Getter
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public enum FacetScope implements LabeledIdentified<Integer> {

    DOCUMENTS(0, Texts.ofNative("Dokumenty")),
    AUTHORITIES(1, Texts.ofNative("Autority")),
    DOCUMENTS_AND_AUTHORITIES(2, Texts.ofNative("Dokumenty i autority"));

    /**
     * Id lookup over all three constants. The loader reads mnozina with ResultSet.getInt, so a
     * NULL column arrives as 0 and resolves to DOCUMENTS.
     */
    public static final Codebook<FacetScope, Integer> CODEBOOK = new StaticCodebook<>(values());

    @NonNull Integer id;
    @NonNull Text text;

    @ConstructorProperties({"id", "text"})
    FacetScope(@NonNull final Integer id, @NonNull final Text text) {
        this.id = id;
        this.text = text;
    }

}
