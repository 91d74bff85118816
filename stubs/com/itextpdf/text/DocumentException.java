// Stand-in for iText 5's com.itextpdf.text.DocumentException (iText's licence is not taken here).
// The stand-ins hand on to OpenPDF, whose own DocumentException is unchecked and passes through.
package com.itextpdf.text;

public class DocumentException extends Exception {
}
