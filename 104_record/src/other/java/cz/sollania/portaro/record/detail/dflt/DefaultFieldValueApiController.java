/*
 * Exposes the default field values over HTTP. GET converts every loaded value into a flat
 * response. POST turns the request into a save command, hands it to the saver and answers with a
 * finished action once saving returns. Loading and saving go through injected collaborators, so
 * this class holds no state of its own.
 */
package cz.sollania.portaro.record.detail.dflt;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.DepartmentResponse;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.record.fond.FondResponse;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@ResponseBody
@RequiredArgsConstructor
@RequestMapping("/api/record-fields/default-values")
public class DefaultFieldValueApiController extends GenericApiController {

	@NonNull
	private final Codebook<IdentifiedValue<DefaultFieldValueId, @NotBlank String>, DefaultFieldValueId> defaultFieldValueLoader;

	@NonNull
	private final Saver<DefaultFieldValueSaveCommand> defaultFieldValueSaver;

	@GetMapping
	public List<DefaultFieldValueResponse> getAll() {
		// Each identified value is mapped one by one, so the response keeps the loader's order and
		// size.
		return ListUtil.convert(defaultFieldValueLoader.getAll(), DefaultFieldValueApiController::mapDefaultFieldValueToResponse);
	}

	@PostMapping
	public ActionResponse save(@RequestBody @ValidFormObject DefaultFieldValueSaveRequest saveRequest, UserAuthentication currentAuth) {
		defaultFieldValueSaver.save(mapRequestToDefaultFieldValue(saveRequest));
		return FinishedActionResponse.ok();
	}

	@NonNull
	private static DefaultFieldValueResponse mapDefaultFieldValueToResponse(IdentifiedValue<DefaultFieldValueId, @NotBlank String> source) {
		// The Optional subfield and fond become null when absent. The department and fond are
		// reduced to id, name and text.
		return new DefaultFieldValueResponse(
				source.id().fieldNumber(),
				source.id().subfieldCode().orElse(null),
				new DepartmentResponse(
						source.id().department().getId(),
						source.id().department().getName(),
						source.id().department().getText()
				),
				source.id().fond().map(fond ->
						new FondResponse(fond.getId(), fond.getName(), fond.getText())).orElse(null),
				source.value()
		);
	}

	@NonNull
	private static DefaultFieldValueSaveCommand mapRequestToDefaultFieldValue(DefaultFieldValueSaveRequest saveRequest) {
		// A null subfield code or fond in the request becomes Optional.empty. The save then
		// targets a field-level default or one valid for every fond.
		return new DefaultFieldValueSaveCommand(
				saveRequest.fieldNumber(),
				Optional.ofNullable(saveRequest.subfieldCode()),
				saveRequest.department(),
				Optional.ofNullable(saveRequest.fond()),
				saveRequest.value()
		);
	}

}
