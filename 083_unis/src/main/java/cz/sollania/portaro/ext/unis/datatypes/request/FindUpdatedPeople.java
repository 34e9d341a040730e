/*
 * Immutable XML request payload holding one required date, updatedMin, which the JsonFormat
 * pattern makes Jackson write as text in yyyy-MM-dd form; Lombok's @NonNull rejects a null date.
 */
package cz.sollania.portaro.ext.unis.datatypes.request;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.time.LocalDate;

import lombok.NonNull;
import lombok.Value;

@Value
public class FindUpdatedPeople {

    @JacksonXmlProperty(localName = "updatedMin")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    @NonNull
    LocalDate updatedMin;


}
