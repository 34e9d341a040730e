/*
 * Declares, as a Spring Cloud OpenFeign interface, the remote HTTP calls to the Ziskej API. Every
 * path sits under /apiaks/v1/libraries/{sigla}, and each sigla parameter is marked @Lowercase,
 * matching the lowercased sigla provider in ZiskejConfig. The calls fall into three path groups:
 * tickets directly under the library, subtickets under roles/zk, and subtickets under roles/dk.
 * Reads are GETs that return JSON response types. Setters are PUTs, and transitions and
 * cancellations are POSTs with a JSON body; these return nothing, so failures can only surface as
 * exceptions from Feign.
 */
package cz.sollania.portaro.ext.ziskej;

import cz.sollania.portaro.commons.validation.lowercase.Lowercase;
import cz.sollania.portaro.ext.ziskej.json.DkSubticketTransitionPerformZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.DkSubticketZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetDkSubticketsZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetTicketAutoSuggestedDksZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetTicketCancelStatusZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetTicketIdsZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetTicketManualDksZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetTicketsZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetZkSubticketCancelStatusZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.GetZkSubticketsZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.RegisterCallbackZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketAutoDkSetZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketAutoOrderSetZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketCancellationZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketCreationZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketCreationZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.TicketManualDkSetZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketReaderPickupInfoSetZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketReaderSetZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketTransitionPerformZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.TicketZiskejResponse;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketCancellationZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketTransitionPerformZiskejRequest;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketZiskejResponse;

import lombok.NonNull;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Feign client for the Ziskej API.
 */
@FeignClient(name = "ziskej", url = "https://thisWillBeReplacedWithInterceptor")
public interface ZiskejClient {

    /**
     * Registers a callback under the given callback_id with a PUT. The request parameter has no
     * binding annotation, so Feign sends it as the request body.
     */
    @PutMapping(path = "/apiaks/v1/libraries/{sigla}/callbacks/{callback_id}")
    void putCallback(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("callback_id") @Lowercase String callbackId, @NonNull RegisterCallbackZiskejRequest request);

    /**
     * Lists the library's tickets without the detail expansion that getExpandedTickets asks for.
     */
    @GetMapping(path = "/apiaks/v1/libraries/{sigla}/tickets")
    GetTicketIdsZiskejResponse getTickets(@PathVariable("sigla") @Lowercase String sigla);

    /**
     * The path already carries expand=detail, and Feign appends is_open to that query, so both
     * parameters reach the server.
     */
    @GetMapping(path = "/apiaks/v1/libraries/{sigla}/tickets?expand=detail")
    GetTicketsZiskejResponse getExpandedTickets(@PathVariable("sigla") @Lowercase String sigla, @RequestParam("is_open") Boolean isOpen);

    /**
     * Reads a single ticket by its ID within the library.
     */
    @GetMapping(path = "/apiaks/v1/libraries/{sigla}/tickets/{ticketId}")
    TicketZiskejResponse getTicket(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("ticketId") String ticketId);

    /**
     * Creates a ticket by POSTing the request body to the same tickets path that the GET listing
     * uses.
     */
    @PostMapping(path = "/apiaks/v1/libraries/{sigla}/tickets")
    TicketCreationZiskejResponse createTicket(@PathVariable("sigla") @Lowercase String sigla, @RequestBody TicketCreationZiskejRequest request);

    /**
     * Replaces the reader data of an existing ticket.
     */
    @PutMapping(path = "/apiaks/v1/libraries/{sigla}/tickets/{ticketId}/reader")
    void setTicketReader(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("ticketId") String ticketId, @RequestBody TicketReaderSetZiskejRequest request);

    /**
     * Reads the list from which a manual DK choice for the ticket can be made.
     */
    @GetMapping(path = "/apiaks/v1/libraries/{sigla}/tickets/{ticketId}/dk/manual/dk_list")
    GetTicketManualDksZiskejResponse getTicketManualDks(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("ticketId") String ticketId);

    /**
     * Stores a manual DK choice for the ticket.
     */
    @PutMapping(path = "/apiaks/v1/libraries/{sigla}/tickets/{ticketId}/dk/manual")
    void setTicketDkManual(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("ticketId") String ticketId, @RequestBody TicketManualDkSetZiskejRequest request);

    /**
     * Switches the ticket's DK selection using the auto request body.
     */
    @PutMapping(path = "/apiaks/v1/libraries/{sigla}/tickets/{ticketId}/dk/auto")
    void setTicketDkAuto(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("ticketId") String ticketId, @RequestBody TicketAutoDkSetZiskejRequest request);

    /**
     * Writes the DK order for the ticket with a PUT to the same path that
     * getTicketAutoSuggestedDks reads with a GET.
     */
    @PutMapping(path = "/apiaks/v1/libraries/{sigla}/tickets/{ticketId}/dk/order")
    void setTicketDkAutoOrder(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("ticketId") String ticketId, @RequestBody TicketAutoOrderSetZiskejRequest request);

    @GetMapping(path = "/apiaks/v1/libraries/{sigla}/tickets/{ticketId}/dk/order")
    GetTicketAutoSuggestedDksZiskejResponse getTicketAutoSuggestedDks(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("ticketId") String ticketId);

    /**
     * Performs a ticket state transition described by the request body.
     */
    @PostMapping(path = "/apiaks/v1/libraries/{sigla}/tickets/{ticketId}/transitions")
    void performTicketTransition(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("ticketId") String ticketId, @RequestBody TicketTransitionPerformZiskejRequest request);

    /**
     * Sets the reader_info resource of the ticket.
     */
    @PutMapping(path = "/apiaks/v1/libraries/{sigla}/tickets/{ticketId}/reader_info")
    void setTicketReaderPickupInfo(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("ticketId") String ticketId, @RequestBody TicketReaderPickupInfoSetZiskejRequest request);

    /**
     * Reads the cancel status from the same cancel path that cancelTicket POSTs to.
     */
    @GetMapping(path = "/apiaks/v1/libraries/{sigla}/tickets/{ticketId}/cancel")
    GetTicketCancelStatusZiskejResponse getTicketCancelStatus(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("ticketId") String ticketId);

    @PostMapping(path = "/apiaks/v1/libraries/{sigla}/tickets/{ticketId}/cancel")
    void cancelTicket(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("ticketId") String ticketId, @RequestBody TicketCancellationZiskejRequest request);

    /**
     * Like getExpandedTickets, this combines a fixed expand=detail with the is_open query
     * parameter, here for subtickets in the zk role.
     */
    @GetMapping(path = "/apiaks/v1/libraries/{sigla}/roles/zk/subtickets?expand=detail")
    GetZkSubticketsZiskejResponse getExpandedZkSubtickets(@PathVariable("sigla") @Lowercase String sigla, @RequestParam("is_open") Boolean isOpen);

    /**
     * Reads one zk-role subticket by its own ID, without its parent ticket ID.
     */
    @GetMapping(path = "/apiaks/v1/libraries/{sigla}/roles/zk/subtickets/{subticketId}")
    ZkSubticketZiskejResponse getZkSubticket(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("subticketId") String subticketId);

    /**
     * Performs a state transition on a zk-role subticket.
     */
    @PostMapping(path = "/apiaks/v1/libraries/{sigla}/roles/zk/subtickets/{subticketId}/transitions")
    void performZkSubticketTransition(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("subticketId") String subticketId, @RequestBody ZkSubticketTransitionPerformZiskejRequest request);

    /**
     * GET counterpart of cancelZkSubticket on the same path.
     */
    @GetMapping(path = "/apiaks/v1/libraries/{sigla}/roles/zk/subtickets/{subticketId}/cancel")
    GetZkSubticketCancelStatusZiskejResponse getZkSubticketCancelStatus(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("subticketId") String subticketId);

    /**
     * Cancels a zk-role subticket with the given request body.
     */
    @PostMapping(path = "/apiaks/v1/libraries/{sigla}/roles/zk/subtickets/{subticketId}/cancel")
    void cancelZkSubticket(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("subticketId") String subticketId, @RequestBody ZkSubticketCancellationZiskejRequest request);

    /**
     * Same pattern as getExpandedZkSubtickets, under roles/dk instead.
     */
    @GetMapping(path = "/apiaks/v1/libraries/{sigla}/roles/dk/subtickets?expand=detail")
    GetDkSubticketsZiskejResponse getExpandedDkSubtickets(@PathVariable("sigla") @Lowercase String sigla, @RequestParam("is_open") Boolean isOpen);

    /**
     * Reads one dk-role subticket by ID.
     */
    @GetMapping(path = "/apiaks/v1/libraries/{sigla}/roles/dk/subtickets/{subticketId}")
    DkSubticketZiskejResponse getDkSubticket(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("subticketId") String subticketId);

    /**
     * Performs a state transition on a dk-role subticket; this group has no cancel calls.
     */
    @PostMapping(path = "/apiaks/v1/libraries/{sigla}/roles/dk/subtickets/{subticketId}/transitions")
    void performDkSubticketTransition(@PathVariable("sigla") @Lowercase String sigla, @PathVariable("subticketId") String subticketId, @RequestBody DkSubticketTransitionPerformZiskejRequest request);


}
