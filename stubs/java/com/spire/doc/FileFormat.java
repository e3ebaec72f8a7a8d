// Stand-in for Spire.Doc's com.spire.doc.FileFormat (commercial, not served here): only Auto, which
// leaves telling the format to LibreOffice.
package com.spire.doc;

public enum FileFormat {
    Auto
}
