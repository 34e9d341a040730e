/*
 * Handles a PUT of a capture for an inventory. The permission check comes first, so the save only
 * happens if the check does not throw. After saving, the handler builds a localized confirmation
 * message that always includes the capture identifier. If the capture points to an exemplar, it
 * loads that exemplar and then its record so the message can also show the record's name.
 */
package cz.sollania.portaro.view.web.rest.inventory;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.inventory.Capture;
import cz.sollania.portaro.inventory.InventorySecurityActions;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.web.GenericApiController;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequiredArgsConstructor
@RequestMapping("/api/captures")
@ResponseBody
public class CaptureApiController extends GenericApiController{
    
    @NonNull
    private final Saver<Capture, Capture> captureSaver;
    
    @NonNull
    private final ByIdLoadable<Exemplar, Integer> exemplarLoader;
    
    @NonNull
    private final ByIdLoadable<? extends Record, UUID> nonDetailedDocumentLoader;

    /**
     * Both /api/captures and /api/captures/{id} reach this handler; the path id is never read, so
     * the request body alone defines what is saved.
     */
    @PutMapping(value = { "", "{id}" })
    public ActionResponse save(@RequestBody Capture capture, @CurrentDepartment Department ctx, UserAuthentication currentAuth){
        // The permission is checked against the current department and the capture's own
        // inventory, before anything is stored; a refusal throws, so no capture is saved.
        securityManager.throwIfCannot(InventorySecurityActions.INVENTORY_CAPTURE_CREATE, currentAuth, ctx, capture.getInventory());
        captureSaver.save(capture);
        
        final Text message;
        
        // Only the exemplar's id is taken from the capture. The full exemplar is then loaded to
        // get its record id, and that record supplies the name shown in the message.
        if (capture.getExemplar().isPresent()) {
            final var exemplar = exemplarLoader.getById(capture.getExemplar().get().getId());
            final var document = nonDetailedDocumentLoader.getById(exemplar.getRecordId());
            
            message = Texts.ofMessageCodedWithLocalizedArgs("inventory.LoadedExemplarXWithNameY",
                    Texts.ofNative(capture.getIdentifier()), 
                    Texts.ofNative(document.getName()));
        } else {
            // Without an exemplar there is no record to name, so the shorter message carries just
            // the capture identifier.
            message = Texts.ofMessageCodedWithLocalizedArgs("inventory.LoadedExemplarX", Texts.ofNative(capture.getIdentifier()));
        }
        
        return new FinishedActionResponse(message);
    }
}
