/*
 * Jackson XML model for an appserver record whose subfields are already in the strict form, each
 * with a value. Unlike the lenient model, it declares no ignoreUnknown, and it keeps indicators
 * and subfields exactly as given.
 */
package cz.sollania.portaro.marcxml.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Zaznam MARC XML s atributy appserveru u podpoli; vsechna podpole maji hodnotu, neznama pole se nepripousti.
 */
@JacksonXmlRootElement(localName = "record")
public record StrictVerbisRecordMarcDto(

        @Nullable String leader,

        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "controlfield")
        @Nullable List<ControlfieldMarcDto> controlfields,

        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "datafield")
        @Nullable List<Datafield> datafields

) implements RecordMarcDto {

    /**
     * Only the record-level lists are defaulted to empty; Datafield has no such defaulting, so its
     * indicators and subfields must be present.
     */
    public StrictVerbisRecordMarcDto {
        controlfields = controlfields == null ? List.of() : controlfields;
        datafields = datafields == null ? List.of() : datafields;
    }

    /**
     * Indicators are required here rather than defaulted to a space as in the lenient Datafield,
     * and subfields are already the strict appserver type, so no conversion step is needed.
     */
    public record Datafield(

            @JacksonXmlProperty(isAttribute = true)
            @NonNull String tag,

            @JacksonXmlProperty(isAttribute = true)
            @NonNull String ind1,

            @JacksonXmlProperty(isAttribute = true)
            @NonNull String ind2,

            @JacksonXmlElementWrapper(useWrapping = false)
            @JacksonXmlProperty(localName = "subfield")
            @NonNull List<StrictVerbisSubfieldMarcDto> subfields

    ) implements DatafieldMarcDto {
    }
}
