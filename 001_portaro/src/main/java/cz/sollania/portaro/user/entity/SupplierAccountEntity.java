package cz.sollania.portaro.user.entity;

import jakarta.validation.constraints.Min;

import lombok.NonNull;

/**
 * Dodavatelske konto uzivatele (radek tabulky dodavatele).
 */
public record SupplierAccountEntity(
        @NonNull @Min(1) Integer userId
) {

}
