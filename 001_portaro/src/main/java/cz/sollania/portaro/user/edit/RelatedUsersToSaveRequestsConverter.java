package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.edit.command.UserSaveCommand;
import cz.sollania.portaro.user.relation.UserRelationsHelper;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Save commands of the users related to a saved user: the families he is a member of and, for a
 * family, its members and representatives. Each related user is loaded anew and appears once; the
 * saved user himself is left out.
 */
@RequiredArgsConstructor
public class RelatedUsersToSaveRequestsConverter {

    @NonNull private final UserRelationsHelper userRelationsHelper;
    @NonNull private final UserLoader userLoader;

    public List<UserSaveCommand<User>> convert(@NonNull User savedUser, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        Stream<BasicUser> families = userRelationsHelper.getFamilies(savedUser).stream();
        Stream<BasicUser> members = userRelationsHelper.isFamily(savedUser) ? userRelationsHelper.getFamilyMembersAndRepresentatives(savedUser).stream() : Stream.empty();
        Map<Integer, BasicUser> relatedUsers = Stream.concat(families, members)
                .filter(related -> !Objects.equals(related.getId(), savedUser.getId()))
                .collect(Collectors.toMap(BasicUser::getId, Function.identity(), (first, second) -> first));
        return relatedUsers.values().stream()
                .map(userLoader::getUser)
                .map(related -> new UserSaveCommand<>(related, ctx, currentAuth))
                .toList();
    }
}
