/*
 * Builds matchers over file access that combine a condition on access type with a condition on the
 * accessing user's role. Access types are read from a file, from its directory, or from the chain
 * of its parent directories loaded through the chain loader. The public composite methods AND a
 * file condition with negated login or role conditions. Each composite therefore matches when the
 * file has the restricted access type and the user lacks the named standing.
 */
package cz.sollania.portaro.file.matcher;

import cz.sollania.portaro.commons.convert.StringToIntegerListConverter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.file.AccessTypeAware;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.directory.DirectoryChainLoader;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.matcher.AbstractMatcher;
import cz.sollania.portaro.matcher.AdaptingMatcher;
import cz.sollania.portaro.matcher.AndMatcher;
import cz.sollania.portaro.matcher.DescriptedMatcher;
import cz.sollania.portaro.matcher.Matcher;
import cz.sollania.portaro.matcher.NegatingMatcher;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.matcher.Access;
import cz.sollania.portaro.user.matcher.AccessToItemAdaptingMatcher;
import cz.sollania.portaro.user.matcher.AdministratorAllowingMatcher;
import cz.sollania.portaro.user.matcher.LoggedUserMatcher;
import cz.sollania.portaro.user.role.editor.EditorAccount;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Matchers of file access by the access type of the file (of its directory) or of its parent
 * directories, combined with the role of the accessing user.
 */
@RequiredArgsConstructor
public class FileMatchers {

    @NonNull private final DirectoryChainLoader directoryChainLoader;
    @NonNull private final ByIdLoadable<FileAccessType, Integer> fileAccessTypeLoader;

    /**
     * Item (file, directory or other {@link AccessTypeAware}) with access type one of the given
     * ids (comma separated).
     */
    public AbstractMatcher<Object> accessTypeIs(Object sourceData, @NonNull String accessTypeIds) {
        // For example, "1,3" becomes [1, 3]; each id is resolved to an access type when the
        // matcher is built, not when it is matched.
        return accessTypeIs(new StringToIntegerListConverter(",").convert(accessTypeIds)).withSourceOf(sourceData);
    }

    /**
     * File whose directory or any of its parent directories matches the given directory matcher.
     */
    public AbstractMatcher<IdentifiedFile> thisOrParentDirectory(@NonNull Matcher<? super ParentableDirectory> directoryMatcher) {
        return new AbstractMatcher<>("Directory or parent directory of file: " + directoryMatcher) {
            @Override
            public boolean matches(IdentifiedFile file) {
                Directory directory = file.getDirectory();
                // A file without a directory never matches; otherwise each directory in the loaded
                // chain is tested until one matches.
                return directory != null && directoryChainLoader.getThisAndParentsChain(directory).stream().anyMatch(directoryMatcher::matches);
            }
        };
    }

    public DescriptedMatcher<Access<IdentifiedFile>> adminFileAccessTypeAndNotAdminLogged() {
        // Matches when the file is admin only and the accessing user is not a logged
        // administrator.
        return AndMatcher.of(onFile(accessTypeIs(List.of(FileAccessType.ADMIN_ONLY))), not(administratorLogged()));
    }

    public DescriptedMatcher<Access<IdentifiedFile>> editorFileAccessTypeAndNotEditorLogged() {
        // An administrator counts as well as an editor, so the matcher matches only when the user
        // is neither of them.
        return AndMatcher.of(onFile(accessTypeIs(List.of(FileAccessType.EDITOR_ONLY))), not(editorLogged()), not(administratorLogged()));
    }

    public DescriptedMatcher<Access<IdentifiedFile>> loggedReadonlyFileAccessTypeAndNotLogged() {
        // The file's access type comes from accessTypeOf, so a file without its own type is judged
        // by its directory.
        return AndMatcher.of(onFile(accessTypeIs(List.of(FileAccessType.LOGGED_READONLY))), not(userLogged()));
    }

    public DescriptedMatcher<Access<IdentifiedFile>> loggedReadonlyFileDirAccessTypeAndNotLogged() {
        // Unlike the method above, this one matches if any directory up the chain is
        // LOGGED_READONLY, not just the one that decides the file's own type.
        return AndMatcher.of(onFile(thisOrParentDirectory(accessTypeIs(List.of(FileAccessType.LOGGED_READONLY)))), not(userLogged()));
    }

    public DescriptedMatcher<Access<IdentifiedFile>> anyReadonlyFileAccessTypeAndNotAdminLogged() {
        // Matches both plain and logged read-only types whenever the user is not an administrator.
        return AndMatcher.of(onFile(accessTypeIs(List.of(FileAccessType.READONLY, FileAccessType.LOGGED_READONLY))), not(administratorLogged()));
    }

    public DescriptedMatcher<Access<IdentifiedFile>> anyReadonlyFileDirAccessTypeAndNotAdminLogged() {
        return AndMatcher.of(onFile(thisOrParentDirectory(accessTypeIs(List.of(FileAccessType.READONLY, FileAccessType.LOGGED_READONLY)))), not(administratorLogged()));
    }

    private AbstractMatcher<Object> accessTypeIs(@NonNull List<Integer> accessTypeIds) {
        // Items are compared with equals against the types loaded here, so the type objects used
        // on the items must be equal to these.
        List<FileAccessType> accessTypes = accessTypeIds.stream().map(fileAccessTypeLoader::getById).toList();
        return new AbstractMatcher<>("Access type one of " + accessTypes.stream().map(FileAccessType::getName).toList()) {
            @Override
            public boolean matches(Object item) {
                // An item whose access type cannot be found never matches.
                FileAccessType accessType = accessTypeOf(item);
                return accessType != null && accessTypes.contains(accessType);
            }
        };
    }

    /**
     * Access type of a directory or of an access-type-aware item; a file has its own access type,
     * else the access type of its directory.
     */
    private @Nullable FileAccessType accessTypeOf(Object item) {
        // The checks run in a fixed order, and the first one that applies decides the result.
        if (item instanceof AccessTypeAware accessTypeAware) {
            return accessTypeAware.getAccessType();
        }
        if (item instanceof ParentableDirectory directory) {
            return directory.getAccessType();
        }
        // The file's own access type takes precedence over that of its directory.
        if (item instanceof IdentifiedFile file && file.getAccessType() != null) {
            return file.getAccessType();
        }
        if (item instanceof IdentifiedFile file && file.getDirectory() != null) {
            // When the file has no type of its own, the first element of the chain loaded for its
            // directory decides.
            return directoryChainLoader.getThisAndParentsChain(file.getDirectory()).getFirst().getAccessType();
        }
        return null;
    }

    private static Matcher<Access<IdentifiedFile>> onFile(@NonNull Matcher<? super IdentifiedFile> fileMatcher) {
        // Wraps the file matcher so it can test an Access; toString gives a readable description
        // of the rule.
        return new AccessToItemAdaptingMatcher<IdentifiedFile>(fileMatcher::matches) {
            @Override
            public String toString() {
                return "File: " + fileMatcher;
            }
        };
    }

    private static Matcher<Access<IdentifiedFile>> not(@NonNull Matcher<Access<IdentifiedFile>> matcher) {
        return new NegatingMatcher<>(matcher);
    }

    private static Matcher<Access<IdentifiedFile>> userLogged() {
        return new AdaptingMatcher<Access<IdentifiedFile>, Access<?>>(access -> access, false, new LoggedUserMatcher());
    }

    private static Matcher<Access<IdentifiedFile>> administratorLogged() {
        return new AdaptingMatcher<Access<IdentifiedFile>, Access<?>>(access -> access, false, new AdministratorAllowingMatcher());
    }

    private static Matcher<Access<IdentifiedFile>> editorLogged() {
        return new AbstractMatcher<>("Logged editor") {
            @Override
            public boolean matches(Access<IdentifiedFile> access) {
                // A user that is not a User, or one without an active editor role, is not an
                // editor.
                return access.getUser() instanceof User user && user.roleStream(EditorAccount.class).anyMatch(EditorAccount::isActive);
            }
        };
    }
}
