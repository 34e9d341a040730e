package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The NCIP root element: its version attribute and, in a reply that failed, its problems. Only
 * the members the handlers use so far; the service elements join with the handlers that read them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"problem"})
@XmlRootElement(name = "NCIPMessage")
public class NCIPMessage {

	@XmlElement(name = "Problem")
	protected List<Problem> problem;
	@XmlAttribute(name = "version", namespace = "http://www.niso.org/2008/ncip", required = true)
	protected String version;

	/** The live list (created on first read), as ProblemCreator adds to it. */
	public List<Problem> getProblem() {
		if (problem == null) {
			problem = new ArrayList<>();
		}
		return problem;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
