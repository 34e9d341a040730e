/*
 * Exposes volume operations under /api/volumes: listing a record's volumes, returning one volume,
 * and creating, editing and deleting volumes from submitted requests. Create and edit turn their
 * request into a command for the creator or updater. Delete loads the volume by id and hands it to
 * the deleter. Each write answers with a plain finished response. Only deletion runs inside the
 * read-write transaction template, so its load and delete share one transaction.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.exemplar.volume.VolumeCreateCommand;
import cz.sollania.portaro.exemplar.volume.VolumeCreator;
import cz.sollania.portaro.exemplar.volume.VolumeEditationCommand;
import cz.sollania.portaro.exemplar.volume.VolumeLoader;
import cz.sollania.portaro.exemplar.volume.VolumeUpdater;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.view.web.ratelimit.RateLimited;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/volumes")
@ResponseBody
@AllArgsConstructor
public class VolumeApiController extends GenericApiController {

    /**
     * Appended to the class mapping, these give /api/volumes/create and /api/volumes/edit, the
     * submit paths declared on the creation and editation request records, so both must change
     * together.
     */
    public static final String CREATE_PATH = "/create";
    public static final String EDIT_PATH   = "/edit";

    @NonNull
    private final VolumeLoader       volumeLoader;
    
    @NonNull
    private final Deleter<Volume>    volumeDeleter;
    
    @NonNull
    private final VolumeCreator      volumeCreator;
    
    @NonNull
    private final TransactionTemplate readwriteTransactionTemplate;

    @NonNull
    private final VolumeUpdater      volumeUpdater;

    /**
     * Returns the volumes of the record bound from the document parameter, looked up by that
     * record's id. Calls are throttled under the named rate-limit key.
     */
    @GetMapping
    @RateLimited("VolumeApiController.query")
    public List<Volume> query(@RequestParam("document") cz.sollania.portaro.record.Record d){
        return volumeLoader.getByDocumentId(d.getId());
    }

    
    /**
     * The volume is bound from the path variable before the method runs, so the method only
     * returns it.
     */
    @GetMapping("{volume}")
    public Volume get(@PathVariable("volume") Volume volume){
        return volume;
    }
    
    
    @PostMapping(CREATE_PATH)
    public ActionResponse create(@RequestBody @ValidFormObject VolumeCreationRequest volumeRequest, @CurrentDepartment Department currentDepartment){

        // The request id is not passed on. The command gets the record id, the form values and the
        // literals null and false in their fixed positions. The current department goes to the
        // creator alongside the command.
        var volume = new VolumeCreateCommand(volumeRequest.document().getId(), volumeRequest.volumeNumber(), volumeRequest.issueQuantity(), volumeRequest.year(), volumeRequest.periodicity(), volumeRequest.periodicityMultiplier(), null, volumeRequest.description(), false);
        volumeCreator.create(volume, currentDepartment);

        return FinishedActionResponse.ok();
    }

    @PostMapping(EDIT_PATH)
    public ActionResponse edit(@RequestBody @ValidFormObject VolumeEditationRequest request){
        // Only the form values come from the request. The volume's id, existing date and delete
        // date are taken from the bound volume, and an absent delete date is passed as null.
        VolumeEditationCommand command = new VolumeEditationCommand(request.volume().getId(), request.document().getId(), request.volumeNumber(), request.issueQuantity(),
                request.year(), request.periodicity(), request.periodicityMultiplier(), request.volume().getDate(), request.description(),
                false, request.volume().getDeleteDate().orElse(null));
        volumeUpdater.update(command);
        return FinishedActionResponse.ok();
    }

    @PostMapping("/delete")
    public ActionResponse delete(@RequestBody @ValidFormObject VolumeDeletionRequest volumeRequest) {
        // A runtime exception thrown by the loader or deleter rolls the transaction back and
        // propagates, so the ok response is never built.
        readwriteTransactionTemplate.executeWithoutResult(status -> {
            var volume = volumeLoader.getById(volumeRequest.getId());
            volumeDeleter.delete(volume);
        });
        return FinishedActionResponse.ok();
    }

}
