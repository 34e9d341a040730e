/*
 * Jackson XML model for reading a record whose subfields may carry record, fond and origin
 * attributes. Compact constructors replace absent lists and indicators, so consumers get no null
 * collections. A Subfield becomes strict through toStrictVerbis, which is where a missing value
 * fails.
 */
package cz.sollania.portaro.marcxml.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Zaznam MARC XML s atributy appserveru, cteny shovivave: nezname elementy a atributy se preskoci, podpole nemusi mit
 * hodnotu a chybejici seznamy jsou prazdne.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName = "record")
public record LenientVerbisRecordMarcDto(

        @Nullable String leader,

        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "controlfield")
        @Nullable List<ControlfieldMarcDto> controlfields,

        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "datafield")
        @Nullable List<Datafield> datafields

) implements RecordMarcDto {

    /**
     * Jackson passes null for a creator property absent from the XML; defaulting here keeps
     * controlfields() and datafields() non-null, as RecordMarcDto declares them.
     */
    public LenientVerbisRecordMarcDto {
        controlfields = controlfields == null ? List.of() : controlfields;
        datafields = datafields == null ? List.of() : datafields;
    }

    /**
     * The annotation applies per class, so each nested record needs its own ignoreUnknown to be
     * read leniently.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public record Datafield(

            @JacksonXmlProperty(isAttribute = true)
            @NonNull String tag,

            @JacksonXmlProperty(isAttribute = true)
            @Nullable String ind1,

            @JacksonXmlProperty(isAttribute = true)
            @Nullable String ind2,

            @JacksonXmlElementWrapper(useWrapping = false)
            @JacksonXmlProperty(localName = "subfield")
            @Nullable List<Subfield> subfields

    ) implements DatafieldMarcDto {

        /**
         * A missing indicator becomes a single space, the MARC blank, so a datafield without ind1
         * reads as " "; a missing subfield list becomes empty.
         */
        public Datafield {
            ind1 = ind1 == null ? " " : ind1;
            ind2 = ind2 == null ? " " : ind2;
            subfields = subfields == null ? List.of() : subfields;
        }
    }

    /**
     * Besides the code and the text, a subfield may carry record_id, fond_id, origin_id and
     * origin_fond_id, each optional.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public record Subfield(

            @JacksonXmlProperty(isAttribute = true)
            @NonNull String code,

            @JacksonXmlText
            @Nullable String value,

            @JacksonXmlProperty(isAttribute = true, localName = "record_id")
            @Nullable UUID recordId,

            @JacksonXmlProperty(isAttribute = true, localName = "fond_id")
            @Nullable Integer fondId,

            @JacksonXmlProperty(isAttribute = true, localName = "origin_id")
            @Nullable UUID originId,

            @JacksonXmlProperty(isAttribute = true, localName = "origin_fond_id")
            @Nullable Integer originFondId

    ) implements VerbisSubfieldMarcDto {

        /**
         * Keeps all four link attributes but requires a text value; an empty subfield with code a
         * fails with NullPointerException "Subfield a has no value".
         */
        @Override
        public StrictVerbisSubfieldMarcDto toStrictVerbis() {
            return new StrictVerbisSubfieldMarcDto(code, Objects.requireNonNull(value, () -> "Subfield %s has no value".formatted(code)), recordId, fondId, originId, originFondId);
        }
    }
}
