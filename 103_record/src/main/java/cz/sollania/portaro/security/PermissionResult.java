package cz.sollania.portaro.security;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import java.util.function.Supplier;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Vysledek overeni opravneni: povoleno, nebo zakazano s typem a duvodem (forbidding).
 * Typ zakazu rika, co by uzivateli pomohlo: prihlasit se (NOT_LOGGED), prihlasit se lepe
 * (AUTHENTICATED_INSUFFICIENTLY), aktivovat ucet (NOT_ACTIVE), jinak nic (FORBIDDEN).
 */
public record PermissionResult(
        boolean allowed,
        @Nullable Forbidding forbidding
) {

    private static final PermissionResult ALLOWED = new PermissionResult(true, null);

    /**
     * Pro zakazany vysledek vyhodi AccessDeniedException s duvodem zakazu.
     */
    public void throwIfCannot() throws AccessDeniedException {
        if (!allowed) {
            throw new AccessDeniedException(forbidding != null ? forbidding.reason() : Texts.ofNative("Action is not permitted"));
        }
    }

    public static PermissionResult allow() {
        return ALLOWED;
    }

    public static PermissionResult forbid() {
        return forbid(Texts.ofNative("Action is not permitted"));
    }

    public static PermissionResult forbid(@NonNull Text reason) {
        return ofType(ForbidReasonType.FORBIDDEN, reason);
    }

    public static PermissionResult forbidden(@NonNull Text reason) {
        return forbid(reason);
    }

    /**
     * Zakaz, ktery pro anonymniho uzivatele znamena "nejdriv se prihlas".
     */
    public static PermissionResult cannot(@NonNull UserAuthentication auth) {
        return cannot(auth, Texts.ofNative("Action is not permitted"));
    }

    public static PermissionResult cannot(@NonNull UserAuthentication auth, @NonNull Text reason) {
        return auth.isEvided() ? forbid(reason) : notLogged(reason);
    }

    public static PermissionResult notLogged(@NonNull Text reason) {
        return ofType(ForbidReasonType.NOT_LOGGED, reason);
    }

    public static PermissionResult ifCan(boolean can) {
        return can ? allow() : forbid();
    }

    public static PermissionResult ifCan(boolean can, @NonNull UserAuthentication auth) {
        return can ? allow() : cannot(auth);
    }

    public static PermissionResult ifCan(boolean can, @NonNull UserAuthentication auth, @NonNull Supplier<Text> reason) {
        return can ? allow() : cannot(auth, reason.get());
    }

    /**
     * Akce nema nad predmetem smysl (napr. neexemplarovy dokument).
     */
    public static PermissionResult pointless(@NonNull Text reason) {
        return forbid(reason);
    }

    /**
     * Funkce je vypnuta (nastavenim nebo licenci).
     */
    public static PermissionResult disabledFeature(@NonNull Text reason) {
        return forbid(reason);
    }

    public static PermissionResult disabled(@NonNull Text reason) {
        return forbid(reason);
    }

    /**
     * Predmet je ve stavu, ve kterem akci nelze provest.
     */
    public static PermissionResult disallowedState(@NonNull Text reason) {
        return forbid(reason);
    }

    /**
     * Uzivatel je prihlasen, ale ne dost duveryhodne (napr. chybi druhy faktor).
     */
    public static PermissionResult insufficient() {
        return ofType(ForbidReasonType.AUTHENTICATED_INSUFFICIENTLY, Texts.ofNative("Authentication is insufficient"));
    }

    /**
     * Ucet uzivatele neni aktivni.
     */
    public static PermissionResult notActive() {
        return ofType(ForbidReasonType.NOT_ACTIVE, Texts.ofNative("User is not active"));
    }

    public boolean forbidden() {
        return !allowed;
    }

    /**
     * Tento vysledek; je-li zakazany, se zadanym duvodem misto puvodniho.
     */
    public PermissionResult withReasonWhenForbid(@NonNull Text reason) {
        return allowed ? this : ofType(forbidding.type(), reason);
    }

    private static PermissionResult ofType(@NonNull ForbidReasonType type, @NonNull Text reason) {
        return new PermissionResult(false, new Forbidding(type, reason));
    }

    public enum ForbidReasonType {
        FORBIDDEN,
        NOT_LOGGED,
        AUTHENTICATED_INSUFFICIENTLY,
        NOT_ACTIVE
    }

    public record Forbidding(
            @NonNull ForbidReasonType type,
            @NonNull Text reason
    ) {}
}
