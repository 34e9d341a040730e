/*
 * Authority whose field detail is fetched on first access through a batch loader keyed by record
 * UUID, rather than when the record is built.
 */
package cz.sollania.portaro.record.authority;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.record.LazyLoaded;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class RichAuthorityWithDetailLazyLoaded extends RichAuthorityImpl implements RichAuthority, LazyLoaded {

    @NonNull
    private final AllByIdsLoadable<IdentifiedFieldContainer, UUID> authorityDetailLoader;

    public RichAuthorityWithDetailLazyLoaded(@NonNull UUID id, @NonNull Integer kindedId, @NonNull Fond fond, @NonNull AllByIdsLoadable<IdentifiedFieldContainer, UUID> authorityDetailLoader) {
        super(id, kindedId, fond);
        this.authorityDetailLoader = authorityDetailLoader;
    }

    /**
     * Excluded from JSON, so serializing the record never triggers the fetch.
     */
    @JsonIgnore
    @Override
    public synchronized FieldContainer<Field<?,?>> getDetail() {
        // Synchronized so that concurrent first reads run the loader once. The result is stored
        // with setDetail, and later calls skip loading.
        if (! isLoaded()) {
            // Loads a one-element id list and takes the first container. An empty result throws
            // NoSuchElementException from orElseThrow.
            FieldContainer<Field<?,?>> detail = authorityDetailLoader
                    .getAllByIds(List.of(getId())).stream()
                    .findFirst().orElseThrow();
            setDetail(detail);
        }
        return super.getDetail();
    }

    @Override
    public boolean isLoaded() {
        // Reads the parent's field directly, because calling the overridden getDetail here would
        // itself trigger a load.
        return super.getDetail() != null;
    }

}
