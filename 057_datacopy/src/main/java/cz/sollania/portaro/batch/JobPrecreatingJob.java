package cz.sollania.portaro.batch;

import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * Creates the whole run from the request first (so a bad request fails before anything is done),
 * then runs it in the calling thread.
 */
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class JobPrecreatingJob<REQ> implements Job<REQ> {

    @NonNull Function<REQ, Runnable> jobFactory;

    @Override
    public void doJob(@NonNull REQ request) {
        Runnable job = jobFactory.apply(request);
        job.run();
    }

}
