/*
 * Small helpers for Z-server search XML: one builds the zserver element carrying the server id,
 * and two read the server id and result count back from a JDOM result element.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.appserver.oxm.AppserverTag;

import org.jdom2.Element;

import static cz.sollania.portaro.appserver.oxm.AppserverTag.empty;

public class ZSearchMappingUtils {

	public static AppserverTag createServerElem(ZServer zServer) {
		return empty("zserver").withParam("id", zServer.getId());
	}

	/**
	 * A missing zserver child throws NullPointerException, and a non-numeric id throws
	 * NumberFormatException.
	 */
	public static int getResultServerIdFromResultElem(Element resultElem) {
		return Integer.parseInt(resultElem.getChild("zserver")
				.getAttributeValue("id"));
	}

	public static int getResultCountFromResultElem(Element resultElem) {
		// A missing count child gives null text, which Integer.parseInt rejects with
		// NumberFormatException.
		return Integer.parseInt(resultElem.getChildTextNormalize("count"));
	}
}
