// Stand-in for iText 5's com.itextpdf.text.Element (iText's licence is not taken here): OpenPDF's
// Element, whose ALIGN_* constants have the same values.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
