/*
 * JAXB binding holding a PromptOutput and a PromptInput, written in that order through direct
 * field access. Each is a nested object that the caller creates and sets, and a null one is left
 * out of the XML.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element AuthenticationPrompt, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"promptOutput", "promptInput"})
@XmlRootElement(name = "AuthenticationPrompt")
public class AuthenticationPrompt {

	@XmlElement(name = "PromptOutput")
	protected PromptOutput promptOutput;
	// This reads back as null when the received prompt had no PromptInput child.
	@XmlElement(name = "PromptInput")
	protected PromptInput promptInput;

	public PromptOutput getPromptOutput() {
		return promptOutput;
	}

	public void setPromptOutput(PromptOutput promptOutput) {
		this.promptOutput = promptOutput;
	}

	public PromptInput getPromptInput() {
		return promptInput;
	}

	public void setPromptInput(PromptInput promptInput) {
		this.promptInput = promptInput;
	}
}
