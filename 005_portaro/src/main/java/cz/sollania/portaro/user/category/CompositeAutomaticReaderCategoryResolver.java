package cz.sollania.portaro.user.category;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import lombok.NonNull;

/**
 * Runs the resolvers in the order of their priority (lower first), each on the result of the one
 * before, until one finishes the chain. Resolvers added with a condition run only on departments
 * where the condition holds.
 */
public class CompositeAutomaticReaderCategoryResolver implements AutomaticReaderCategoryResolver {

    private record Entry(@NonNull Predicate<Department> condition, @NonNull AutomaticReaderCategoryResolver resolver, int priority) {}

    private final List<Entry> entries = new ArrayList<>();

    public CompositeAutomaticReaderCategoryResolver add(@NonNull AutomaticReaderCategoryResolver resolver, int priority) {
        return ifAdd(ctx -> true, resolver, priority);
    }

    public synchronized CompositeAutomaticReaderCategoryResolver ifAdd(@NonNull Predicate<Department> condition, @NonNull AutomaticReaderCategoryResolver resolver, int priority) {
        entries.add(new Entry(condition, resolver, priority));
        entries.sort(Comparator.comparingInt(Entry::priority));
        return this;
    }

    @Override
    public @NonNull ResolvedReaderCategory resolve(@NonNull ResolvedReaderCategory resolvedReaderCategory, @NonNull Department ctx, @NonNull Person person) {
        List<Entry> sortedEntries;
        synchronized (this) {
            sortedEntries = List.copyOf(entries);
        }
        ResolvedReaderCategory result = resolvedReaderCategory;
        for (Entry entry : sortedEntries) {
            if (result.finished()) {
                break;
            }
            if (entry.condition().test(ctx)) {
                result = entry.resolver().resolve(result, ctx, person);
            }
        }
        return result;
    }
}
