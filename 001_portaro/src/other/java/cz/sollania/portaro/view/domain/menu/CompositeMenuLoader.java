/*
 * Builds the menu tree for a department by merging items loaded from stored menu entities with a
 * fixed set of built-in items. Stored entities are sorted so roots come before children, turned
 * into plain, secured or generated items, and hung under their root parents in an
 * insertion-ordered map; two built-in subitems are then attached under stored roots. Actions come
 * from getAction, which turns a generator name or a target path into a menu action. The built-in
 * items are created fresh on each call and placed after the stored ones.
 */
package cz.sollania.portaro.view.domain.menu;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.conversation.ActionRequestMethod;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.form.editor2.record.RecordCreateParams;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.export.RecordExportSecurityActions;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.verbisbox.VerbisboxSecurityActions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor
public class CompositeMenuLoader implements ContextualProvider<Department, List<MenuItem>> {

    /**
     * Handed to every secured item and also used by the Util item's own visibility check.
     */
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    /**
     * Supplies the authority fonds that the authority-fond generator expands into one item each.
     */
    @NonNull
    private final ContextualProvider<Department, List<Fond>> allowedAuthorityFondsDepartmentedProvider;
    /**
     * Maps fond id to authority index prefix; fonds missing from the map fall back to "A".
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Map<Integer, String>> fondToAuthorityIndexPrefixMapProvider;
    /**
     * Source of the stored menu entities, read again on each getOn call.
     */
    @NonNull
    private final Codebook<MenuItemEntity, Integer> menuItemEntityLoader;

    /**
     * Stored roots come first and built-in roots after them; the list and all items are rebuilt on
     * each call.
     */
    @Override
    public List<MenuItem> getOn(Department department) {
        List<MenuItem> all = new ArrayList<>();
        all.addAll(getPersistedItems(department));
        all.addAll(getMandatoryItems());
        return all;
    }

    private Collection<? extends MenuItem> getPersistedItems(Department department) {
        // Holds only root items keyed by entity id; its insertion order, which follows the sort,
        // becomes the menu order.
        Map<Integer, BasicMenuItem> map = new LinkedHashMap<>();
        // The copy lets the sort below work in place without touching the collection the codebook
        // returned.
        List<MenuItemEntity> dtos = new ArrayList<>(menuItemEntityLoader.getAll());
        // root items first, then the rest by parent and order
        dtos.sort(Comparator.comparing(MenuItemEntity::getParentId, Comparator.nullsFirst(Comparator.naturalOrder()))
                .thenComparing((MenuItemEntity::getOrder)));
        // Because the map holds only roots, a child's parentId must name a root entity; deeper
        // nesting in the stored data fails the assertion below.
        for (MenuItemEntity menuItemEntity : dtos) {
            Integer id = menuItemEntity.getId();
            List<BasicMenuItem> items = new ArrayList<>();
            // The authority-fond generator yields one item per allowed fond instead of a single
            // item, and the entity's permission, target and request fields are not read.
            if (Objects.equals(menuItemEntity.getGenerator(), RecordConstants.Datatype.AUTHORITY_FOND.getName())) {
                allowedAuthorityFondsDepartmentedProvider.getOn(department).stream()
                        .map(fond -> {
                            // Worked example: entity id 3 and fond id 5 with no prefix entry give
                            // item id "3_5" and path
                            // /lists/authority-index?fond=5&prefix=A&source=menu. The prefix map
                            // is fetched again for every fond.
                            String prefix = fondToAuthorityIndexPrefixMapProvider.getOn(department).getOrDefault(fond.getId(), "A");
                            return BasicMenuItem.withPath(id + "_" + fond.getId(), fond.getText(), String.format("/lists/authority-index?fond=%1$s&prefix=%2$s&source=menu", fond.getId(), prefix), false, menuItemEntity.isEnabled());
                        })
                        .forEach(items::add);
            } else {
                // Without a permission the item is a plain BasicMenuItem; with one it becomes a
                // SecuredMenuItem holding a subject-less security action built from the permission
                // name, plus the security manager.
                if (menuItemEntity.getPermission() == null) {
                    items.add(new BasicMenuItem(id, Texts.ofMessageCodedOrNative(menuItemEntity.getText()), getAction(menuItemEntity.getTarget(), menuItemEntity.getRequestMethod(), menuItemEntity.getRequestBody(), menuItemEntity.getGenerator()), menuItemEntity.isLoginRequired(), menuItemEntity.isEnabled()));
                } else {
                    items.add(new SecuredMenuItem(id, Texts.ofMessageCodedOrNative(menuItemEntity.getText()), getAction(menuItemEntity.getTarget(), menuItemEntity.getRequestMethod(), menuItemEntity.getRequestBody(), menuItemEntity.getGenerator()), menuItemEntity.isLoginRequired(), menuItemEntity.isEnabled(), cz.sollania.portaro.security.Action.withoutSubject(menuItemEntity.getPermission()), securityManager));
                }
            }
            if (menuItemEntity.getParentId() == null) {
                // Every item is put under the entity's id, so a single item becomes the root; when
                // the list holds several, each put replaces the previous one.
                items.forEach(item -> map.put(id, item));
            } else {
                // The parent is already in the map because sorting by parentId with nulls first
                // puts all roots before any child.
                BasicMenuItem parent = map.get(menuItemEntity.getParentId());
                // Assert.notNull throws IllegalArgumentException, so a child whose parent is
                // missing or is itself a child aborts the whole load.
                Assert.notNull(parent, String.format("Menu item %s does not exist", menuItemEntity.getParentId()));
                parent.addItems(items);
            }
        }
        // Attaches the built-in subitems to stored roots; the map is modified in place and
        // returned.
        Map<Integer, BasicMenuItem> mapWithAddedItems = addSubItemsToPersistentItems(map, department);
        return mapWithAddedItems.values();
    }

    /**
     * Built-in items with fixed numeric ids and paths, each guarded by a security action through
     * SecuredMenuItem.
     */
    private List<MenuItem> getMandatoryItems() {
        List<MenuItem> items = new ArrayList<>();
        items.add(SecuredMenuItem.enabledWithPath(13001, Texts.ofNative("Nákupy"), "/#!/acquisition", RecordSecurityActions.RECORD_REQUEST_SEARCH, securityManager));

        items.add(SecuredMenuItem.enabledWithPath(11001, Texts.ofNative("Veřejné zakázky"), "/tenders", SecurityActions.TENDERS_USE, securityManager));

        // Util has its own action, so the base isShowable would show it whenever enabled; the
        // override shows it only to users with UTIL_SHOW or when some subitem is showable.
        BasicMenuItem util = new BasicMenuItem(12001, Texts.ofNative("Util"), new GoToAction("/util"), BasicMenuItem.DEFAULT_REQUIRES_LOGIN, BasicMenuItem.DEFAULT_ENABLED) {
            @Override
            public boolean isShowable(Department department, UserAuthentication currentAuth) {
                return securityManager.can(SecurityActions.UTIL_SHOW, currentAuth, department) || getItems().stream().anyMatch(subitem -> subitem.isShowable(department, currentAuth));
            }
        };
        util.addItem(SecuredMenuItem.enabledWithPath(12002, Texts.ofNative("Log"), "/actuator/logfile", SecurityActions.LOG_SHOW, securityManager));
        util.addItem(SecuredMenuItem.enabledWithPath(12003, Texts.ofNative("Util"), "/util", SecurityActions.UTIL_SHOW, securityManager));
        util.addItem(SecuredMenuItem.enabledWithPath(12005, Texts.ofNative("Changelog"), "/#!/changelog", SecurityActions.UTIL_SHOW, securityManager));
        util.addItem(SecuredMenuItem.enabledWithPath(12004, Texts.ofNative("API Docs"), "/docs/api/index.html", SecurityActions.UTIL_SHOW, securityManager));
        items.add(util);

        // Settings has no action, so it is shown only when at least one of its secured subitems is
        // showable.
        BasicMenuItem settings = BasicMenuItem.enabledWithoutPath(10001, Texts.ofMessageCoded("commons.nastaveni"));
        settings.addItem(SecuredMenuItem.enabledWithPath(10002, Texts.ofMessageCoded("commons.nastaveni"), "/settings", SecurityActions.SETTINGS_EDIT, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10003, Texts.ofMessageCoded("commons.mapyKnihoven"), "/exemplar-placements", SecurityActions.SETTINGS_EDIT, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10004, Texts.ofMessageCoded("commons.lokalizacniHlasky"), "/#!/localizations", SecurityActions.LOCALIZATION_EDIT, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10005, Texts.ofMessageCoded("commons.CustomSoubory"), "/custom-files", SecurityActions.DESIGN_EDIT, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10006, Texts.ofMessageCoded("util.EditaceRezu"), "/#!/facet-types", SecurityActions.FACETS_EDIT, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10007, Texts.ofMessageCoded("commons.Fondy"), "/#!/fonds", SecurityActions.SETTINGS_EDIT, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10010, Texts.ofMessageCoded("commons.Rentals"), "/#!/departments", SecurityActions.PLACEMENTS_SHOW, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10011, Texts.ofMessageCoded("commons.Locations"), "/#!/locations", SecurityActions.PLACEMENTS_SHOW, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10012, Texts.ofMessageCoded("commons.LoanCategories"), "/#!/loan-categories", ExemplarSecurityActions.LOAN_CATEGORIES_SHOW, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10013, Texts.ofMessageCoded("commons.ExemplaroveStatusy"), "/#!/exemplar-statuses", SecurityActions.PLACEMENTS_SHOW, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10014, Texts.ofMessageCoded("commons.Soubory"), "/files", SecurityActions.SETTINGS_EDIT, securityManager));
        // Search-based entries get their path from buildSearchPath with a type and kind pair.
        settings.addItem(SecuredMenuItem.enabledWithPath(10017, Texts.ofMessageCoded("commons.Platby"), buildSearchPath("payment-search", "payment"), PaymentSecurityActions.PAYMENTS_SHOW, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10020, Texts.ofMessageCoded("inventory.Inventories"), buildSearchPath("inventory-search", "inventory"), SecurityActions.INVENTORIES_SHOW, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10019, Texts.ofMessageCoded( "record.SeznamVykonu"), buildSearchPath("record-operation-search", "record-operation"), RecordSecurityActions.RECORD_OPERATION_SEARCH, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10015, Texts.ofMessageCoded("sdi.SdiRequests"), "/#!/sdi-requests", SecurityActions.ALL_SDI_REQUESTS_SHOW, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10016, Texts.ofNative("Filtry"), "/#!/filters", SecurityActions.SETTINGS_EDIT, securityManager));
        settings.addItem(SecuredMenuItem.enabledWithPath(10016, Texts.ofNative("Oai sety"), "/#!/record-exports", RecordExportSecurityActions.SHOW, securityManager));

        items.add(settings);

        return items;
    }

    /**
     * Builds a relative "search" URL whose type and kind query parameters use the names defined by
     * CoreSearchParams.
     */
    private String buildSearchPath(String searchType, String searchKind) {
        return new UrlCreator()
                .path("search")
                .addParameter(CoreSearchParams.TYPE.getName(), searchType)
                .addParameter(CoreSearchParams.KIND.getName(), searchKind)
                .build();
    }

    /**
     * A generator name takes precedence over the path; with neither, the result is null and the
     * item relies on its subitems to be shown.
     */
    @Nullable
    private DefinedAction getAction(@Nullable String path, @Nullable String requestMethod, @Nullable String requestBody, @Nullable String generator) {
        if (generator != null) {
            // The holding-creation generators map to a MappedAction with a record kind, document
            // or authority, and the no-presearch variants keep that suffix in the action type.
            return switch (generator) {
                case "document-holding-creation" -> new MappedAction<>("record-holding-creation", new RecordCreateParams("document", null, null));
                case "document-holding-creation-no-record-presearch" -> new MappedAction<>("record-holding-creation-no-record-presearch", new RecordCreateParams("document", null, null));
                case "authority-holding-creation" -> new MappedAction<>("record-holding-creation", new RecordCreateParams("authority", null, null));
                case "authority-holding-creation-no-record-presearch" -> new MappedAction<>("record-holding-creation-no-record-presearch", new RecordCreateParams("authority", null, null));
                // All three fields must be present; the requireNonNull messages name the missing
                // field before the ActionRequestAction constructor would reject it.
                case "action-request" -> {
                    Objects.requireNonNull(path, "Path cannot be null when action-request menu generator");
                    Objects.requireNonNull(requestMethod, "Request method cannot be null when action-request menu generator");
                    Objects.requireNonNull(requestBody, "Request body cannot be null when action-request menu generator");
                    // The stored method is upper-cased so its case does not matter; a name
                    // matching no enum constant makes valueOf throw IllegalArgumentException.
                    yield new ActionRequestAction(path, ActionRequestMethod.valueOf(requestMethod.toUpperCase()), requestBody);
                }
                // Any other generator name aborts loading the whole menu.
                default -> throw new IllegalArgumentException(String.format("Unknown menu generator %s", generator));
            };
        }
        if (path != null) {
            return new GoToAction(path);
        }
        return null;
    }

    /**
     * Both subitems are required: a missing parent 14 or 10018 among the stored roots throws.
     */
    private Map<Integer, BasicMenuItem> addSubItemsToPersistentItems(Map<Integer, BasicMenuItem> persistentItemsMap, Department department) {
        // pevně nadefinované položky menu, které nejsou v seznamu uložených položek
        addSubItem(persistentItemsMap, 14, SecuredMenuItem.enabledWithPath(5000, Texts.ofMessageCodedOrNative("recordCollections.Collections"), "/#!/record-collections"), true);
        addSubItem(persistentItemsMap, 10018, SecuredMenuItem.enabledWithPath(14100, Texts.ofMessageCodedOrNative("Verbisbox"), "/#!/verbisbox", VerbisboxSecurityActions.BOX_STATIONS_SHOW, securityManager), true);
        return persistentItemsMap;
    }

    /**
     * Looks the parent up among roots only; when it is absent this either throws RuntimeException
     * or, with throwIfParentNotFound false, silently skips the item.
     */
    private void addSubItem(Map<Integer, BasicMenuItem> itemsMap, Integer parentId, BasicMenuItem menuItem, boolean throwIfParentNotFound) {
        BasicMenuItem parent = itemsMap.get(parentId);
        if (parent == null) {
            if (throwIfParentNotFound) {
                throw new RuntimeException(String.format("Menu item %s does not exist", parentId));
            } else {
                return;
            }
        }
        parent.addItem(menuItem);
    }

}
