/*
 * Writes a Seeking through named-parameter JDBC in two stages: first one upsert of the mvs row
 * keyed by id_mvs, then a full replacement of its seeking_provision rows. Activated provisions go
 * in before pending ones, each list numbered from zero in its own order, and the loader reads them
 * back in that order. Null references and dates become SQL nulls through the id and ts helpers.
 * The same Seeking instance is returned, because nothing generated by the database is read back.
 */
package cz.sollania.portaro.loan.ill.persist;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.loan.ill.SeekingProvision;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Uloží MVS do řádku tabulky mvs (vloží, nebo přepíše) a její dodávky do seeking_provision
 * (staré dodávky MVS nahradí aktivovanými a čekajícími v jejich pořadí).
 */
@RequiredArgsConstructor
public class SpringDbSeekingSaver implements Saver<Seeking, Seeking> {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;

    @Override
    public @NonNull Seeking save(@NonNull Seeking seeking) {
        // One parameter map feeds both the values list and the on-conflict update, so every column
        // gets the same value whether the row is new or already there.
        Map<String, Object> p = new HashMap<>();
        p.put("id", seeking.getId());
        // The number is written as text and parsed back with Integer.valueOf when loaded, so any
        // value stored here must parse as an integer.
        p.put("number", String.valueOf(seeking.getNumber()));
        p.put("providersView", seeking.isProvidersView());
        // Users and departments are stored as their ids; a null reference becomes a null foreign
        // key instead of throwing.
        p.put("requester", id(seeking.getRequester()));
        p.put("seeker", id(seeking.getSeeker()));
        p.put("requestId", seeking.getRequestId());
        // The desired exemplar and its document must be present, because their values are read
        // without null checks.
        p.put("recordId", seeking.getDesiredExemplar().document().getId());
        p.put("volume", seeking.getDesiredExemplar().volume());
        p.put("page", seeking.getDesiredExemplar().page());
        p.put("article", seeking.getDesiredExemplar().article());
        p.put("photocopyable", seeking.isEventuallyPhotocopyable());
        p.put("reservable", seeking.isEventuallyReservable());
        p.put("onSiteLendable", seeking.isEventuallyOnSiteLendable());
        p.put("abroadDeliverable", seeking.isEventuallyAbroadDeliverable());
        p.put("note", seeking.getNote());
        p.put("seekerReferenceId", seeking.getSeekerReferenceId());
        // Instants are turned into java.sql.Timestamp, which the loader turns back into Instant.
        p.put("deadline", ts(seeking.getRequesterObtainDeadlineDate()));
        p.put("department", id(seeking.getDepartment()));
        p.put("createDate", ts(seeking.getCreateDate()));
        p.put("commenceDate", ts(seeking.getCommenceDate()));
        p.put("cancelled", seeking.getCancelled());
        p.put("ziskejTicketId", seeking.getZiskejTicketId());
        // The id of the active provision goes into provision_id; the loader hands it back to
        // IllSeekingProvisionList.of to choose the active one among the provision rows.
        p.put("activeProvision", seeking.getProvisionList().activeId());
        // On an id_mvs conflict every column except the key is overwritten from the excluded row,
        // so saving an edited Seeking replaces all its stored values, including ones that became
        // null.
        jdbcTemplate.update("""
                insert into mvs (id_mvs, cislo_mvs, providers_view, fk_uziv_cten, fk_uziv_knih, fk_zadanky, record_id, volume, page, article,
                    lze_fotokopie, lze_rezervace, lze_prezencni, lze_zahranicni, note, seeker_reference_id, requester_obtain_deadline_date,
                    department_id, create_date, commence_date, cancelled, ziskej_ticket_id, provision_id)
                values (:id, :number, :providersView, :requester, :seeker, :requestId, :recordId, :volume, :page, :article,
                    :photocopyable, :reservable, :onSiteLendable, :abroadDeliverable, :note, :seekerReferenceId, :deadline,
                    :department, :createDate, :commenceDate, :cancelled, :ziskejTicketId, :activeProvision)
                on conflict (id_mvs) do update set cislo_mvs = excluded.cislo_mvs, providers_view = excluded.providers_view,
                    fk_uziv_cten = excluded.fk_uziv_cten, fk_uziv_knih = excluded.fk_uziv_knih, fk_zadanky = excluded.fk_zadanky,
                    record_id = excluded.record_id, volume = excluded.volume, page = excluded.page, article = excluded.article,
                    lze_fotokopie = excluded.lze_fotokopie, lze_rezervace = excluded.lze_rezervace, lze_prezencni = excluded.lze_prezencni,
                    lze_zahranicni = excluded.lze_zahranicni, note = excluded.note, seeker_reference_id = excluded.seeker_reference_id,
                    requester_obtain_deadline_date = excluded.requester_obtain_deadline_date, department_id = excluded.department_id,
                    create_date = excluded.create_date, commence_date = excluded.commence_date, cancelled = excluded.cancelled,
                    ziskej_ticket_id = excluded.ziskej_ticket_id, provision_id = excluded.provision_id
                """, p);
        // Existing provisions are deleted before inserting, so a provision no longer in either
        // list disappears from the table, and a re-saved provision keeps its id without clashing
        // with its old row.
        jdbcTemplate.update("delete from seeking_provision where seeking_id = :id", Map.of("id", seeking.getId()));
        // Activated provisions are written with pending false and pending ones with pending true;
        // the loader uses this flag to sort rows back into the two lists.
        saveProvisions(seeking.getProvisionList().activatedProvisions(), false);
        saveProvisions(seeking.getProvisionList().pendingProvisions(), true);
        return seeking;
    }

    /**
     * Inserts one seeking_provision row per list entry; ord is the index within this list, so an
     * activated and a pending provision can both have ord 0, and the pending flag tells them
     * apart.
     */
    private void saveProvisions(@NonNull List<SeekingProvision> provisions, boolean pending) {
        for (int i = 0; i < provisions.size(); i++) {
            SeekingProvision provision = provisions.get(i);
            Map<String, Object> p = new HashMap<>();
            p.put("id", provision.id());
            p.put("seekingId", provision.seekingId());
            p.put("pending", pending);
            p.put("ord", i);
            p.put("provider", id(provision.provider()));
            p.put("department", id(provision.department()));
            // The delivery channel is stored by enum constant name and read back with valueOf, so
            // renaming a constant stops stored rows from loading.
            p.put("deliveryChannel", provision.deliveryChannel().name());
            p.put("subticket", provision.ziskejSubticketSyncId());
            p.put("providerReferenceId", provision.providerReferenceId());
            // A provision without a price stores null in both price and price_currency; with a
            // price, the amount and the currency id are stored separately.
            p.put("price", provision.price() == null ? null : provision.price().amount());
            p.put("currency", provision.price() == null ? null : provision.price().currency().getId());
            p.put("exemplarId", provision.exemplarId());
            p.put("loanId", provision.loanId());
            p.put("seekerActivateDate", ts(provision.seekerActivateDate()));
            p.put("providerAcceptDate", ts(provision.providerAcceptDate()));
            p.put("providerAcceptCondition", provision.providerAcceptCondition());
            p.put("seekerAcceptDate", ts(provision.seekerAcceptDate()));
            p.put("providerReserveDate", ts(provision.providerReserveDate()));
            p.put("providerSendDate", ts(provision.providerSendDate()));
            p.put("seekerReceiveDate", ts(provision.seekerReceiveDate()));
            p.put("seekerSendDate", ts(provision.seekerSendDate()));
            p.put("providerReceiveDate", ts(provision.providerReceiveDate()));
            p.put("seekerCancelDate", ts(provision.seekerCancelDate()));
            p.put("providerCancelDate", ts(provision.providerCancelDate()));
            jdbcTemplate.update("""
                    insert into seeking_provision (id, seeking_id, pending, ord, provider_id, department_id, delivery_channel, ziskej_subticket_id,
                        provider_reference_id, price, price_currency, exemplar_id, loan_id, seeker_activate_date, provider_accept_date,
                        provider_accept_condition, seeker_accept_date, provider_reserve_date, provider_send_date, seeker_receive_date,
                        seeker_send_date, provider_receive_date, seeker_cancel_date, provider_cancel_date)
                    values (:id, :seekingId, :pending, :ord, :provider, :department, :deliveryChannel, :subticket,
                        :providerReferenceId, :price, :currency, :exemplarId, :loanId, :seekerActivateDate, :providerAcceptDate,
                        :providerAcceptCondition, :seekerAcceptDate, :providerReserveDate, :providerSendDate, :seekerReceiveDate,
                        :seekerSendDate, :providerReceiveDate, :seekerCancelDate, :providerCancelDate)
                    """, p);
        }
    }

    /**
     * Returns the id of any Identified object, or null for a null reference, so optional relations
     * map to null columns.
     */
    private static @Nullable Object id(@Nullable Identified<?> identified) {
        return identified == null ? null : identified.getId();
    }

    /**
     * Converts an optional Instant to a Timestamp, keeping null as null.
     */
    private static @Nullable Timestamp ts(@Nullable Instant instant) {
        return instant == null ? null : Timestamp.from(instant);
    }
}
