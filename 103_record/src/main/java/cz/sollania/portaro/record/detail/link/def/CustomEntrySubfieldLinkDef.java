package cz.sollania.portaro.record.detail.link.def;

import lombok.NonNull;

/**
 * Sealed so only the two entry link records can carry a linked-record entry subfield code.
 */
public sealed interface CustomEntrySubfieldLinkDef permits SimpleEntryCustomSubfieldLinkDef, SiblingRefholderToCustomEntrySubfieldLinkDef {

    /**
     * Subfield code specifying the custom entry field of the linked record.
     */
    @NonNull
    String linkedRecordCustomEntrySubfieldCode();

}
