/*
 * Serves REST endpoints under /api/exemplar-placements that list, look up, create, edit and delete
 * regal maps. Page data, creation, editing and deletion each start with a SETTINGS_EDIT permission
 * check for the current user in the current department before touching storage. The lookup by
 * exemplar has no such check. Reads go through the regalMapLoader codebook and writes through
 * regalMapSaver. Every map sent back is first turned into a RegalMapResponse by
 * mapRegalMapToResponse, so clients never receive the RegalMap object itself.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.regal.RegalMap;
import cz.sollania.portaro.exemplar.regal.RegalMapResponse;
import cz.sollania.portaro.exemplar.regal.RegalMapSaver;
import cz.sollania.portaro.exemplar.regal.RegalService;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.SneakyThrows;

import org.jspecify.annotations.Nullable;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@RequestMapping("/api/exemplar-placements")
@ResponseBody
@AllArgsConstructor
public class ExemplarPlacementApiController extends GenericApiController {

  @NonNull
  private final RegalService regalService;
  /**
   * Codebook keyed by map ID; it serves both the full listing for page data and the duplicate-ID
   * check before creation.
   */
  @NonNull
  private final Codebook<RegalMap, String> regalMapLoader;
  @NonNull
  private final RegalMapSaver regalMapSaver;

  @GetMapping("page-data")
  public ExemplarPlacementsData getPageData(@CurrentDepartment Department ctx,
                                            UserAuthentication currentAuth) {
    // The check runs before any loading, so a caller without the permission gets no map data at
    // all.
    securityManager.throwIfCannot(SecurityActions.SETTINGS_EDIT, currentAuth, ctx);

    // Returns every stored map together with the value of regalService.getPropertyProMapuRegalu(),
    // so the placement page gets everything it needs in one request.
    return new ExemplarPlacementsData(
            regalMapLoader.getAll().stream().map(ExemplarPlacementApiController::mapRegalMapToResponse).toList(),
            regalService.getPropertyProMapuRegalu()
    );
  }


  /**
   * Response body of the page-data endpoint: all maps plus the property value from RegalService.
   */
  public record ExemplarPlacementsData(List<RegalMapResponse> maps, String regalMapProperty) {
  }

  @GetMapping
  public RegalMapResponse getRegalMapByExemplar(@RequestParam("exemplar") Exemplar exemplar) {
    // When the exemplar has no map, the empty Optional becomes a null return, so the client gets
    // no map instead of an error.
    return regalService.getExemplarRegal(exemplar)
            .map(ExemplarPlacementApiController::mapRegalMapToResponse)
            .orElse(null);
  }

  /**
   * SneakyThrows lets the checked IOException from MultipartFile.getBytes escape without a throws
   * clause.
   */
  @SneakyThrows
  @PostMapping(consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
  public FinishedSaveResponse<RegalMapResponse> addRegalMap(@ModelAttribute @ValidFormObject AddNewExemplarPlacementMapRequest request,
                                                            @CurrentDepartment Department ctx,
                                                            UserAuthentication currentAuth) {
    securityManager.throwIfCannot(SecurityActions.SETTINGS_EDIT, currentAuth, ctx);

    // Map IDs must be unique; an ID that already exists is rejected with IllegalArgumentException
    // instead of being passed to save.
    if (regalMapLoader.findById(request.mapId()).isPresent()) {
      throw new IllegalArgumentException("Mapa s ID: %s už existuje!".formatted(request.mapId()));
    }

    // Image bytes are kept only for a non-empty upload; a missing or zero-length file gives a map
    // whose image is null, which the response reports as having no image.
    RegalMap regalMap = new RegalMap(
        request.mapId(),
        request.information(),
        request.mapImage() == null || request.mapImage().isEmpty() ? null : request.mapImage().getBytes());

    regalMapSaver.save(regalMap);

    // The response is built from the object just saved in memory, not from a reload of storage.
    return new FinishedSaveResponse<>(Texts.ofMessageCoded("commons.Vytvoreni"), ExemplarPlacementApiController.mapRegalMapToResponse(regalMap));
  }

  @DeleteMapping("{mapId}")
  public ActionResponse deleteRegalMap(@PathVariable("mapId") String mapId,
                                       @CurrentDepartment Department currentDepartment,
                                       UserAuthentication currentAuth) {
    securityManager.throwIfCannot(SecurityActions.SETTINGS_EDIT, currentAuth, currentDepartment);
    // There is no existence check here; what happens for an unknown ID is left to the saver.
    regalMapSaver.deleteById(mapId);
    return new FinishedActionResponse(Texts.ofMessageCoded("commons.HasBeenDeleted"));
  }

  /**
   * The path segment is bound straight to a RegalMap; only its information text is replaced, while
   * the ID and image stay as loaded before update persists it.
   */
  @PostMapping("{mapId}")
  public FinishedSaveResponse<RegalMapResponse> editRegalMapInformation(@PathVariable("mapId") RegalMap regalMap,
                                                                        @CurrentDepartment Department ctx,
                                                                        @RequestBody @ValidFormObject EditExemplarPlacementMapRequest request,
                                                                        UserAuthentication currentAuth) {
    securityManager.throwIfCannot(SecurityActions.SETTINGS_EDIT, currentAuth, ctx);

    regalMap.setInformation(request.information());
    regalMapSaver.update(regalMap);

    return new FinishedSaveResponse<>(Texts.ofMessageCoded("commons.Ulozeno"), ExemplarPlacementApiController.mapRegalMapToResponse(regalMap));
  }


  /**
   * Form fields bound from multipart data; mapId and information must be non-blank, and the image
   * file may be absent.
   */
  public record AddNewExemplarPlacementMapRequest(@NotBlank String mapId,
                                                  @NotBlank String information,
                                                  @Nullable MultipartFile mapImage) {

  }

  public record EditExemplarPlacementMapRequest(@NotBlank String information) {

  }

  /**
   * The last flag is true only when image bytes exist and their length is above zero; for example,
   * a zero-length array gives false even though getMap() is not null.
   */
  @NonNull
  private static RegalMapResponse mapRegalMapToResponse(@NonNull RegalMap regalMap) {
    return new RegalMapResponse(
            regalMap.getId(),
            regalMap.getText(),
            regalMap.getInformation(),
            regalMap.getMap(),
            regalMap.getMapWidth(),
            regalMap.getMapHeight(),
            regalMap.getMap() != null && regalMap.getMap().length > 0
    );
  }

}
