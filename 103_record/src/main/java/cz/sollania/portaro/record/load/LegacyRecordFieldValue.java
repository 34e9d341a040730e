/*
 * The closed set of legacy field value kinds, allowing exhaustive type checks over the three
 * permitted records.
 */
package cz.sollania.portaro.record.load;

sealed public interface LegacyRecordFieldValue permits LegacyRecordFieldRecordValue, LegacyRecordFieldSimpleValue, LegacyRecordFieldSubfieldsValue {
}
