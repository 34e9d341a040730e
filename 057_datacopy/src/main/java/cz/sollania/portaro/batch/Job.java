package cz.sollania.portaro.batch;

import lombok.NonNull;

/**
 * A job started by a request (e.g. the data copy started from the api).
 */
public interface Job<REQ> {

    void doJob(@NonNull REQ request);

}
