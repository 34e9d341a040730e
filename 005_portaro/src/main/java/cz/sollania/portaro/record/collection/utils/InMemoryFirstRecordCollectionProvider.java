/*
 * Each get call saves a creation event for the current authentication and department, then builds
 * a collection that refers to it and stores that collection. Repeated calls therefore create
 * further collections with new random ids.
 */
package cz.sollania.portaro.record.collection.utils;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.InMemoryRepository;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.record.collection.RecordCollectionCreator;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Creates the favourites collection of the current user in memory (of the session).
 */
@RequiredArgsConstructor
public class InMemoryFirstRecordCollectionProvider implements Provider<RecordCollection> {

    public static final String FAVOURITES_NAME = "Favourites";

    @NonNull private final InMemoryRepository<RecordCollection, UUID> repository;
    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final Provider<Department> currentDepartmentProvider;
    @NonNull private final Provider<RecordCollectionCategory> favouritesCategoryProvider;
    @NonNull private final Eventer eventer;

    @Override
    public RecordCollection get() {
        UserAuthentication currentAuth = authenticationHolder.getCurrentAuth();
        Department department = currentDepartmentProvider.get();
        // The event must exist before the collection, because the collection records the event's
        // id.
        Event creationEvent = eventer.save(RecordCollectionCreator.CREATION_EVENT_CODE, currentAuth, department, null);
        // The arguments are id, name, parent, category, department, owner, order, creation event
        // id and last update event id; no parent makes the collection a root, its order is 1, and
        // no update event is set yet.
        RecordCollection favourites = new RecordCollection(UUID.randomUUID(), FAVOURITES_NAME, null, favouritesCategoryProvider.get(), department, currentAuth.getActiveUser(), 1, creationEvent.getId(), null);
        // The collection returned is the one the repository's save gives back.
        return repository.save(favourites);
    }
}
