/**
 * Makes parameters and return values in this package non-null by default, following Spring's
 * NonNullApi.
 */
@NonNullApi
package cz.sollania.portaro.view.web.ratelimit;

import org.springframework.lang.NonNullApi;
