package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Way a document left the library.
 */
public enum LibrarySentTypeZiskejRequest
{
    /** "sent from library" */
    @JsonProperty("sent")
    SENT,

    /** "collected from library" */
    @JsonProperty("pick")
    PICK
}
