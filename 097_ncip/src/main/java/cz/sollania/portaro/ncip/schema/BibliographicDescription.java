/*
 * JAXB binding for the descriptive data of one title: five plain strings for author, pagination,
 * place of publication, publisher and title, plus an item identifier object. Field access means
 * the marshaller writes them directly in the propOrder sequence, Author first and Title last, and
 * skips any that are null. On reading, missing elements leave null.
 */
package cz.sollania.portaro.ncip.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The NCIP element BibliographicDescription, with only the members the responder reads or fills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"author", "bibliographicItemId", "pagination", "placeOfPublication", "publisher", "title"})
@XmlRootElement(name = "BibliographicDescription")
public class BibliographicDescription {

	// A single free-text string; any multiple authors have to be joined into it by the caller,
	// because the field is not a list.
	@XmlElement(name = "Author")
	protected String author;
	// Nested object that must be built and set separately; the getter returns null until then.
	@XmlElement(name = "BibliographicItemId")
	protected BibliographicItemId bibliographicItemId;
	@XmlElement(name = "Pagination")
	protected String pagination;
	@XmlElement(name = "PlaceOfPublication")
	protected String placeOfPublication;
	@XmlElement(name = "Publisher")
	protected String publisher;
	@XmlElement(name = "Title")
	protected String title;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public BibliographicItemId getBibliographicItemId() {
		return bibliographicItemId;
	}

	public void setBibliographicItemId(BibliographicItemId bibliographicItemId) {
		this.bibliographicItemId = bibliographicItemId;
	}

	public String getPagination() {
		return pagination;
	}

	public void setPagination(String pagination) {
		this.pagination = pagination;
	}

	public String getPlaceOfPublication() {
		return placeOfPublication;
	}

	public void setPlaceOfPublication(String placeOfPublication) {
		this.placeOfPublication = placeOfPublication;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
