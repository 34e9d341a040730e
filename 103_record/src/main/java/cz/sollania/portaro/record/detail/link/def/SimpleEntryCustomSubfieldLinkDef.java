/*
 * Has the same shape as the sibling-refholder variant, so only the record type tells them apart.
 */
package cz.sollania.portaro.record.detail.link.def;

import lombok.NonNull;

public record SimpleEntryCustomSubfieldLinkDef(@NonNull String linkedRecordCustomEntrySubfieldCode) implements LinkDef, CustomEntrySubfieldLinkDef {

}
