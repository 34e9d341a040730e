/*
 * Names the four HTTP-style methods an action request can use; Jackson writes each one as its
 * lowercase name.
 */
package cz.sollania.portaro.commons.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ActionRequestMethod {
    @JsonProperty("get")
    GET,
    @JsonProperty("post")
    POST,
    @JsonProperty("put")
    PUT,
    @JsonProperty("delete")
    DELETE;
}
