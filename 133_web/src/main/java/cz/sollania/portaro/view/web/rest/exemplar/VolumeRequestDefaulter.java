package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.util.ObjectUtil;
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
        // A volume number not yet filled in comes from the document's sequence and stays null when
        // that document has no sequence item, so the request is then sent without a number.
        SequenceItem volumeNumberSequenceItem = volumeNumberSequenceItemLoader.getByDocument(volumeRequest.document());
        String volumeNumber = volumeRequest.volumeNumber();
        if (volumeNumber == null && volumeNumberSequenceItem != null) {
            // The cast assumes the sequence item value is a String and throws ClassCastException
            // for any other value type.
            volumeNumber = (String) volumeNumberSequenceItem.getValue();
        }
        // Values the librarian filled in are kept; a missing year defaults to the current calendar
        // year in the JVM's default time zone, and a missing periodicity multiplier to 1.
        return volumeRequest
                .withVolumeNumber(volumeNumber)
                .withYear(ObjectUtil.firstNotNull(volumeRequest.year(), Integer.toString(Calendar.getInstance().get(Calendar.YEAR))))
                .withPeriodicityMultiplier(ObjectUtil.firstNotNull(volumeRequest.periodicityMultiplier(), 1))
                ;
    }

}
