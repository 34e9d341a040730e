/*
 * Names the three deleted-record policies a repository can declare. Jackson writes each as its
 * lowercase protocol word.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DeletedRecordResponse {
    @JsonProperty("no")
    NO,
    @JsonProperty("persistent")
    PERSISTENT,
    @JsonProperty("transient")
    TRANSIENT
}
