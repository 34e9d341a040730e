/*
 * Resolves which libraries can provide a seeking that is already linked to a Ziskej ticket, and
 * turns each of them into a local Library. It fetches the ticket's manual DKs from Ziskej and
 * loads, in one search, the users whose sigla matches any DK sigla across the whole department
 * hierarchy of the context. It then maps every DK to a Library: the matching one is updated,
 * otherwise a new one is created through LibrarySyncHelper. The result has one entry per DK, in
 * the order Ziskej returned them.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.ext.ziskej.model.ZiskejDk;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.edit.LibrarySyncHelper;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SeekingZiskejAcceptableProvidersResolver implements ContextualFunction<Seeking, Department, List<Library>> {

    @NonNull private final ContextualZiskejClient<Department> contextualZiskejClient;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull private final HierarchyLoader<Department> contextHierarchyLoader;
    @NonNull private final LibrarySyncHelper librarySyncHelper;

    @Override
    public List<Library> getOn(Seeking seeking, Department ctx) {
        // Fails with a NullPointerException carrying this message before any Ziskej call when the
        // seeking has no ticket id, because the DKs can only be asked for per ticket.
        String ziskejTicketId = Objects.requireNonNull(seeking.getZiskejTicketId(),
                "Cannot load Ziskej acceptable providers when seeking is not synced with Ziskej (does not have ticketId)");

        List<ZiskejDk> ziskejDks = contextualZiskejClient.getTicketManualDks(ctx, ziskejTicketId);

        // All siglas go into a single search, so the database is queried once however many DKs the
        // ticket has.
        List<Library> dbLibraries = loadDatabasedLibraries(ctx,
                ListUtil.convert(ziskejDks, ZiskejDk::sigla));

        // Each DK yields exactly one Library, so the list's size and order follow the Ziskej
        // response.
        return ziskejDks.stream().map(ziskejDk -> upsertLibrary(ziskejDk, dbLibraries, ctx)).toList();
    }

    private List<Library> loadDatabasedLibraries(Department ctx, List<String> siglas) {
        // RangePaging.forAll loads every hit, and the department filter covers all departments in
        // the context's hierarchy, so a library recorded under any related department is found and
        // reused instead of created again.
        List<User> users = userSearchLoader.getContent(RangePaging.forAll(),
                StaticParamsModifier.of(
                        CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.ALL),
                        UserConstants.SearchParams.SIGLA, siglas
                ));
        // The found users are handled as Library instances from here on, since matching and
        // updating need getSigla and the Library type.
        return ListUtil.castItems(users, Library.class).toList();
    }

    private static Optional<Library> findExistingLibrary(ZiskejDk ziskejDk, List<Library> libraries) {
        // Matching is exact, case-sensitive String.equals on the sigla; users without a sigla are
        // skipped, and if several share a sigla the first in search order wins.
        return libraries.stream()
                .filter(user -> user.getSigla() != null && user.getSigla().equals(ziskejDk.sigla()))
                .findFirst();
    }

    /**
     * An existing library only has its name refreshed from the DK, while a new one is created from
     * both the DK's sigla and name.
     */
    private Library upsertLibrary(ZiskejDk ziskejDk, List<Library> dbLibraries, Department ctx) {
        Optional<Library> existingLibrary = findExistingLibrary(ziskejDk, dbLibraries);
        if (existingLibrary.isPresent()) {
            return librarySyncHelper.update(existingLibrary.get(), ziskejDk.name(), ctx);
        }

        return librarySyncHelper.create(ziskejDk.sigla(), ziskejDk.name(), ctx);
    }
}
