/*
 * Lets a record expose the DatetimeRange used to match it against other data by time.
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.users;

import cz.sollania.portaro.commons.date.DatetimeRange;

import lombok.NonNull;

public interface TimeValidited {
    @NonNull DatetimeRange validityRange();
}
