// Stand-in for httpclientandroidlib's HttpMultipartMode (ch.boye.httpclientandroidlib, not
// served). BROWSER_COMPATIBLE: each part has its Content-Disposition, and a Content-Type only when
// it carries a file name.
package ch.boye.httpclientandroidlib.entity.mime;

public enum HttpMultipartMode {
    BROWSER_COMPATIBLE
}
