/*
 * A field value made of an ordered list of subfields, whose values may be of any variant.
 */
package cz.sollania.portaro.record.load;

import java.util.List;

import lombok.NonNull;

public record LegacyRecordFieldSubfieldsValue(@NonNull List<LegacyRecordSubfield<? extends LegacyRecordFieldValue>> subfields) implements LegacyRecordFieldValue {
}
