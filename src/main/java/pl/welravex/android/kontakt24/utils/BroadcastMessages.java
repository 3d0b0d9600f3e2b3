/*
 * Action strings for broadcasts about an upload failing, making progress and completing.
 */
package pl.welravex.android.kontakt24.utils;

public class BroadcastMessages {

    public static final String UPLOAD_FAILED = "pl.welravex.android.kontakt24.broadcast.uploadfailed";
    public static final String UPLOAD_PROGRESS = "pl.welravex.android.kontakt24.broadcast.uploadprogress";
    public static final String UPLOAD_COMPLETED = "pl.welravex.android.kontakt24.broadcast.uploadcompleted";

}
