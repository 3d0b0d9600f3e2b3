package pl.welravex.android.kontakt24.utils;

/**
 * File names of images used in article HTML.
 *
 */
public class ArticleHtmlSettings {

	/**
	 * These are public and non-final, so any code may reassign them.
	 */
	public static String DEFAULT_AVATAR = "anonymous.png";
	public static String GALLERY_ICON = "gallery.png";
	public static String PLAY_BUTTON = "play.png";
	public static String PLACEHOLDER = "placeholder.png";

	
}
