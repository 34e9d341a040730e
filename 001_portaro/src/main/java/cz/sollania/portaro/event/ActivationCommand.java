package cz.sollania.portaro.event;

import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.Value;

/**
 * Pozadavek na aktivaci objektu (oddeleni, uzivatele, ...) danym uzivatelem.
 */
@Value
public class ActivationCommand<E> {

    @NonNull BasicUser initiator;
    @NonNull E entity;
}
