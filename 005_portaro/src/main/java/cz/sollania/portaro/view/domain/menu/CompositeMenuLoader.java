/*
 * Assembles the navigation menu for a user and department from persisted menu entities plus a
 * fixed set of built-in entries. getOn calls getPersistedItems, which sorts the entities parents
 * first and turns each into one or more items, because generator keys expand into per-fond links
 * or record creation hierarchies. It then attaches children to top-level parents and injects fixed
 * sub-items under persisted parents 14 and 10018, after which getMandatoryItems appends the
 * shopping, tenders, util and settings groups. Only the injected collaborators are shared between
 * calls; every item and map is created fresh per call. Security checks are not run here but handed
 * to SecuredMenuItem together with the security manager.
 */
package cz.sollania.portaro.view.domain.menu;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.record.RecordCreateParams;
import cz.sollania.portaro.intent.DefinedAction;
import cz.sollania.portaro.intent.GoToAction;
import cz.sollania.portaro.intent.MappedAction;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.export.RecordExportSecurityActions;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.security.SecurityManager;

import java.beans.ConstructorProperties;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.localization.Texts.ofMessageCoded;
import static cz.sollania.portaro.commons.localization.Texts.ofNative;
import static cz.sollania.portaro.exemplar.ExemplarSecurityActions.LOAN_CATEGORIES_SHOW;
import static cz.sollania.portaro.inventory.InventorySecurityActions.INVENTORIES_SHOW;
import static cz.sollania.portaro.loan.ill.IllLoanSecurityActions.PROVIDED_SEEKING_SEARCH;
import static cz.sollania.portaro.loan.ill.IllLoanSecurityActions.SEEKING_SEARCH;
import static cz.sollania.portaro.payment.PaymentSecurityActions.PAYMENTS_SHOW_ALL;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.PREFIX;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.ROOT_FOND;
import static cz.sollania.portaro.record.RecordSecurityActions.RECORD_CREATE_OF_FOND;
import static cz.sollania.portaro.record.RecordSecurityActions.RECORD_REQUEST_SEARCH;
import static cz.sollania.portaro.search.CoreSearchParams.KIND;
import static cz.sollania.portaro.search.CoreSearchParams.TYPE;
import static cz.sollania.portaro.user.discount.DiscountSecurityActions.DISCOUNT_APPROVAL_SHOW;
import static cz.sollania.portaro.user.sec.SecurityActions.ALL_SDI_REQUESTS_SHOW;
import static cz.sollania.portaro.user.sec.SecurityActions.DESIGN_EDIT;
import static cz.sollania.portaro.user.sec.SecurityActions.FACET_TYPE_EDIT_ANY;
import static cz.sollania.portaro.user.sec.SecurityActions.LOCALIZATION_EDIT;
import static cz.sollania.portaro.user.sec.SecurityActions.LOG_SHOW;
import static cz.sollania.portaro.user.sec.SecurityActions.PLACEMENTS_SHOW;
import static cz.sollania.portaro.user.sec.SecurityActions.SETTINGS_EDIT;
import static cz.sollania.portaro.user.sec.SecurityActions.TENDERS_USE;
import static cz.sollania.portaro.user.sec.SecurityActions.UTIL_SHOW;
import static cz.sollania.portaro.verbisbox.VerbisboxSecurityActions.BOX_STATIONS_SHOW;
import static java.lang.String.format;
import static java.util.Comparator.comparing;
import static java.util.Comparator.naturalOrder;
import static java.util.Comparator.nullsFirst;
import static org.springframework.util.Assert.notNull;

/**
 * Loader dynamicky nacteneho menu
 */
@Slf4j
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"securityManager", "currentAuthShowableFondsLoader",
        "currentAuthEditableFondsLoader", "defaultAuthorityIndexPrefixProvider",
        "fondToAuthorityIndexPrefixMapProvider", "menuItemEntityLoader"}))
public class CompositeMenuLoader implements AuthenticatedContextualProvider<Department, List<MenuItem>> {

    /** Generator seznamu fondu pro indexy autorit */
    public static final String AUTHORITY_INDEXES = "FOND_AUT";

    /** Generator vytvareni dokumentu */
    public static final String DOCUMENT_HOLDING_CREATION = "document-holding-creation";

    // Selects the same document creation hierarchy as DOCUMENT_HOLDING_CREATION, but its sub-items
    // carry the action type "record-holding-creation-no-record-presearch" instead of
    // "record-holding-creation"; the authority variant below differs from its counterpart in the
    // same way.
    public static final String DOCUMENT_HOLDING_CREATION_NO_RECORD_PRESEARCH =
            "document-holding-creation-no-record-presearch";

    /** Generator vytvareni autorit */
    public static final String AUTHORITY_HOLDING_CREATION = "authority-holding-creation";

    public static final String AUTHORITY_HOLDING_CREATION_NO_RECORD_PRESEARCH =
            "authority-holding-creation-no-record-presearch";

    /* Generator tabulek zaznamu */
    public static final String FOND_TABLES = "fond-tables";

    /**
     * Sada ID fondů, které budou zobrazovány v tabulkách záznamů.
     */
    public static final Set<Integer> ALLOWED_FOND_SET = Set.of(2, 7, 11, 15, 29);

    // Lombok's @NonNull on these final fields makes the generated constructor reject null for each
    // collaborator, and the @ConstructorProperties names above follow this field order, so
    // reordering fields means updating that list too.
    @NonNull
    private final SecurityManager securityManager;
    // Supplies the fonds the user may see; only the authority index and fond table generators read
    // from it.
    @NonNull
    private final CurrentAuthFondsLoader currentAuthShowableFondsLoader;
    // Supplies the fonds the user may edit; the four record creation generators use it, after
    // Fond.filterRecordable narrows the result.
    @NonNull
    private final CurrentAuthFondsLoader currentAuthEditableFondsLoader;
    // Fallback prefix for an authority fond that has no entry in the department's per-fond prefix
    // map.
    @NonNull
    private final ContextualProvider<Department, @NonNull String> defaultAuthorityIndexPrefixProvider;
    // Per-department map from fond id to authority index prefix, fetched again for each generated
    // authority index item.
    @NonNull
    private final ContextualProvider<Department, @NonNull Map<Integer, String>> fondToAuthorityIndexPrefixMapProvider;
    // Source of every persisted menu entity; getAll is read anew on each getOn call.
    @NonNull
    private final Codebook<MenuItemEntity, Integer> menuItemEntityLoader;

    // Builds a fresh list per call in which persisted items, with their injected sub-items, come
    // first, so built-in entries always follow them in the returned list.
    @Override
    public List<MenuItem> getOn(final UserAuthentication currentAuth, final Department ctx) {
        List<MenuItem> all = new ArrayList<>();
        all.addAll(getPersistedItems(currentAuth, ctx));
        all.addAll(getMandatoryItems());
        return all;
    }

    // Turns persisted entities into a tree whose roots come back in the LinkedHashMap's insertion
    // order. Only top-level items are keyed in the map, so an entity can only be attached under a
    // parent whose own parentId is null. An unknown generator or a missing parent throws, and then
    // no menu is produced at all.
    private Collection<? extends MenuItem> getPersistedItems(final UserAuthentication currentAuth, final Department ctx) {
        Map<Serializable, BasicMenuItem> map = new LinkedHashMap<>(); // top level items

        // Copied into a new list so that sorting never touches the collection returned by the
        // codebook.
        List<MenuItemEntity> dtos = new ArrayList<>(menuItemEntityLoader.getAll());
        // Null parent ids sort first, so every top-level entity is registered in the map before
        // any child looks up its parent; children are then grouped by parent id and ordered by
        // getOrder. Example: entities (id 3, parent null, order 2), (id 1, parent null, order 1)
        // and (id 8, parent 1, order 1) are processed as 1, 3, 8.
        dtos.sort(comparing(MenuItemEntity::getParentId, nullsFirst(naturalOrder()))
                .thenComparing(MenuItemEntity::getOrder));

        for (MenuItemEntity menuItemEntity : dtos) {
            Integer id = menuItemEntity.getId();
            // One entity may expand into several items (one per fond) or exactly one; the list
            // lets both cases share the attach step below.
            List<BasicMenuItem> items = new ArrayList<>();

            // A generator takes precedence: when it is set, the entity's permission and target are
            // not read here.
            if (menuItemEntity.getGenerator() != null) {
                switch (menuItemEntity.getGenerator()) {
                    // Yields one item per showable authority fond, each keyed by a nested String
                    // id such as "5_12", so a child entity cannot later find it by the entity id
                    // 5.
                    case AUTHORITY_INDEXES -> {
                        items.addAll(createAuthorityIndexMenuItems(menuItemEntity, id, currentAuth, ctx));
                    }
                    // Same nested-id keying as the authority indexes, limited to fonds whose id is
                    // in ALLOWED_FOND_SET.
                    case FOND_TABLES -> {
                        items.addAll(createTableMenuItems(menuItemEntity, id, currentAuth, ctx));
                    }
                    // Produces a single secured parent keyed by the entity id itself, with one
                    // creation sub-item per recordable editable document fond, so child entities
                    // can attach to it.
                    case DOCUMENT_HOLDING_CREATION -> {
                        List<Fond> editableFonds = Fond.filterRecordable(
                                currentAuthEditableFondsLoader.getAllDocumentByAuth(currentAuth, ctx));
                        items.add(createRecordCreationMenuItemHierarchy(id, menuItemEntity.getText(), editableFonds,
                                "record-holding-creation", "document", RecordSecurityActions.RECORD_CREATE_OF_DOCUMENT_FOND));
                    }
                    case DOCUMENT_HOLDING_CREATION_NO_RECORD_PRESEARCH -> {
                        List<Fond> editableFonds = Fond.filterRecordable(
                                currentAuthEditableFondsLoader.getAllDocumentByAuth(currentAuth, ctx));
                        items.add(createRecordCreationMenuItemHierarchy(id, menuItemEntity.getText(), editableFonds,
                                "record-holding-creation-no-record-presearch", "document",
                                RecordSecurityActions.RECORD_CREATE_OF_DOCUMENT_FOND));
                    }
                    // Authority counterpart of the document case: authority fonds are listed and
                    // RECORD_CREATE_OF_AUTHORITY_FOND guards the parent.
                    case AUTHORITY_HOLDING_CREATION -> {
                        List<Fond> editableFonds = Fond.filterRecordable(
                                currentAuthEditableFondsLoader.getAllAuthorityByAuth(currentAuth, ctx));
                        items.add(createRecordCreationMenuItemHierarchy(id, menuItemEntity.getText(), editableFonds,
                                "record-holding-creation", "authority", RecordSecurityActions.RECORD_CREATE_OF_AUTHORITY_FOND));
                    }
                    case AUTHORITY_HOLDING_CREATION_NO_RECORD_PRESEARCH -> {
                        List<Fond> editableFonds = Fond.filterRecordable(
                                currentAuthEditableFondsLoader.getAllAuthorityByAuth(currentAuth, ctx));
                        items.add(createRecordCreationMenuItemHierarchy(id, menuItemEntity.getText(), editableFonds,
                                "record-holding-creation-no-record-presearch", "authority",
                                RecordSecurityActions.RECORD_CREATE_OF_AUTHORITY_FOND));
                    }
                    // An unrecognised generator string aborts the whole menu build instead of
                    // skipping just that entity.
                    default -> {
                        throw new IllegalArgumentException(format("Unknown menu generator %s",
                                menuItemEntity.getGenerator()));
                    }
                }
            } else if (menuItemEntity.getPermission() != null) {
                // The permission string is wrapped with Action.withoutSubject and handed with the
                // security manager to the item; the text is resolved as a message code or native
                // text, and a null target gives a null action.
                items.add(new SecuredMenuItem(
                        id,
                        Texts.ofMessageCodedOrNative(menuItemEntity.getText()),
                        getAction(menuItemEntity.getTarget()),
                        menuItemEntity.isLoginRequired(),
                        menuItemEntity.isEnabled(),
                        Action.withoutSubject(menuItemEntity.getPermission()),
                        securityManager,
                        null
                ));
            } else {
                // Without a generator or permission, the item is built with no security action at
                // all.
                items.add(new BasicMenuItem(
                        id,
                        Texts.ofMessageCodedOrNative(menuItemEntity.getText()),
                        getAction(menuItemEntity.getTarget()),
                        menuItemEntity.isLoginRequired(),
                        menuItemEntity.isEnabled(),
                        false,
                        null
                ));
            }

            // Top-level items are kept under their own ids (each generated item under its nested id);
            // children are attached to the parent's item list instead.
            if (menuItemEntity.getParentId() == null) {
                // Put overwrites, so a duplicate top-level id replaces the earlier item while
                // keeping the earlier position in the LinkedHashMap.
                items.forEach(item -> map.put(item.getId(), item));
            } else {
                // The lookup uses the Integer parent id, so it matches only items keyed by an
                // Integer id, never the String nested ids of generated items.
                BasicMenuItem parent = map.get(menuItemEntity.getParentId());
                // Spring's Assert.notNull throws IllegalArgumentException with the lazily built
                // message when the parent is absent, as happens when the parent is itself a child
                // or a per-fond generator.
                notNull(parent, () -> "Menu item " + menuItemEntity.getParentId() + " does not exist");
                parent.addItems(items);
            }
        }

        // Must run after the loop, because the injected sub-items need their persisted parents 14
        // and 10018 to be in the map already.
        Map<Serializable, BasicMenuItem> mapWithAddedItems = addSubItemsToPersistentItems(map);

        return mapWithAddedItems.values();
    }

    @NonNull
    private List<BasicMenuItem> createAuthorityIndexMenuItems(
            MenuItemEntity menuItemEntity, Integer id, UserAuthentication currentAuth, Department ctx) {
        // Maps each authority fond the user can see to a link to the authority index filtered by
        // that fond, with the prefix passed as a hashbang parameter.
        return currentAuthShowableFondsLoader.getAllAuthorityByAuth(currentAuth, ctx).stream()
                .map(f -> {
                    // The prefix is the department map's entry for the fond id; getOrDefault still
                    // evaluates the default provider for every fond, even when the map has an
                    // entry, and the map provider itself is also called per fond.
                    String url = new UrlCreator()
                            .path("/lists", "authority-index")
                            .addParameter(ROOT_FOND.getName(), f.getId())
                            .addHashbangParameter(PREFIX.getName(), fondToAuthorityIndexPrefixMapProvider.getOn(ctx).getOrDefault(f.getId(), defaultAuthorityIndexPrefixProvider.getOn(ctx)))
                            .build();
                    // The text is the fond's own text, and the entity's isEnabled value is passed
                    // through to every generated item.
                    return BasicMenuItem.withPath(createNestedId(id, f), f.getText(),
                            url, false, menuItemEntity.isEnabled());
                })
                .toList();
    }

    @NonNull
    private List<BasicMenuItem> createTableMenuItems(MenuItemEntity menuItemEntity, Integer id, UserAuthentication currentAuth, Department ctx) {
        // Returns an empty list when none of the showable fonds is in ALLOWED_FOND_SET, and then
        // the generator entity contributes nothing to the menu.
        return currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx)
                .stream()
                .filter(f -> ALLOWED_FOND_SET.contains(f.getId()))
                .map(f -> {
                    String url = new UrlCreator().path("/#!/record-grid/fond/", f.getId(), "/view").build();
                    return BasicMenuItem.withPath(createNestedId(id, f), f.getText(),
                            url, false, menuItemEntity.isEnabled());
                })
                .toList();
    }

    @NonNull
    private SecuredMenuItem createRecordCreationMenuItemHierarchy(
            Integer id, String topitemMessageCodeOrNative, List<Fond> editableFonds,
            String subitemActionType, String subitemRecordCreateParamsSubkind, Action<Void> topitemSecurityAction
    ) {
        // The parent has no action of its own and is guarded by topitemSecurityAction; its
        // children are attached in the order of editableFonds.
        SecuredMenuItem topLevelItem = new SecuredMenuItem(
                id,
                Texts.ofMessageCodedOrNative(topitemMessageCodeOrNative),
                null,
                false,
                true,
                topitemSecurityAction,
                securityManager,
                "add-document");
        // Each child opens record creation through a MappedAction whose RecordCreateParams carries
        // the subkind and the fond twice. Its security lambda resolves RECORD_CREATE_OF_FOND with
        // that fond as subject only when invoked, using the auth and context supplied at that
        // time. An empty fond list leaves the parent with no children.
        editableFonds.stream()
                .map(f -> new SecuredMenuItem(
                        createNestedId(id, f),
                        f.getText(),
                        new MappedAction(subitemActionType, new RecordCreateParams(
                                subitemRecordCreateParamsSubkind,
                                f,
                                f,
                                null)),
                        false,
                        true,
                        (currentAuth, ctx)
                                -> securityManager.resolve(RECORD_CREATE_OF_FOND, currentAuth, ctx, f),
                        false,
                        null))
                .forEach(topLevelItem::addItem);
        return topLevelItem;
    }

    @NonNull
    private static String createNestedId(Integer id, Fond f) {
        // Builds a String id per entity and fond; entity 40 with fond 3 gives "40_3", and because
        // it is a String it never equals the Integer ids used for parent lookups.
        return id + "_" + f.getId();
    }

    // Built anew on each call, independent of the codebook, with fixed literal ids; children are
    // added in call order, which does not follow id order (12005 is added before 12004, 10020
    // before 10019).
    private List<MenuItem> getMandatoryItems() {
        List<MenuItem> items = new ArrayList<>();

        // shopping
        items.add(SecuredMenuItem.enabledWithPath(
                13001,
                Texts.ofMessageCoded("commons.Shopping"),
                "/#!/acquisition",
                RECORD_REQUEST_SEARCH,
                securityManager
        ));

        // tenders
        items.add(SecuredMenuItem.enabledWithPath(
                11001,
                Texts.ofNative("Veřejné zakázky"),
                "/#!/tenders",
                TENDERS_USE,
                securityManager
        ));

        // util
        BasicMenuItem util = new SecuredMenuItem(
                12001,
                Texts.ofNative("Util"),
                null,
                false,
                true,
                UTIL_SHOW,
                securityManager,
                "tools"
        );
        // The util parent and most of its children share UTIL_SHOW, while the log link alone is
        // guarded by LOG_SHOW.
        util.addItem(SecuredMenuItem.enabledWithPath(
                12002,
                Texts.ofNative("Log"),
                "/actuator/logfile",
                LOG_SHOW,
                securityManager
        ));
        util.addItem(SecuredMenuItem.enabledWithPath(
                12003,
                Texts.ofNative("Util"),
                "/#!/util",
                UTIL_SHOW,
                securityManager
        ));
        util.addItem(SecuredMenuItem.enabledWithPath(
                12005,
                Texts.ofNative("Changelog"),
                "/#!/changelog",
                UTIL_SHOW,
                securityManager
        ));
        util.addItem(SecuredMenuItem.enabledWithPath(
                12004,
                Texts.ofNative("API Docs"),
                "/#!/apidocs",
                UTIL_SHOW,
                securityManager
        ));
        items.add(util);

        // settings
        BasicMenuItem settings = BasicMenuItem.enabledWithoutPath(
                10001,
                Texts.ofMessageCoded("commons.nastaveni"),
                "settings-sliders"
        );
        // The settings parent is a plain BasicMenuItem with no security action; each child carries
        // its own, several of them sharing SETTINGS_EDIT or PLACEMENTS_SHOW.
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10002,
                Texts.ofMessageCoded("commons.nastaveni"),
                "/#!/settings",
                SETTINGS_EDIT,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10003,
                Texts.ofMessageCoded("commons.mapyKnihoven"),
                "/#!/exemplar-placements",
                SETTINGS_EDIT,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10004,
                Texts.ofMessageCoded("commons.lokalizacniHlasky"),
                "/#!/localizations",
                LOCALIZATION_EDIT,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10005,
                Texts.ofMessageCoded("commons.CustomSoubory"),
                "/custom-files",
                DESIGN_EDIT,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10006,
                Texts.ofMessageCoded("util.EditaceRezu"),
                "/#!/facet-types",
                FACET_TYPE_EDIT_ANY,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10007,
                Texts.ofMessageCoded("commons.Fondy"),
                "/#!/fonds",
                SETTINGS_EDIT,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10010,
                Texts.ofMessageCoded("commons.Rentals"),
                "/#!/departments",
                PLACEMENTS_SHOW,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10011,
                Texts.ofMessageCoded("commons.Locations"),
                "/#!/locations",
                PLACEMENTS_SHOW,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10012,
                Texts.ofMessageCoded("commons.LoanCategories"),
                "/#!/loan-categories",
                LOAN_CATEGORIES_SHOW,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10013,
                Texts.ofMessageCoded("commons.ExemplaroveStatusy"),
                "/#!/exemplar-statuses",
                PLACEMENTS_SHOW,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10014,
                Texts.ofMessageCoded("commons.Soubory"),
                "/files",
                SETTINGS_EDIT,
                securityManager
        ));
        // This path is assembled by buildSearchPath from the search type and kind instead of being
        // a literal string.
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10017,
                Texts.ofMessageCoded("commons.Platby"),
                buildSearchPath("payment-search", "payment"),
                PAYMENTS_SHOW_ALL,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10020,
                Texts.ofMessageCoded("inventory.Inventories"),
                "/#!/inventories",
                INVENTORIES_SHOW,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10019,
                Texts.ofMessageCoded("record.SeznamVykonu"),
                buildSearchPath("record-operation-search", "record-operation"),
                RecordSecurityActions.RECORD_OPERATION_SEARCH,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10015,
                Texts.ofMessageCoded("sdi.SdiRequests"),
                "/#!/sdi-requests",
                ALL_SDI_REQUESTS_SHOW,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10016,
                Texts.ofNative("Filtry"),
                "/#!/filters",
                SETTINGS_EDIT,
                securityManager
        ));
        settings.addItem(SecuredMenuItem.enabledWithPath(
                10018,
                Texts.ofNative("Oai sety"),
                "/#!/record-exports",
                RecordExportSecurityActions.SHOW,
                securityManager
        ));
        // Added last, so settings follows shopping, tenders and util in the returned list.
        items.add(settings);

        return items;
    }

    // Combines the "search" path with the given search type and kind, under the parameter names
    // reported by TYPE and KIND; the payments entry passes "payment-search" and "payment".
    private String buildSearchPath(String searchType, String searchKind) {
        return new UrlCreator()
                .path("search")
                .addParameter(TYPE.getName(), searchType)
                .addParameter(KIND.getName(), searchKind)
                .build();
    }

    @Nullable
    private DefinedAction getAction(@Nullable String path) {
        return path == null
                ? null
                : new GoToAction(path);
    }

    // Mutates and returns the same map it receives. Parents 14 and 10018 must be top-level
    // persisted items, or addSubItem throws and the whole menu fails; the built-in settings child
    // with id 10018 is not in this map and is never used as the parent here.
    private Map<Serializable, BasicMenuItem> addSubItemsToPersistentItems(Map<Serializable, BasicMenuItem> persistentItemsMap) {
        Map<Serializable, BasicMenuItem> mapWithAddedItems = persistentItemsMap;

        // zaznamove kolekce
        addSubItem(mapWithAddedItems, 14, SecuredMenuItem.enabledWithPath(
                5000,
                ofMessageCoded("recordCollections.Collections"),
                "/#!/record-collections"
        ));

        // pujcky
        addSubItem(mapWithAddedItems, 10018, SecuredMenuItem.enabledWithPath(
                14000,
                ofMessageCoded("loan.ToBeProcessed"),
                "/#!/loans?loanState=UNSENT_RESERVATION&loanState=UNPROCESSED_ORDER",
                LoanSecurityActions.LOAN_SEARCH,
                securityManager
        ));
        // Sub-items under 10018 are appended in call order; unlike the collections entry built
        // with the three-argument enabledWithPath, each of these carries its own security action.
        addSubItem(mapWithAddedItems, 10018, SecuredMenuItem.enabledWithPath(
                14001,
                ofMessageCoded("loan.ToPick"),
                "/#!/loans?loanState=PROCESSED_ORDER&loanState=SENT_RESERVATION",
                LoanSecurityActions.LOAN_SEARCH,
                securityManager
        ));
        addSubItem(mapWithAddedItems, 10018, SecuredMenuItem.enabledWithPath(
                14002,
                ofMessageCoded("loan.Lent"),
                "/#!/loans?loanState=LENT",
                LoanSecurityActions.LOAN_SEARCH,
                securityManager
        ));
        addSubItem(mapWithAddedItems, 10018, SecuredMenuItem.enabledWithPath(
                14003,
                ofMessageCoded("loan.ReservationsInQueue"),
                "/#!/loans?loanState=ON_WAITING_LIST",
                LoanSecurityActions.LOAN_SEARCH,
                securityManager
        ));
        // This reminder link is a literal query string, not one assembled by buildSearchPath.
        addSubItem(mapWithAddedItems, 10018, SecuredMenuItem.enabledWithPath(
                14004,
                ofMessageCoded("loan.reminder.Reminders"),
                "/search?type=loan-reminder-search&kind=loan-reminder",
                LoanSecurityActions.LOAN_SEARCH,
                securityManager
        ));
        addSubItem(mapWithAddedItems, 10018, SecuredMenuItem.enabledWithPath(
                10021,
                ofNative("MVS objednávky"),
                "/#!/seeked-seekings",
                SEEKING_SEARCH,
                securityManager
        ));
        addSubItem(mapWithAddedItems, 10018, SecuredMenuItem.enabledWithPath(
                10022,
                ofNative("MVS požadavky"),
                "/#!/provided-seekings",
                PROVIDED_SEEKING_SEARCH,
                securityManager
        ));
        addSubItem(mapWithAddedItems, 10018, SecuredMenuItem.enabledWithPath(
                14100,
                ofNative("Verbisbox"),
                "/#!/verbisbox",
                BOX_STATIONS_SHOW,
                securityManager
        ));
        addSubItem(mapWithAddedItems, 10018, SecuredMenuItem.enabledWithPath(
                14200,
                ofNative("Schvalování žádostí o slevu"),
                "/#!/discount-approving",
                DISCOUNT_APPROVAL_SHOW,
                securityManager
        ));

        return mapWithAddedItems;
    }

    // Throws a plain RuntimeException when the parent is missing, unlike the Assert-based check in
    // getPersistedItems, which throws IllegalArgumentException.
    private void addSubItem(Map<Serializable, BasicMenuItem> itemsMap, Integer parentId, BasicMenuItem menuItem) {
        BasicMenuItem parent = itemsMap.get(parentId);
        if (parent == null) {
            throw new RuntimeException(String.format("Menu item %s does not exist", parentId));
        }
        parent.addItem(menuItem);
    }

}
