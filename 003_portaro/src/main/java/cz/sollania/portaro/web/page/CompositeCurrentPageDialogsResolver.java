package cz.sollania.portaro.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

/**
 * Asks every added dialog resolver, in ascending order, and gives the dialogs of all that answer.
 * Resolvers are added by the modules at start, so the list is replaced (not changed) on each add.
 */
public class CompositeCurrentPageDialogsResolver implements CurrentPageDialogsResolver {

    private record OrderedResolver(int order, @NonNull CurrentPageDialogResolver resolver) {}

    private volatile List<OrderedResolver> resolvers = List.of();

    /**
     * Resolvers with the same order keep the order they were added in.
     */
    public synchronized CompositeCurrentPageDialogsResolver add(int order, @NonNull CurrentPageDialogResolver resolver) {
        List<OrderedResolver> newResolvers = new ArrayList<>(resolvers);
        newResolvers.add(new OrderedResolver(order, resolver));
        newResolvers.sort(Comparator.comparingInt(OrderedResolver::order));
        resolvers = List.copyOf(newResolvers);
        return this;
    }

    @Override
    public List<ActionResponse> resolve(HttpServletRequest request, UserAuthentication currentAuth, Department currentDepartment) {
        return resolvers.stream()
                .map(orderedResolver -> orderedResolver.resolver().resolve(request, currentAuth, currentDepartment))
                .flatMap(Optional::stream)
                .toList();
    }
}
