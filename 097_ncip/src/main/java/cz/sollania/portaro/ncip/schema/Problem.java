package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One problem of an NCIP reply: its type from a scheme and a free-text detail (the members
 * ProblemCreator fills).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"problemType", "problemDetail"})
public class Problem {

	@XmlElement(name = "ProblemType", required = true)
	protected SchemeValuePair problemType;
	@XmlElement(name = "ProblemDetail")
	protected String problemDetail;

	public SchemeValuePair getProblemType() {
		return problemType;
	}

	public void setProblemType(SchemeValuePair problemType) {
		this.problemType = problemType;
	}

	public String getProblemDetail() {
		return problemDetail;
	}

	public void setProblemDetail(String problemDetail) {
		this.problemDetail = problemDetail;
	}
}
