package cz.sollania.portaro.auth.current;

import cz.sollania.portaro.commons.localization.Text;

import java.util.Set;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Uzivatel prihlaseni pro klienta.
 */
public record AuthableUserResponse(
        @NonNull Integer id,
        @NonNull Text text,
        boolean evided,
        @NonNull Set<String> role,
        @Nullable UUID rid
) {}
