/*
 * A historical place marker that is both a named, identified record and a map marker. Its full
 * type list is hidden from JSON and exposed instead as one provenience type and a list of
 * professional types, each filtered by its codebook.
 */
package cz.sollania.portaro.proveniencesmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.object.NamedLabeledIdentifiedRecord;
import cz.sollania.portaro.maps.Coordinates;
import cz.sollania.portaro.maps.MapMarker;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.With;

import org.springframework.lang.Nullable;

@With
public record HistoricalPlace(@NonNull UUID id, @NonNull String name, @NonNull UUID recordId, @NonNull Integer fromYear,
                              @Nullable Integer toYear, @JsonIgnore @NonNull List<PlaceType> allTypes, @NonNull Coordinates coordinates,
                              @Nullable String place, @Nullable String profession, @Nullable String sex) implements NamedLabeledIdentifiedRecord<UUID>, MapMarker {

    /**
     * Picks the first type found in the provenience codebook. If none is found, the default
     * provenience type is used, so the JSON "type" is never empty.
     */
    @JsonProperty("type")
    public PlaceType type() {
        return allTypes.stream()
                .filter(placeType -> ProvenienceType.CODEBOOK.findById(placeType.getId()).isPresent())
                .findFirst()
                .orElseGet(ProvenienceType.DEFAULT_PROVIDER);
    }

    /**
     * Keeps every type found in the professional codebook, in list order. The list is empty when
     * none match.
     */
    @JsonProperty("professionalType")
    public List<PlaceType> professionalType() {
        return allTypes.stream()
                .filter(placeType -> ProfessionalType.CODEBOOK.findById(placeType.getId()).isPresent())
                .toList();
    }

}
