/*
 * Serves the department's icon and strip images as PNG at fixed paths under the asset path that
 * GoogleWalletCardCreator writes into pass image URLs. Each handler reads the whole resource into
 * memory, sets Content-Length from its byte count and returns it with status 200. Read errors
 * propagate out of the handler.
 */
package cz.sollania.portaro.ext.wallet;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping(WalletCardAssetController.WALLET_ASSETS_PATH)
@RequiredArgsConstructor
public class WalletCardAssetController extends GenericController {

    /**
     * GoogleWalletCardCreator also uses this path to build image URLs, so changing it moves the
     * URLs written into passes.
     */
    public static final String WALLET_ASSETS_PATH = "/wallet-barcode-card/assets";

    @NonNull
    private final ContextualProvider<Department, @NonNull Resource> iconResourceResolver;
    @NonNull
    private final ContextualProvider<Department, @NonNull Resource> stripResourceResolver;

    @GetMapping("icon.png")
    public ResponseEntity<byte[]> getIcon(
            @CurrentDepartment Department ctx
    ) throws Exception {
        byte[] imageData = iconResourceResolver.getOn(ctx).getContentAsByteArray();
        HttpHeaders headers = new HttpHeaders();
        // The type is always PNG, whatever format the resolved resource actually holds.
        headers.setContentType(MediaType.IMAGE_PNG);
        headers.setContentLength(imageData.length);
        return new ResponseEntity<>(imageData, headers, HttpStatus.OK);
    }

    @GetMapping("strip.png")
    public ResponseEntity<byte[]> getStrip(
            @CurrentDepartment Department ctx
    ) throws Exception {
        // Same handling as the icon, read through the strip resolver; the Google pass uses this
        // image as its hero image.
        byte[] imageData = stripResourceResolver.getOn(ctx).getContentAsByteArray();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.IMAGE_PNG);
        headers.setContentLength(imageData.length);
        return new ResponseEntity<>(imageData, headers, HttpStatus.OK);
    }
}
