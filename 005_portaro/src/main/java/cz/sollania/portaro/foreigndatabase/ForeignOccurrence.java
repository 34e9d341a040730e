/*
 * Links a local record to an item in a foreign database; JSON hides the database object and raw
 * item id, exposing the database id, localized name and computed item URL instead.
 */
package cz.sollania.portaro.foreigndatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.IdentifiedRecord;

import java.util.Optional;

import lombok.NonNull;

//relace CENTRAL_PROPOJ
public record ForeignOccurrence(@NonNull Long id, @JsonIgnore @NonNull ForeignDatabase database, @JsonIgnore @NonNull String itemId) implements IdentifiedRecord<Long> {

    @JsonProperty
    public int databaseId() {
        return database.getId();
    }

    @JsonProperty
    public Text databaseName() {
        return database.getText();
    }

    @JsonProperty
    public String itemUrl() {
        return database.getItemUrl(itemId);
    }

    /**
     * Kept out of JSON; the availability service uses it to decide whether to query.
     */
    @JsonIgnore
    public Optional<String> verbisAvailabilityUrl() {
        return database.getVerbisAvailabilityUrl(itemId);
    }
}
