package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.exemplar.ExemplarLoader;
import cz.sollania.portaro.exemplar.volume.Volume;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Guard decorator that refuses to delete a volume while any exemplar not discarded still points to it.
 */
@RequiredArgsConstructor
public class VolumeCheckingExemplarsDeleter implements Deleter<Volume> {

    @NonNull
    private final Deleter<Volume> deleterDelegate;

    @NonNull
    private final ExemplarLoader exemplarLoader;

    @Override
    public void delete(Volume volume) {
        // All departments are searched, so an exemplar in any department blocks deletion, unless
        // it is discarded, as the exception tells the user to do first. The delegate is reached
        // only when every exemplar of the volume is discarded.
        final var exemplars = exemplarLoader.getAllByVolume(volume, ExemplarLoader.ALL_DEPARTMENTS);
        if(exemplars.stream().anyMatch(exemplar -> !exemplar.isDiscarded())) throw new VolumeHasExemplarsException();

        deleterDelegate.delete(volume);
    }
}
