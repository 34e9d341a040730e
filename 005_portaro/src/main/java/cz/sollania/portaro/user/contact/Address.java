package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.object.Identified;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Postovni adresa (radek tabulky adresy); bez id jeste neulozena. Shodna podle ulice, obce, PSC a statu.
 */
@Getter
@Setter
@AllArgsConstructor
@EqualsAndHashCode
public class Address implements Identified<Integer> {

    @EqualsAndHashCode.Exclude
    @Nullable Integer id;
    @Nullable String street;
    @Nullable String city;
    @Nullable String postalCode;
    @Nullable Country country;

    /**
     * Adresa bez statu (ulice, PSC, obec).
     */
    public Text getTextWithoutState() {
        return Texts.ofNative(toString());
    }

    @Override
    public String toString() {
        return String.join(", ", java.util.stream.Stream.of(street, postalCode, city).filter(java.util.Objects::nonNull).toList());
    }
}
