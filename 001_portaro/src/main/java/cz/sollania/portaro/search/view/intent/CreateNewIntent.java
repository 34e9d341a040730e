/*
 * Intent whose type identifier is the constant string create-new.
 */
package cz.sollania.portaro.search.view.intent;

public class CreateNewIntent implements Intent {

	private static final String TYPE = "create-new";

	@Override
	public String getType() {
		return TYPE;
	}

}
