package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.form.validation.BeforeRequiredValidation;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.user.User;

import java.time.Instant;

import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * New SDI request from a search already made (its query is what the request will repeat); missing name, periodicity,
 * active and deletable are filled by {@link SdiRequestCreationRequestDefaulter}.
 */
@With
@BeforeRequiredValidation(bean = "sdiRequestCreationRequestDefaulter")
public record SdiRequestCreationRequest(
        @Nullable String name,
        @NonNull User user,
        @NonNull Search<MapBackedParams, ?, ?> search,
        @Nullable Periodicity periodicity,
        @Nullable Instant terminationDate,
        @Nullable Boolean active,
        @Nullable Boolean deletable
) {}
