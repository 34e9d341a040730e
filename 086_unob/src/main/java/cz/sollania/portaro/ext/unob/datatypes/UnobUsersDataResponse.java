/*
 * Wraps the list of user entries that the JSON response carries under its result key.
 */
package cz.sollania.portaro.ext.unob.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.NonNull;

public record UnobUsersDataResponse(
        @JsonProperty("result") @NonNull List<UnobUser> unobUsers
) {}
