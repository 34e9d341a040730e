/*
 * Holds the authority metadata that the cover service returns as JSON. It maps the medium cover
 * and backlink fields onto the shared Metadata accessors, ignores unknown JSON fields, and either
 * value may be null.
 */
package cz.sollania.portaro.ext.obalkyknih.metadata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public record AuthorityMetadata (
    @Nullable
    @JsonProperty(value = "cover_medium_url") String coverUrl,
    @Nullable
    @JsonProperty(value = "backlink_url") String backlinkUrl
) implements Metadata {

    @Override
    @Nullable
    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    @Nullable
    public String getBacklinkUrl() {
        return backlinkUrl;
    }
}
