/*
 * A REST controller rooted at /api/batchimport that receives a BatchImporter through its
 * constructor but declares no request handlers in its own body.
 */
package cz.sollania.portaro.batchimport;

import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/batchimport")
@ResponseBody
@RequiredArgsConstructor
public class BatchImportController extends GenericApiController {

    @NonNull
    private final BatchImporter batchImporter;


}
