/*
 * Turns a UUID into a PlaceType by trying the ProvenienceType codebook first and then the
 * ProfessionalType one.
 */
package cz.sollania.portaro.proveniencesmap;

import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

public class PlaceTypeConverter implements Converter<UUID, PlaceType> {

    @Override
    @Nullable
    public PlaceType convert(@NonNull UUID type) {
        Optional<ProvenienceType> provenienceType = ProvenienceType.CODEBOOK.findById(type);
        if(provenienceType.isPresent()){
            return provenienceType.get();
        } else {
            // Returns null when neither codebook knows the UUID.
            return ProfessionalType.CODEBOOK.findById(type).orElse(null);
        }
    }
}
