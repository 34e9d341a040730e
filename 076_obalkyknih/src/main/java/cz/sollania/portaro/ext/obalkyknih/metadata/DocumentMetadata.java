/*
 * Carries the document metadata parsed from the cover service's JSON: an identifier, a citation
 * reference, cover and backlink links, table-of-contents and bibliography links and texts, and a
 * bare-record flag. Unknown JSON fields are dropped, and every field except the flag may be null.
 */
package cz.sollania.portaro.ext.obalkyknih.metadata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.annotation.Nullable;

import lombok.NonNull;

@JsonIgnoreProperties(ignoreUnknown = true)
public record DocumentMetadata(

    @Nullable
    @JsonProperty(value = "book_id") String bookId,

    @Nullable
    @JsonProperty(value = "csn_iso_690") String iso690Reference,

    @Nullable
    @JsonProperty(value = "cover_preview510_url") String coverUrl,

    @Nullable
    @JsonProperty(value = "backlink_url") String backlinkUrl,

    @Nullable
    @JsonProperty(value = "toc_pdf_url") String tocPdfUrl,
    @Nullable
    @JsonProperty(value = "toc_full_text") String tocFulltext,
    @Nullable
    @JsonProperty(value = "toc_thumbnail_url") String tocThumbnailUrl,

    @Nullable
    @JsonProperty(value = "bib_pdf_url") String bibPdfUrl,
    @Nullable
    @JsonProperty(value = "bib_full_text") String bibFulltext,

    @JsonProperty(value = "flag_bare_record")
    @NonNull Integer flagBareRecord) implements Metadata {

    /**
     * Any positive flag counts as a bare record, so 0 means indexed and 1 means not indexed; the
     * document loader treats a bare record as no data.
     */
    public boolean isNotIndexed() {
        return flagBareRecord > 0;
    }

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
