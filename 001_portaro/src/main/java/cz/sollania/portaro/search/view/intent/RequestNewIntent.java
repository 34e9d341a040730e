/*
 * Intent whose getType always returns the constant string request-new.
 */
package cz.sollania.portaro.search.view.intent;

public class RequestNewIntent implements Intent {

	private static final String TYPE = "request-new";

	@Override
	public String getType() {
		return TYPE;
	}

}
