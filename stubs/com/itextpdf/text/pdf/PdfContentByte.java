// Stand-in for iText 5's com.itextpdf.text.pdf.PdfContentByte (iText's licence is not taken here):
// the page's content stream in OpenPDF, which ColumnText draws on.
package com.itextpdf.text.pdf;

public class PdfContentByte {

    final com.lowagie.text.pdf.PdfContentByte content;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte content) {
        this.content = content;
    }
}
