/*
 * Renders a blank agreement as a PDF with iText. createBlankAgreementFile loads the tender's
 * demands for one supplier, keeps those that have offers and has createPdf build the document in
 * memory through fillPdf. It then streams the bytes to the consumer under a filename built from
 * the original-file pattern. fillPdf writes a heading with the supplier's name, two declaration
 * paragraphs, a table with one row per demand and an optional signing footer. The demand mix
 * decides the table shape: monographs add an author column and periodicals add a volume column.
 * Header cells, row cells and column widths must all agree on that choice.
 */
package cz.sollania.portaro.pops.agreement;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.UnitValue;

import cz.sollania.portaro.app.CatalogConstants;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.pops.Demand;
import cz.sollania.portaro.pops.DemandLoader;
import cz.sollania.portaro.pops.Offer;
import cz.sollania.portaro.pops.Tender;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.prop.RecordPropertyKeys;

import jakarta.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

public class FileAgreementCreatorITextPdf implements FileAgreementCreator {

	/**
	 * Font sizes in points: 12 for body text, 8 for table cells and 18 for the heading.
	 */
	public final static int STANDARD_FONT_SIZE = 12;
	public final static int TABLE_FONT_SIZE = STANDARD_FONT_SIZE - 4;
	public final static int H1_FONT_SIZE = STANDARD_FONT_SIZE + 6;

	/**
	 * Each blank line is a nested paragraph holding a single space, so a number of 2 adds two such
	 * lines before the content that follows.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++)
			paragraph.add(new Paragraph(" "));
	}

	private final DemandLoader demandLoader;
	/**
	 * Built in the constructor rather than injected, unlike the other dependencies.
	 */
	private final Converter<Price, String> priceToStringConverter;
	private final Provider<Boolean> includeFooterWithSigningRequirements;
	private final IdAndIdsLoadable<Record, UUID> nonDetailedRichRecordLoader;

	public FileAgreementCreatorITextPdf(
			DemandLoader demandLoader,
			Provider<Boolean> includeFooterWithSigningRequirements,
			IdAndIdsLoadable<Record, UUID> nonDetailedRichRecordLoader
	) {
		this.demandLoader = demandLoader;
		this.includeFooterWithSigningRequirements = includeFooterWithSigningRequirements;
		this.nonDetailedRichRecordLoader = nonDetailedRichRecordLoader;
		this.priceToStringConverter = new Converter<>() {

			// Formats with exactly two decimals, no grouping and the default locale's separator,
			// so an amount of 1234.5 gives 1234 and 50 around that separator; the price's currency
			// then formats the final text.
			final DecimalFormat currencyFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(CatalogConstants.DEFAULT_LOCALE));

			@Override
			public String convert(@NonNull Price price) {
				return price.currency().format(price.amount(), currencyFormat);
			}
		};
	}

	@Override
	public void createBlankAgreementFile(@NonNull Tender tender, @NonNull UUID supplierCompanyAuthorityId, @NonNull FileStreamConsumer streamConsumer, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {

		// Demands without any offer are dropped. An empty result fails with
		// IllegalArgumentException from Spring's Assert, so createPdf always gets at least one
		// demand and getColumnWidths never reaches its exception branch.
		List<Demand> demands = demandLoader.getAllByTenderWithSupplierOffers(tender.getId(), supplierCompanyAuthorityId);
		demands = ListUtil.filter(demands, object -> !object.getOffers().isEmpty());
		Assert.notEmpty(demands, "Supplier has not any offers");

		byte[] pdfFileBytes = createPdf(supplierCompanyAuthorityId, demands);
		String pdfFilename = SignedFileAgreement.FILENAME_PATTERN_ORIGINAL
				.withParameter("tenderId", tender.getId())
				.withParameter("supplierRecordId", supplierCompanyAuthorityId)
				.build();
		FileStreamConsumer.streamBytes(streamConsumer, pdfFilename, pdfFileBytes);
	}

	private byte[] createPdf(UUID supplierCompanyAuthorityId, List<Demand> demands) {

		ByteArrayOutputStream pdfWritting = new ByteArrayOutputStream();

		// Closing the resources is what finishes the PDF, and both are closed before toByteArray
		// runs; reading the stream inside the try would give an incomplete file. Any failure is
		// rethrown unchecked.
		try (PdfDocument pdfDocument = new PdfDocument(new PdfWriter(pdfWritting)); Document document = new Document(pdfDocument)) {
			fillPdf(pdfDocument, document, demands, supplierCompanyAuthorityId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return pdfWritting.toByteArray();
	}

	@SneakyThrows
	private void fillPdf(PdfDocument pdfDocument, Document document, List<Demand> demands, UUID supplierCompanyId) {
		// A demand with a volume counts as a periodical and any other as a monograph; with at
		// least one demand, at least one of these flags is true.
		boolean atLeastOnePeriodical = demands.stream().anyMatch(this::isPerio);
		boolean atLeastOneMonography = demands.stream().anyMatch(d -> !isPerio(d));

		var supplierCompany = nonDetailedRichRecordLoader.getById(supplierCompanyId);
		pdfDocument.getDocumentInfo().setCreator("Portaro, library system Example Software Ltd.");
		pdfDocument.getDocumentInfo().setTitle(String.format("Agreement of offers by supplier %s", supplierCompany.getName()));
		pdfDocument.getDocumentInfo().setSubject("Agreement");
		pdfDocument.getDocumentInfo().setAuthor("Portaro, library system Example Software Ltd.");

		// Helvetica with the Cp1250 code page, so the Czech diacritics in the texts render. The
		// document's default font and size apply to every paragraph that does not set its own.
		PdfFont baseFont = PdfFontFactory.createFont("Helvetica", "Cp1250", PdfFontFactory.EmbeddingStrategy.PREFER_EMBEDDED);
		document.setFont(baseFont)
				.setFontSize(STANDARD_FONT_SIZE);

		Paragraph preface = new Paragraph();
		addEmptyLine(preface, 1);
		preface.add(createH1Paragraph("Potvrzení nabídek dodavatele %s".formatted(supplierCompany.getName())));
		document.add(preface);

		Paragraph documentsAgreementPar = new Paragraph();
		addEmptyLine(documentsAgreementPar, 1);
		documentsAgreementPar.add(createStdParagraph("Dodavatel se seznámil a souhlasí se zněním obchodních podmínek / smlouvy."));
		documentsAgreementPar.add(createStdParagraph("Dodavatel čestně prohlašuje, že splňuje požadované kvalifikační předpoklady."));
		document.add(documentsAgreementPar);

		Paragraph upperTableInfo = new Paragraph();
		addEmptyLine(upperTableInfo, 2);
		upperTableInfo.add(createStdParagraph("Tímto dokumentem potvrzuji platnost následujících nabídek:"));
		addEmptyLine(upperTableInfo, 1);
		document.add(upperTableInfo);

		// Widths are relative weights turned into percentages. The array length must equal the
		// number of header cells added below: eight when both kinds are present and seven when
		// only one is.
		float[] columnWidths = getColumnWidths(atLeastOnePeriodical, atLeastOneMonography);

		// Create table with the calculated widths
		Table table = new Table(UnitValue.createPercentArray(columnWidths)).useAllAvailableWidth();
		table.addHeaderCell(createHeaderCell("Dokument"));
		if (atLeastOneMonography) {
			table.addHeaderCell(createHeaderCell("Autor"));
		}
		if (atLeastOnePeriodical) {
			table.addHeaderCell(createHeaderCell("Ročník"));
		}
		table.addHeaderCell(createHeaderCell("Forma"));
		table.addHeaderCell(createHeaderCell("Termín dodání"));
		table.addHeaderCell(createHeaderCell("Množství"));
		table.addHeaderCell(createHeaderCell("Cena/ks"));
		table.addHeaderCell(createHeaderCell("Cena"));

		for (Demand d : demands) {
			// Cells are added in the same order as the headers, and the conditional cells test the
			// same flags, so each demand fills exactly one table row.
			table.addCell(createCellParagraph(d.getDocument().getName()));
			if (atLeastOneMonography) {
				// A demand without primary authors gets an empty string, and several authors are
				// joined with a comma, so two authors give "A, B".
				table.addCell(createCellParagraph(d.getDocument().getProps().find(RecordPropertyKeys.PRIMARY_AUTHORS).orElseGet(List::of).stream().map(FileAgreementCreatorITextPdf::localize).collect(Collectors.joining(", "))));
			}

			if (atLeastOnePeriodical) {
				// Monographs in a mixed table get an empty cell here, because createCellParagraph
				// turns null into an empty paragraph.
				table.addCell(createCellParagraph(d.getVolume() == null ? null : d.getVolume().getYear()));
			}

			table.addCell(createCellParagraph(d.isElectronicForm() ? "Elektronická" : "Tištěná"));
			// Periodicals show a fixed contractual term; other demands show their supply days
			// followed by fixed text, so 14 gives "14 dní" and then the rest of the sentence.
			table.addCell(createCellParagraph(isPerio(d) ? "Dle smlouvy" : d.getDaysToSupply() + " dní ode dne odeslání objednávky"));

			// Only the first offer of each demand is printed; the earlier filter guarantees there
			// is one, so getFirst cannot fail.
			Offer offer = d.getOffers().getFirst();
			table.addCell(createCellParagraph(String.valueOf(offer.getQuantity())));
			table.addCell(createCellParagraph(priceToStringConverter.convert(offer.getPrice())));
			table.addCell(createCellParagraph(priceToStringConverter.convert(offer.getTotalPrice())));
		}
		document.add(table);

		// The provider is asked on every generation, so a changed setting applies to the next
		// document.
		if (includeFooterWithSigningRequirements.get()) {
			Paragraph footer = new Paragraph();
			addEmptyLine(footer, 4);
			footer.add(createStdParagraph("Bez validního elektronického podpisu je tento dokument neplatný."));
			footer.add(createStdParagraph("Po změně, přidání nebo smazání některé nabídky v řízení je třeba elektronicky podepsat nově vygenerovaný dokument."));
			document.add(footer);
		}
	}

	private static String localize(Labeled labeled) {
		// The text's own value (a native text's), not its toString, which prefixes it with "NativeText".
		return Text.getFallbackMessageOrTostring(labeled.getText(), "");
	}

	private Paragraph createH1Paragraph(String text) {
		return new Paragraph(text).setFontSize(H1_FONT_SIZE);
	}

	private Paragraph createStdParagraph(String text) {
		return new Paragraph(text);
	}

	/**
	 * Weights follow the header order: document, author, volume, form, delivery term, quantity,
	 * unit price, total. The author column weighs 4 and the volume column 2, and each is left out
	 * when its flag is false.
	 */
	private static float[] getColumnWidths(boolean atLeastOnePeriodical, boolean atLeastOneMonography) {

		if (atLeastOnePeriodical && atLeastOneMonography) {
			return new float[]{6f, 4f, 2f, 3f, 3f,  2f, 2f, 2f};
		} else if (atLeastOneMonography) {
			return new float[]{6f, 4f, 3f, 3f,  2f, 2f, 2f};
		} else if (atLeastOnePeriodical) {
			return new float[]{6f, 2f, 3f, 3f,  2f, 2f, 2f};
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Null yields an empty paragraph, which also keeps the document's default size instead of the
	 * table size.
	 */
	private Paragraph createCellParagraph(@Nullable String text) {
		if (text == null) {
			return new Paragraph();
		}
		return new Paragraph(text).setFontSize(TABLE_FONT_SIZE);
	}

	private boolean isPerio(Demand demand) {
		return demand.getVolume() != null;
	}

	private Cell createHeaderCell(String text) {
		return new Cell()
				.add(createCellParagraph(text))
				.setTextAlignment(TextAlignment.CENTER);
	}

}
