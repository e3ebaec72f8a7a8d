// Stand-in for Spire.Doc's com.spire.doc.documents.ImageType (commercial, not served here).
package com.spire.doc.documents;

public enum ImageType {
    Bitmap
}
