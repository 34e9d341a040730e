package cz.sollania.portaro.security;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.Collection;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

/**
 * Rozhodne, zda prihlaseny uzivatel smi v oddeleni provest akci nad predmetem.
 */
@FunctionalInterface
public interface PermissionResolver<SUBJECT> {

    PermissionResult can(UserAuthentication auth, Department ctx, @Nullable SUBJECT subject);

    static <SUBJECT> PermissionResolver<SUBJECT> allowing() {
        return (auth, ctx, subject) -> PermissionResult.allow();
    }

    static <SUBJECT> PermissionResolver<SUBJECT> of(PermissionResolver<SUBJECT> resolver) {
        return resolver;
    }

    /**
     * Povoleno, povoli-li vsechny; jinak vysledek prvniho zakazujiciho (dalsi se uz neptaji).
     */
    @SafeVarargs
    static <SUBJECT> PermissionResolver<SUBJECT> and(PermissionResolver<? super SUBJECT>... resolvers) {
        return (auth, ctx, subject) -> {
            for (PermissionResolver<? super SUBJECT> resolver : resolvers) {
                PermissionResult result = resolver.can(auth, ctx, subject);
                if (!result.allowed()) {
                    return result;
                }
            }
            return PermissionResult.allow();
        };
    }

    /**
     * Povoleno, povoli-li kterykoli; jinak vysledek posledniho (nejkonkretnejsiho) zakazu.
     */
    @SafeVarargs
    static <SUBJECT> PermissionResolver<SUBJECT> or(PermissionResolver<? super SUBJECT>... resolvers) {
        return (auth, ctx, subject) -> {
            PermissionResult last = PermissionResult.forbid();
            for (PermissionResolver<? super SUBJECT> resolver : resolvers) {
                last = resolver.can(auth, ctx, subject);
                if (last.allowed()) {
                    return last;
                }
            }
            return last;
        };
    }

    /**
     * Povoleno, povoli-li resolver aspon jeden z predmetu; bez predmetu zakazano.
     */
    static <SUBJECT> PermissionResult orSubjects(PermissionResolver<? super SUBJECT> resolver, UserAuthentication auth, Department ctx, Collection<? extends SUBJECT> subjects) {
        PermissionResult last = PermissionResult.cannot(auth);
        for (SUBJECT subject : subjects) {
            last = resolver.can(auth, ctx, subject);
            if (last.allowed()) {
                return last;
            }
        }
        return last;
    }

    /**
     * Resolver nad predmetem odvozenym z puvodniho predmetu (napr. oddeleni exemplare vypujcky).
     */
    static <SUBJECT, TARGET> PermissionResolver<SUBJECT> adaptingSubject(Function<SUBJECT, TARGET> subjectAdapter, PermissionResolver<? super TARGET> resolver) {
        return (auth, ctx, subject) -> resolver.can(auth, ctx, subject == null ? null : subjectAdapter.apply(subject));
    }

    /**
     * Resolver, ktery predmet zahodi (pro akce bez predmetu pouzite u akci s predmetem).
     */
    static <SUBJECT> PermissionResolver<SUBJECT> withoutSubject(PermissionResolver<?> resolver) {
        return (auth, ctx, subject) -> resolver.can(auth, ctx, null);
    }
}
