/*
 * Immutable HTTP reply with a non-null body and status, with factories for a 200 OK reply and a
 * 501 Not Implemented reply.
 */
package cz.sollania.portaro.oai.provider.handler;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

import org.springframework.http.HttpStatus;

@Value
@EqualsAndHashCode
public class HttpOaiResponse {

    @NonNull
    String body;

    @NonNull
    HttpStatus httpStatus;

    public static HttpOaiResponse success(String body) {
        return new HttpOaiResponse(body, HttpStatus.OK);
    }

    public static HttpOaiResponse notEnabled(String body) {
        return new HttpOaiResponse(body, HttpStatus.NOT_IMPLEMENTED);
    }

}
