package cz.sollania.portaro.ext.bakalari;

import cz.sollania.portaro.ext.bakalari.datatypes.BakalariStudentDataResponse;
import cz.sollania.portaro.ext.bakalari.datatypes.BakalariTeachersDataResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * The URL here is a placeholder; a request interceptor replaces it with the configured
 * per-department API address, so this value is never actually called.
 */
@FeignClient(value = "bakalari", url = "https://thisWillBeReplacedWithInterceptor")
public interface BakalariClient {

	/**
	 * Získání údajů o žácích synchronizovaných ze systému Bakaláři
	 *
	 * @return data s informacemi o žácích
	 */
	@GetMapping(path="/if/2/common/students")
	BakalariStudentDataResponse getStudentData();

	/**
	 * Získání údajů o učitelích synchronizovaných ze systému Bakaláři
	 *
	 * @return data s informacemi o učitelích
	 */
	@GetMapping(path="/if/2/common/staff")
	BakalariTeachersDataResponse getTeachersData();
}
