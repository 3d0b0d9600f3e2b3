package pl.welravex.android.kontakt24;

/**
 * How an add-content media page opens: as it is, with the gallery picker, or with the camera.
 */
public enum OpenMode {
    NONE,
    CHOOSE,
    CAPTURE
}
