// Stand-in for iText 5's com.itextpdf.text.Paragraph (iText's licence is not taken here): OpenPDF's
// Paragraph, with its setAlignment and add.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {

    public Paragraph() {
        super();
    }

    public Paragraph(String string) {
        super(string);
    }
}
