// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPCell (iText's licence is not taken here):
// OpenPDF's PdfPCell, with the border and background setters of its Rectangle.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

    public PdfPCell(Phrase phrase) {
        super(phrase);
    }
}
