package cz.sollania.portaro.file.matcher;

import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.Resource;
import cz.sollania.portaro.matcher.AbstractMatcher;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

/**
 * Matches a file of one of the given file categories (by id). A file without category or a
 * resource not stored in the database does not match.
 */
public class FileCategoryMatcher extends AbstractMatcher<Resource> {

    @NonNull @Getter private final List<Integer> fileCategoryIds;

    public FileCategoryMatcher(@NonNull List<Integer> fileCategoryIds) {
        super("File category one of " + fileCategoryIds);
        this.fileCategoryIds = fileCategoryIds;
    }

    @Override
    public boolean matches(Resource resource) {
        return resource instanceof IdentifiedFile file
                && file.getCategory() != null
                && fileCategoryIds.contains(file.getCategory().getId());
    }
}
