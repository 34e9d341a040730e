/*
 * Runs a full user deletion as an ordered chain of checks and delegate deleters over one user and
 * the shared database. The refusals come first, so a rejected request changes nothing; anything
 * thrown by the reader deleter likewise stops the chain before relations, personal data or the
 * username are touched. The final soft delete runs only for users holding some non-reader role, so
 * a pure reader gets no deletion event on the user row.
 */
package cz.sollania.portaro.user.deletion;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.UpdateQuery;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.deletion.exceptions.UserGroupHasMembersException;
import cz.sollania.portaro.user.relation.RelationType;
import cz.sollania.portaro.user.relation.UserRelation;
import cz.sollania.portaro.user.relation.UserRelationLoader;
import cz.sollania.portaro.user.relation.UserRelationsSaveCommand;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Deletes a user: built-in and service accounts (protected usernames) are refused, a group with
 * members only when the command ignores it. The reader account goes through the (checking) reader
 * deleter; then the user's relations and personal data are deleted, his username is released and
 * he is marked deleted.
 */
@RequiredArgsConstructor
public class UserDeleter implements Deleter<UserDeletionCommand> {

    public static final String TABLE = "uzivatele";
    public static final String ID_UZIV = "id_uziv";
    public static final String USERNAME = "username";

    @NonNull private final Deleter<ReaderDeletionCommand> readerDeleter;
    @NonNull private final UserRelationLoader userRelationLoader;
    @NonNull private final Saver<UserRelationsSaveCommand, ?> userRelationsSaver;
    @NonNull private final CacheCleaner userRelationsCacheCleaner;
    /**
     * Compared case-insensitively: with "admin" listed, a user named "Admin" is refused.
     */
    @NonNull private final List<String> protectedUsernames;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final Deleter<UserSoftDeletionCommand> userSoftDeleter;
    @NonNull private final Deleter<UserDataDeletionCommand> userDataDeleter;

    @Override
    public void delete(@NonNull UserDeletionCommand command) {
        User user = command.user();
        // A user with no username passes this check.
        if (user.getUsername() != null && protectedUsernames.stream().anyMatch(user.getUsername()::equalsIgnoreCase)) {
            throw new AccessDeniedException(Texts.ofArgumentedMessageCoded("user.deletion.UzivateleNelzeSmazat", user.getUsername()));
        }

        List<UserRelation> relations = userRelationLoader.getAllByUser(user);
        // A group with members is detected as any relation of type SOURCE_IS_MEMBER_OF_TARGET
        // whose target is this user, e.g. user 7 being a member of user 12 when user 12 is
        // deleted.
        boolean groupHasMembers = relations.stream()
                .anyMatch(relation -> relation.getRelationType() == RelationType.SOURCE_IS_MEMBER_OF_TARGET && Objects.equals(relation.getTarget().getId(), user.getId()));
        if (groupHasMembers && !command.ignoreGroupHasMembers()) {
            throw new UserGroupHasMembersException("User %s is a group with members".formatted(user.getId()));
        }

        boolean reader = user.roleStream(ReaderRole.class).findAny().isPresent();
        // Derived before any deletion because it decides the last step: roles [ReaderRole] give
        // true and skip the soft delete, roles [ReaderRole, another] give false; a user without
        // roles has reader false and onlyReader false.
        boolean onlyReader = reader && user.getUserRoles().stream().allMatch(ReaderRole.class::isInstance);
        if (reader) {
            readerDeleter.delete(new ReaderDeletionCommand(user, command.currentDepartment(), command.currentAuth(),
                    command.ignoreUserRegistrationDebt(), command.ignoreActiveUserLoans(),
                    command.ignoreUserIsRepresentativeOfGroup(), command.ignoreUserIsMemberOfGroup()));
        }

        // Reloaded after the reader step, so only the relations still present then are handed to
        // the saver, with an empty second list.
        List<UserRelation> remainingRelations = userRelationLoader.getAllByUser(user);
        if (!remainingRelations.isEmpty()) {
            userRelationsSaver.save(new UserRelationsSaveCommand(remainingRelations, List.of(), command.currentDepartment()));
        }
        // Cleared even when no relation was saved.
        userRelationsCacheCleaner.clearCache();

        userDataDeleter.delete(new UserDataDeletionCommand(user, command.currentDepartment(), command.currentAuth()));

        UpdateQuery uq = queryFactory.newUpdateQuery();
        uq.update(TABLE);
        // Runs for every deleted user, pure readers included, before the optional soft delete.
        uq.set().add(USERNAME, null);
        uq.where().eq(ID_UZIV, user.getId());
        jdbcTemplate.update(uq.getSql(), uq.getParamMap());

        if (!onlyReader) {
            userSoftDeleter.delete(new UserSoftDeletionCommand(user, command.currentDepartment(), command.currentAuth()));
        }
    }
}
