package cz.sollania.portaro.commons.sync;

import cz.sollania.portaro.commons.object.repo.DataUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.NonNull;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

/**
 * Stav synchronizace jedné položky.
 * Typ INT je typ interní položky, EXT je typ externí položky
 * @param <INT>      použitý vnitřní typ entity
 * @param <EXT>      použitý externí typ entity
 */
public record SyncItem<INT, EXT>(@Nullable INT internalItem, @Nullable EXT externalItem) {

    /**
     * Interní položka existuje, externí existovat nemusí
     * @param internal existující interní položka
     * @param external případná externí položka
     */
    public static <INT, EXT> SyncItem<INT, EXT> ofOptionalExternal(@NonNull INT internal, @NonNull Optional<? extends EXT> external) {
        return new SyncItem<>(internal, external.orElse(null));
    }

    /**
     * Existuje interní i externí položka
     * @param internal existující interní položka
     * @param external existující externí položka
     */
    public static <INT, EXT> SyncItem<INT, EXT> ofBothExisting(@NonNull INT internal, @NonNull EXT external) {
        return new SyncItem<>(internal, external);
    }

    /**
     * Existuje interní položka, ale žádná externí - je tzn. "removing"
     * @param internal existující interní položka
     */
    public static <INT, EXT> SyncItem<INT, EXT> ofWithoutExternal(@NonNull INT internal) {
        return new SyncItem<>(internal, null);
    }

    /**
     * Existuje externí položka, ale žádná interní - je tzn. "adding".
     * @param external existující externí položka
     */
    public static <INT, EXT> SyncItem<INT, EXT> ofWithoutInternal(@NonNull EXT external) {
        return new SyncItem<>(null, external);
    }

    /**
     * Vrátí interní položku, existuje-li
     */
    public @NonNull Optional<INT> internal() {
        return Optional.ofNullable(this.internalItem);
    }

    /**
     * Vrátí externí položku, existuje-li
     */
    public @NonNull Optional<EXT> external() {
        return Optional.ofNullable(this.externalItem);
    }

    /**
     * Vrátí interní položku odebírané ("removing") položky.
     * @throws IllegalStateException pokud položka není "removing"
     */
    public @NonNull INT removingInternal() {
        // isRemoving already guarantees a non-null internal item, so requireNonNull here never
        // throws after the assert passes.
        Assert.state(isRemoving(), "Cannot get removing internal item on not 'removing' sync item");
        return Objects.requireNonNull(this.internalItem);
    }

    /**
     * Vrátí externí položku přidávané ("adding") položky.
     * @throws IllegalStateException pokud položka není "adding"
     */
    public @NonNull EXT addingExternal() {
        // isAdding guarantees a non-null external item, so the assert is the only check that can
        // fail.
        Assert.state(isAdding(), "Cannot get adding external item on not 'adding' sync item");
        return Objects.requireNonNull(this.externalItem);
    }

    /**
     * Vrátí interní položku.
     * Metodu lze volat jen tehdy, je-li vyplněna vnitřní i vnější strana.
     * @throws IllegalStateException pokud položka není "remaining"
     */
    public @NonNull INT remainingInternal() {
        Assert.state(isRemaining(), "Cannot get remaining internal item on not 'remaining' sync item");
        return Objects.requireNonNull(this.internalItem);
    }

    /**
     * Vrátí externí položku.
     * Metodu lze volat jen tehdy, je-li vyplněna vnitřní i vnější strana.
     * @throws IllegalStateException pokud položka není "remaining"
     */
    public @NonNull EXT remainingExternal() {
        Assert.state(isRemaining(), "Cannot get remaining external item on not 'remaining' sync item");
        return Objects.requireNonNull(this.externalItem);
    }

    /**
     * Existuje externí položka, ale vnitřní nikoli, tzn. přidávaná.
     */
    public boolean isAdding() {
        return this.internalItem == null && this.externalItem != null;
    }

    /**
     * Internal item exists but the external one does not, so the item is being removed.
     */
    public boolean isRemoving() {
        return this.internalItem != null && this.externalItem == null;
    }

    /**
     * Both sides exist, so the item stays; this is the only state in which the remaining accessors
     * work.
     */
    public boolean isRemaining() {
        return this.internalItem != null && this.externalItem != null;
    }

    /**
     * Indikuje, jakého typu (odebírání, přidávání, udržení) je tato položka
     */
    public SyncItemType mode() {
        // The three states exclude each other, so the check order does not change the result.
        if (this.isAdding()) {
            return SyncItemType.APPEARED;
        } else if (this.isRemaining()) {
            return SyncItemType.REMAINING;
        } else if (this.isRemoving()) {
            return SyncItemType.DISAPPEARED;
        }
        // Reached only when both sides are null, which the public factories never produce but the
        // record constructor allows.
        throw new IllegalStateException("This should not happen");
    }

    /**
     * Spáruje interní a externí položky v pořadí interních položek; externí položky bez protějšku jsou přidány na konec.
     * @param <INT>            obecný typ interních entit
     * @param <EXT>            obecný typ externích entit
     * @param internalItems    existující vnitřní data
     * @param externalItems    existující vzdálená data
     * @param matchPredicate   ohodnocuje, zda dvě položky jsou stejné
     */
    public static <INT, EXT> List<SyncItem<INT, EXT>> merge(
            @NonNull Collection<INT> internalItems,
            @NonNull Collection<EXT> externalItems,
            @NonNull BiPredicate<INT, EXT> matchPredicate) {
        // Example: internal [A, B], external [b, c] with A unmatched and B matching b gives [A
        // removing, B+b remaining, c adding].
        List<SyncItem<INT, EXT>> res = new ArrayList<>();
        for (INT internalItem : internalItems) {
            final List<EXT> externalItemList = externalItems.stream()
                    .filter(externalItem -> matchPredicate.test(internalItem, externalItem))
                    .toList();
            // Fails if more than one external item matches, so the predicate must pair items one
            // to one; an internal item with no match becomes "removing".
            final Optional<EXT> external = DataUtils.requireMaxOne(externalItemList, "External item",
                    "equal to internal item %s".formatted(internalItem));
            if (external.isPresent()) {
                res.add(SyncItem.ofBothExisting(internalItem, external.get()));
            } else {
                res.add(SyncItem.ofWithoutExternal(internalItem));
            }
        }
        // Each external item is tested against every internal item again, so this pass costs
        // internal count times external count predicate calls; unmatched externals go after all
        // internal-ordered entries.
        externalItems.stream()
                .filter(externalItem -> internalItems.stream()
                        .noneMatch(internalItem -> matchPredicate.test(internalItem, externalItem)))
                .forEach(externalItem -> res.add(SyncItem.ofWithoutInternal(externalItem)));
        return res;
    }

    /**
     * Spáruje interní a externí položky v pořadí externích položek; interní položky bez protějšku jsou přidány na konec.
     */
    public static <INT, EXT> List<SyncItem<INT, EXT>> mergePreservingExternalOrder(
            @NonNull Collection<INT> internalItems,
            @NonNull Collection<EXT> externalItems,
            @NonNull BiPredicate<INT, EXT> matchPredicate) {
        List<SyncItem<INT, EXT>> res = new ArrayList<>();
        for (EXT externalItem : externalItems) {
            final List<INT> internalItemList = internalItems.stream()
                    .filter(internalItem -> matchPredicate.test(internalItem, externalItem))
                    .toList();
            // Fails if more than one internal item matches one external item; the message text
            // refers to the external item here.
            final Optional<INT> internal = DataUtils.requireMaxOne(internalItemList, "Internal item",
                    "equal to internal item %s".formatted(externalItem));
            if (internal.isPresent()) {
                res.add(SyncItem.ofBothExisting(internal.get(), externalItem));
            } else {
                res.add(SyncItem.ofWithoutInternal(externalItem));
            }
        }
        // Unmatched internal items are appended after all external-ordered entries as "removing".
        internalItems.stream()
                .filter(internalItem -> externalItems.stream()
                        .noneMatch(externalItem -> matchPredicate.test(internalItem, externalItem)))
                .forEach(internalItem -> res.add(SyncItem.ofWithoutExternal(internalItem)));
        return res;
    }

    /**
     * Stream s interními položkami všech odebíraných položek.
     */
    public static <INT, EXT> Stream<INT> streamRemovingInternals(@NonNull Collection<SyncItem<INT, EXT>> items) {
        // Filtering before mapping is required, because removingInternal throws on any other
        // state.
        return items.stream()
                .filter(SyncItem::isRemoving)
                .map(SyncItem::removingInternal);
    }

    /**
     * Stream s externími položkami všech přidávaných položek.
     */
    public static <INT, EXT> Stream<EXT> streamAddingExternals(@NonNull Collection<SyncItem<INT, EXT>> items) {
        // Filtering before mapping is required, because addingExternal throws on any other state.
        return items.stream()
                .filter(SyncItem::isAdding)
                .map(SyncItem::addingExternal);
    }

    /**
     * Stream s požadovaným výsledným stavem seznamu, tzn. se zachovanými a přidávanými položkami převedenými na interní typ.
     * @param remainingItemConverter fce, která převede zachovanou položku (interní i externí stranu) na interní položku
     * @param addingItemConverter fce, která převede přidávanou externí položku na interní položku
     */
    public static <INT, EXT> Stream<INT> streamDesiredListState(
            @NonNull Collection<SyncItem<INT, EXT>> items,
            BiFunction<INT, EXT, INT> remainingItemConverter,
            Function<EXT, INT> addingItemConverter) {
        // Removing items are dropped; the result keeps the order of the given items, with
        // remaining items converted from both sides and adding items from the external side only.
        return items.stream()
                .filter(syncItem -> syncItem.isRemaining() || syncItem.isAdding())
                .map(syncItem -> {
                    if (syncItem.isRemaining())
                        return remainingItemConverter.apply(syncItem.remainingInternal(), syncItem.remainingExternal());
                    else {
                        return addingItemConverter.apply(syncItem.addingExternal());
                    }
                });
    }

    /**
     * Stream s položkami, u kterých existuje interní i externí strana
     */
    public static <INT, EXT> Stream<SyncItem<INT, EXT>> streamIntactItems(@NonNull Collection<SyncItem<INT, EXT>> items) {
        return items.stream()
                .filter(SyncItem::isRemaining);
    }

    /**
     * Stream s interními položkami položek, u kterých existuje interní i externí strana
     */
    public static <INT, EXT> Stream<INT> streamIntactInternals(@NonNull Collection<SyncItem<INT, EXT>> items) {
        // Filtering before mapping is required, because remainingInternal throws on any other
        // state.
        return items.stream()
                .filter(SyncItem::isRemaining)
                .map(SyncItem::remainingInternal);
    }

    /**
     * Stream s externími položkami položek, u kterých existuje interní i externí strana
     */
    public static <INT, EXT> Stream<EXT> streamIntactExternals(@NonNull Collection<SyncItem<INT, EXT>> items) {
        // Filtering before mapping is required, because remainingExternal throws on any other
        // state.
        return items.stream()
                .filter(SyncItem::isRemaining)
                .map(SyncItem::remainingExternal);
    }

    /**
     * Raw nullable access with no state check, unlike the Optional accessor internal().
     */
    public @Nullable INT internalItem() {
        return this.internalItem;
    }

    /**
     * Raw nullable access with no state check, unlike the Optional accessor external().
     */
    public @Nullable EXT externalItem() {
        return this.externalItem;
    }

}
