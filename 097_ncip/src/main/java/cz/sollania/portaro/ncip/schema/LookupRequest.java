/*
 * Binds a LookupRequest that names a request through RequestId, an item through ItemId, or both,
 * plus a list of RequestElementType scheme values. Both ids are plain fields that may each be
 * null, since nothing here requires either.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The NCIP element LookupRequest, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"requestId", "itemId", "requestElementType"})
@XmlRootElement(name = "LookupRequest")
public class LookupRequest {

	@XmlElement(name = "RequestId")
	protected RequestId requestId;
	@XmlElement(name = "ItemId")
	protected ItemId itemId;
	@XmlElement(name = "RequestElementType")
	protected List<SchemeValuePair> requestElementType;

	public RequestId getRequestId() {
		return requestId;
	}

	public void setRequestId(RequestId requestId) {
		this.requestId = requestId;
	}

	public ItemId getItemId() {
		return itemId;
	}

	public void setItemId(ItemId itemId) {
		this.itemId = itemId;
	}

	// Created on first read and returned live; each RequestElementType child becomes one entry in
	// document order, and an empty list means none were sent or none were added.
	public List<SchemeValuePair> getRequestElementType() {
		if (requestElementType == null) {
			requestElementType = new ArrayList<>();
		}
		return requestElementType;
	}
}
