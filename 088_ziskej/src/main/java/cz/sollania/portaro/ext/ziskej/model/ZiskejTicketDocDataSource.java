/*
 * Marks whether a ticket's document data is automatic or manual; in JSON the values appear as
 * lowercase auto and manual.
 */
package cz.sollania.portaro.ext.ziskej.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ZiskejTicketDocDataSource {

    @JsonProperty("auto")
    AUTO,

    @JsonProperty("manual")
    MANUAL

}
