package cz.sollania.portaro.user.matcher;

import cz.sollania.portaro.matcher.AbstractMatcher;
import cz.sollania.portaro.user.User;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

/**
 * Matches when the accessing user has a reader account of one of the given reader categories
 * (by id).
 */
public class ReaderCategoryMatcher extends AbstractMatcher<Access<?>> {

    @NonNull @Getter private final List<String> readerCategoryIds;

    public ReaderCategoryMatcher(@NonNull List<String> readerCategoryIds) {
        super("Reader category one of " + readerCategoryIds);
        this.readerCategoryIds = readerCategoryIds;
    }

    @Override
    public boolean matches(Access<?> access) {
        return access.getUser() instanceof User user && user.getReaderAccounts().stream()
                .anyMatch(readerRole -> readerCategoryIds.contains(readerRole.getReaderCategory().getId()));
    }
}
