package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.commons.object.Identified;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Adresa uzivatele (vazba uziv_adresy): zda je trvala, korespondencni a odkud pochazi.
 */
public record UserAddress(
        @Nullable Integer id,
        @NonNull Address address,
        boolean permanent,
        boolean mailing,
        @NonNull SourceOfData source
) implements Identified<Integer> {

    @Override
    public Integer getId() {
        return id;
    }
}
