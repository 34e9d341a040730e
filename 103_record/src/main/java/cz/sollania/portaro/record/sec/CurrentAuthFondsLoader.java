/*
 * Contract for loading the fonds available to an authentication within a department context.
 * Implementations supply only getAllByAuth, and the default methods narrow its result by fond kind
 * using Fond's static filters.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.NonNull;

public interface CurrentAuthFondsLoader {

    /**
     * Base list that every default method below filters. Implementations decide visibility, and
     * the defaults never add fonds.
     */
    List<Fond> getAllByAuth(@NonNull UserAuthentication auth, @NonNull Department ctx);

    /**
     * Each default calls getAllByAuth again. Asking for two kinds in a row therefore loads the
     * base list twice unless the implementation caches.
     */
    default List<Fond> getAllDocumentByAuth(@NonNull UserAuthentication auth, @NonNull Department ctx) {
        return Fond.filterDocumentFonds(this.getAllByAuth(auth, ctx));
    }

    default List<Fond> getAllAuthorityByAuth(@NonNull UserAuthentication auth, @NonNull Department ctx) {
        return Fond.filterAuthorityFonds(this.getAllByAuth(auth, ctx));
    }

    default List<Fond> getAllExemplarableByAuth(@NonNull UserAuthentication auth, @NonNull Department ctx) {
        return Fond.filterExemplarable(this.getAllByAuth(auth, ctx));
    }

    default List<Fond> getAllRecordableByAuth(@NonNull UserAuthentication auth, @NonNull Department ctx) {
        return Fond.filterRecordable(this.getAllByAuth(auth, ctx));
    }
}
