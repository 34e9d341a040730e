package cz.sollania.portaro.auth.view;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

/**
 * Login ways offered on the login page of a department. Each registered view has an order value;
 * views come in ascending order, and each view is resolved (or enabled) per department on every
 * call, so settings changes apply without a restart.
 */
public class AuthenticationSystemViewProvider implements ContextualProvider<Department, List<AuthenticationSystemView>> {

    private record Entry(@NonNull ContextualProvider<Department, ? extends AuthenticationSystemView> viewProvider, int order) {}

    private final List<Entry> entries = new ArrayList<>();

    public synchronized void add(@NonNull ContextualProvider<Department, ? extends AuthenticationSystemView> viewProvider, int order) {
        entries.add(new Entry(viewProvider, order));
        entries.sort(Comparator.comparingInt(Entry::order));
    }

    /**
     * Adds the view, offered only in departments where the enabled provider gives true.
     */
    public void ifAdd(@NonNull ContextualProvider<Department, Boolean> enabledProvider, @NonNull AuthenticationSystemView view, int order) {
        add(ctx -> Boolean.TRUE.equals(enabledProvider.getOn(ctx)) ? view : null, order);
    }

    @Override
    public synchronized List<AuthenticationSystemView> getOn(Department ctx) {
        return entries.stream()
                .map(entry -> (AuthenticationSystemView) entry.viewProvider().getOn(ctx))
                .filter(Objects::nonNull)
                .toList();
    }
}
