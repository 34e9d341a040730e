package cz.sollania.portaro.marcxml.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import cz.sollania.portaro.marcxml.MarcConstants;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Zaznam standardniho MARC XML (MARC21 slim), napr. pro export. Leader, kontrolni a datova pole
 * jsou v jmennem prostoru MARC21 slim jako zaznam.
 */
@JacksonXmlRootElement(localName = "record", namespace = MarcConstants.MARC21_SLIM_NAMESPACE)
public record StrictRecordMarcDto(

        @JacksonXmlProperty(namespace = MarcConstants.MARC21_SLIM_NAMESPACE)
        @Nullable String leader,

        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "controlfield", namespace = MarcConstants.MARC21_SLIM_NAMESPACE)
        @NonNull List<ControlfieldMarcDto> controlfields,

        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "datafield", namespace = MarcConstants.MARC21_SLIM_NAMESPACE)
        @NonNull List<StrictDatafieldMarcDto> datafields

) implements RecordMarcDto {

    /**
     * Kopie zaznamu jen s datovymi poli, ktera projdou filtrem (poradi zustava).
     */
    public StrictRecordMarcDto withFilteredDatafields(@NonNull Predicate<StrictDatafieldMarcDto> filter) {
        return new StrictRecordMarcDto(leader, controlfields, datafields.stream().filter(filter).toList());
    }

    /**
     * Kopie zaznamu s danymi datovymi poli pridanymi na konec.
     */
    public StrictRecordMarcDto withAddedDatafields(@NonNull List<StrictDatafieldMarcDto> addedDatafields) {
        return new StrictRecordMarcDto(leader, controlfields, Stream.concat(datafields.stream(), addedDatafields.stream()).toList());
    }
}
