/*
 * Holds one priority and showability pair for each of the five authority detail tabs, filled
 * positionally by createView.
 */
package cz.sollania.portaro.record.view;

import lombok.NonNull;

public record AuthorityTabsConfiguration(@NonNull TabPriorityAndShowability attachments,
                                         @NonNull TabPriorityAndShowability none,
                                         @NonNull TabPriorityAndShowability detail,
                                         @NonNull TabPriorityAndShowability marc,
                                         @NonNull TabPriorityAndShowability operations) {
}
