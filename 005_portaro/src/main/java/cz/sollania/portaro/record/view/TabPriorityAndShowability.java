/*
 * Pairs a tab's priority with whether the tab may be shown.
 */
package cz.sollania.portaro.record.view;

import lombok.NonNull;

public record TabPriorityAndShowability(@NonNull Integer priority, boolean showable) {}
