/*
 * Exposes a POST endpoint that passes a validated datacopy start command to the injected job and
 * answers with a finished response reporting how long the job call took.
 */
package cz.sollania.portaro.datacopy;

import cz.sollania.portaro.batch.Job;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequiredArgsConstructor
@RequestMapping("/api/jobs/datacopy/start")
@ResponseBody
public class DatacopyApiController extends GenericApiController {

  /**
   * Lombok makes the generated constructor reject a null job.
   */
  @NonNull
  private final Job<DatacopyStartCommand> copyTablesJobFactory;

  @PostMapping
  public ActionResponse start(
      @RequestBody @ValidFormObject DatacopyStartCommand request)
  {
    // The meter starts just before the job call, so the reported time covers only that call.
    TimeMeter tm = TimeMeter.start();

    copyTablesJobFactory.doJob(request);

    // The elapsed time is formatted into the response message.
    return new FinishedActionResponse(
        Texts.ofNative("Pumpa úspěšně dopumpovala za %s.".formatted(tm.elapsedTimeString())));
  }
}
