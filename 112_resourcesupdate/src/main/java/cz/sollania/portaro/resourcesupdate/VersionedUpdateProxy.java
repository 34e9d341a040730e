package cz.sollania.portaro.resourcesupdate;

import lombok.NonNull;
import lombok.Value;

/**
 * One update step with the version that the series reaches once the step has run.
 */
@Value
public class VersionedUpdateProxy implements Runnable {

    int version;

    @NonNull
    Runnable update;

    @Override
    public void run() {
        update.run();
    }
}
