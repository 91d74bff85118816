// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPageEventHelper (iText's licence is not taken
// here): OpenPDF's page events, handed on with the stand-in's writer and document.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

public class PdfPageEventHelper extends com.lowagie.text.pdf.PdfPageEventHelper {

    PdfWriter writer;

    public void onEndPage(PdfWriter writer, Document document) {
    }

    @Override
    public void onEndPage(com.lowagie.text.pdf.PdfWriter pdfWriter, com.lowagie.text.Document pdfDocument) {
        onEndPage(writer, writer.document);
    }
}
