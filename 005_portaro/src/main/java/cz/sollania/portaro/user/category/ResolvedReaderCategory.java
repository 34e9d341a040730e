package cz.sollania.portaro.user.category;

import cz.sollania.portaro.user.role.reader.ReaderCategory;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Reader category as resolved so far by a chain of {@link AutomaticReaderCategoryResolver}s.
 *
 * @param readerCategory category the reader should have (null when the reader has none yet and no resolver chose one)
 * @param changed        whether a resolver chose a category other than the reader's current one
 * @param finished       whether a resolver stopped the chain, so the following resolvers keep this result
 */
public record ResolvedReaderCategory(
        @Nullable ReaderCategory readerCategory,
        boolean changed,
        boolean finished
) {

    public static ResolvedReaderCategory current(@Nullable ReaderCategory currentReaderCategory) {
        return new ResolvedReaderCategory(currentReaderCategory, false, false);
    }

    public static ResolvedReaderCategory newReaderCategory(@NonNull ReaderCategory readerCategory) {
        return new ResolvedReaderCategory(readerCategory, true, false);
    }

    public ResolvedReaderCategory finish() {
        return new ResolvedReaderCategory(readerCategory, changed, true);
    }

    public boolean is(@Nullable ReaderCategory other) {
        return readerCategory != null && other != null && readerCategory.getId().equals(other.getId());
    }
}
