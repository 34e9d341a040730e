/*
 * Read-only REST endpoints under /api/default-permissions that hand default permission entities
 * straight from the injected codebook to the response body. The controller adds no filtering or
 * conversion, so what the codebook returns, including its behaviour for an unknown id, is what the
 * client receives.
 */
package cz.sollania.portaro.view.web.rest.permission;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.security.permission.DefaultPermissionEntity;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/default-permissions")
@ResponseBody
@RequiredArgsConstructor
public class DefaultPermissionApiController extends GenericApiController {

    @NonNull
    private final Codebook<DefaultPermissionEntity, Integer> defaultPermissionDtoLoader;

    @GetMapping
    public List<DefaultPermissionEntity> getAll() {
        return defaultPermissionDtoLoader.getAll();
    }

    /**
     * The id path segment is bound as an Integer and passed unchanged to the codebook lookup.
     */
    @GetMapping("{id}")
    public DefaultPermissionEntity getById(@PathVariable("id") Integer id) {
        return defaultPermissionDtoLoader.getById(id);
    }

}
