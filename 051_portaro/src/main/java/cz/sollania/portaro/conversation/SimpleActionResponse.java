package cz.sollania.portaro.conversation;

import lombok.NonNull;
import lombok.Value;

/**
 * Response of a given type without any other data; the client handles it by its type alone.
 */
@Value
public class SimpleActionResponse implements ActionResponse {

    @NonNull
    String responseType;

    boolean finished;
}
