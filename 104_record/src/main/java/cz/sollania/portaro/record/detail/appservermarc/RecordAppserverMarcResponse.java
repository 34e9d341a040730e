/*
 * Immutable holder of one MARC record as read from the application server: its id, optional fond
 * id, leader, control fields, data fields and optional table of contents, ready for conversion
 * into a record detail.
 */
package cz.sollania.portaro.record.detail.appservermarc;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

/**
 * Třída pro odmarshalované tělo odpovědi MARC XML GET.
 */
@Value
@AllArgsConstructor
public class RecordAppserverMarcResponse {
    @NonNull
    UUID id;
    @Nullable
    private Integer fondId;
    @NonNull
    LeaderAppserverMarcResponse leader;
    @NonNull
    List<ControlfieldAppserverMarcResponse> controlfields;
    @NonNull
    List<DatafieldAppserverMarcResponse> datafields;
    @Nullable
    TocAppserverMarcResponse toc;

    /**
     * Wraps the nullable fond id so callers must handle records that carry no fond.
     */
    public Optional<Integer> getFondId() {
        return Optional.ofNullable(fondId);
    }

    public Optional<TocAppserverMarcResponse> getToc() {
        return Optional.ofNullable(toc);
    }
}
