/*
 * LinkDef whose single string component's accessor also fulfils the method
 * CustomEntrySubfieldLinkDef requires.
 */
package cz.sollania.portaro.record.detail.link.def;

import lombok.NonNull;

public record SiblingRefholderToCustomEntrySubfieldLinkDef(@NonNull String linkedRecordCustomEntrySubfieldCode) implements LinkDef, CustomEntrySubfieldLinkDef {

}
