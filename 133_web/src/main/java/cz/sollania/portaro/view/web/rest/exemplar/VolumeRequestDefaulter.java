package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.volumenumber.VolumeNumberSequenceItemLoader;
import cz.sollania.portaro.sequence.SequenceItem;

import java.util.Calendar;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class VolumeRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<VolumeCreationRequest> {

    @NonNull
    private final VolumeNumberSequenceItemLoader volumeNumberSequenceItemLoader;

    @Override
    public VolumeCreationRequest modify(VolumeCreationRequest volumeRequest, Department ctx, UserAuthentication currentAuth) {
        // The volume number comes from the document's sequence and stays null when that document
        // has no sequence item, so the request is then sent without a number.
        SequenceItem volumeNumberSequenceItem = volumeNumberSequenceItemLoader.getByDocument(volumeRequest.document());
        String volumeNumber = null;
        if (volumeNumberSequenceItem != null) {
            // The cast assumes the sequence item value is a String and throws ClassCastException
            // for any other value type.
            volumeNumber = (String) volumeNumberSequenceItem.getValue();
        }
        // The year defaults to the current calendar year in the JVM's default time zone, and the
        // periodicity multiplier always defaults to 1.
        return volumeRequest
                .withVolumeNumber(volumeNumber)
                .withYear(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)))
                .withPeriodicityMultiplier(1)
                ;
    }

}
