/*
 * Groups one display setting per document-detail tab, each a TabPriorityAndShowability, so the
 * whole tab set is configured as one value; Lombok's @NonNull makes the record constructor reject
 * null for any of the eleven tabs.
 */
package cz.sollania.portaro.record.view;

import lombok.NonNull;

public record DocumentTabsConfiguration(
        @NonNull TabPriorityAndShowability exemplars,
        @NonNull TabPriorityAndShowability articles,
        @NonNull TabPriorityAndShowability parts,
        @NonNull TabPriorityAndShowability citation,
        @NonNull TabPriorityAndShowability none,
        @NonNull TabPriorityAndShowability toc,
        @NonNull TabPriorityAndShowability detail,
        @NonNull TabPriorityAndShowability marc,
        @NonNull TabPriorityAndShowability loans,
        @NonNull TabPriorityAndShowability operations,
        @NonNull TabPriorityAndShowability revisions
) {}
