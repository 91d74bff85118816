// Stand-in for iText 5's com.itextpdf.text.pdf.PdfWriter (iText's licence is not taken here): wraps
// OpenPDF's PdfWriter, which writes the document to the stream.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

import java.io.OutputStream;

public class PdfWriter {

    private final com.lowagie.text.pdf.PdfWriter writer;
    final Document document;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer, Document document) {
        this.writer = writer;
        this.document = document;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) {
        return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os), document);
    }

    public void setPageEvent(PdfPageEventHelper event) {
        event.writer = this;
        writer.setPageEvent(event);
    }

    public int getPageNumber() {
        return writer.getPageNumber();
    }

    public PdfContentByte getDirectContent() {
        return new PdfContentByte(writer.getDirectContent());
    }
}
