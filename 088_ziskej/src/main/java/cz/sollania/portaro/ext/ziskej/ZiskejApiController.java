/*
 * Exposes HTTP GET endpoints under /api/ziskej that read Ziskej tickets and ZK subtickets and
 * create a ticket, each for the department of the current request. Every handler takes that
 * department from the @CurrentDepartment argument and passes it, with any path or query value, to
 * a single ContextualZiskejClient. The client does the remote work, and the handler returns its
 * result unchanged. ZiskejConfig creates this controller and supplies the client.
 */
package cz.sollania.portaro.ext.ziskej;

import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicket;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketCreationCommand;
import cz.sollania.portaro.ext.ziskej.model.ZiskejZkSubticket;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/ziskej")
@ResponseBody
@RequiredArgsConstructor
public class ZiskejApiController extends GenericApiController {

    /**
     * Context-aware client shared by every endpoint; the department given to each call decides
     * which library's settings and credentials it uses.
     */
    @NonNull
    private final ContextualZiskejClient<Department> contextualZiskejClient;

    @GetMapping("/ticket-ids")
    public List<String> getTicketIds(@CurrentDepartment Department currentDepartment) {
        return contextualZiskejClient.getTicketIds(currentDepartment);
    }

    @GetMapping("/tickets")
    public List<ZiskejTicket> getTickets(@CurrentDepartment Department currentDepartment) {
        // Passes true as the second argument, and the client decides what that flag selects.
        return contextualZiskejClient.getTickets(currentDepartment, true);
    }

    @GetMapping("/tickets/{ticketId}")
    public ZiskejTicket getTicket(@PathVariable("ticketId") String ticketId, @CurrentDepartment Department currentDepartment) {
        return contextualZiskejClient.getTicket(currentDepartment, ticketId);
    }

    @GetMapping("/ticket-create")
    public ActionResponse createTicket(@RequestParam("documentCpkId") String documentCpkId, @CurrentDepartment Department currentDepartment) {
        // Only the document ID comes from the request; the other command fields are fixed to an
        // empty list and two nulls. A failure inside createTicket propagates as an exception, so
        // the ok response is reached only after the call returns normally.
        contextualZiskejClient.createTicket(currentDepartment, new ZiskejTicketCreationCommand(documentCpkId, List.of(), null, null));
        return FinishedActionResponse.ok();
    }

    @GetMapping("/zk-subtickets")
    public List<ZiskejZkSubticket> getZkSubtickets(@CurrentDepartment Department currentDepartment) {
        return contextualZiskejClient.getExpandedZkSubtickets(currentDepartment, true);
    }

    @GetMapping("/zk-subtickets/{subticketId}")
    public ZiskejZkSubticket getZkSubticket(@PathVariable("subticketId") String subticketId, @CurrentDepartment Department currentDepartment) {
        return contextualZiskejClient.getZkSubticket(currentDepartment, subticketId);
    }

}
