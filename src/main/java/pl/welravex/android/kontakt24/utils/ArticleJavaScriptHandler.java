/*
 * Receives messages from a web page's JavaScript through notify, parses the query part after the
 * first "?" into a multimap, and opens the video or gallery screen that the message's prefix
 * names. The parsing and the activity start are posted to the main looper. The context given to
 * the constructor is cleared by destroy, and any message handled after that is dropped. A video
 * URL is handed over through the static App.VideoUrl field, while gallery data travels as intent
 * extras.
 */
package pl.welravex.android.kontakt24.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.activities.GalleryActivity;
import pl.welravex.android.kontakt24.activities.VideoActivity;

import timber.log.Timber;

public class ArticleJavaScriptHandler {

    private Context context;

    public ArticleJavaScriptHandler(Context context) {
        this.context = context;
    }

    public void destroy() {
        this.context = null;
    }

    @JavascriptInterface
    public void notify(final String message) {
        Timber.d("JavaScript message received: %s", message);
        // WebView calls JavaScript interface methods on a background thread, so reading context
        // and calling startActivity are moved onto the main thread; message is final so the
        // Runnable can capture it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted task rather than before posting, so a destroy call
                // made between receipt and run still stops the activity start.
                if (message == null || context == null) {
                    return;
                }
                // Everything after the first "?" becomes key -> values. Repeated keys keep every
                // value in order, so "imageUrl=a&imageUrl=b" gives [a, b]. A value runs from the
                // first "=" on, so it may hold "=" itself. Pairs with no "=" or an empty value are
                // dropped.
                Map<String, ArrayList<String>> params = new HashMap<>();
                if (message.contains("?")) {
                    final String paramsStr = message.substring(message.indexOf("?") + 1);
                    for (String param : paramsStr.split("&")) {
                        String[] pair = param.split("=", 2);
                        if (pair.length < 2 || pair[1].isEmpty()) {
                            continue;
                        }
                        String key = pair[0];
                        String value = pair[1];

                        ArrayList<String> values = new ArrayList<>();
                        values.add(value);

                        if (params.containsKey(key)) {
                            params.get(key).addAll(values);
                        } else {
                            params.put(key, values);
                        }
                    }
                }

                // Only the prefix is matched, so "OpenVideoX?url=a" also opens the video; a
                // message with neither prefix is parsed and then ignored.
                if (message.startsWith("OpenVideo")) {
                    String url = firstValue(params, "url");
                    if (url == null) {
                        return;
                    }
                    // The URL goes through a shared static field instead of an intent extra, and
                    // each OpenVideo message replaces the previous value.
                    App.VideoUrl = url;
                    Intent intent = new Intent(App.getContext(), VideoActivity.class);
                    context.startActivity(intent);
                } else if (message.startsWith("OpenGallery")) {
                    String id = firstValue(params, "id");
                    String fromUser = firstValue(params, "fromUser");
                    // Both keys need a non-empty value, so "OpenGallery?id=5" alone opens nothing.
                    if (id == null || fromUser == null) {
                        return;
                    }
                    Intent intent = new Intent(App.getContext(), GalleryActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("fromUser", fromUser);
                    // With no imageUrl pair the intent carries no "images" extra at all, not an
                    // empty list.
                    if (params.containsKey("imageUrl")) {
                        ArrayList<String> images = new ArrayList<>();
                        for (String img : params.get("imageUrl")) {
                            try {
                                // Each image URL is percent-decoded, for example "a%2Fb.jpg"
                                // becomes "a/b.jpg" and "+" becomes a space; id and fromUser are
                                // passed on undecoded.
                                images.add(URLDecoder.decode(img, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                // A "%" without two hex digits after it: the URL is passed on as
                                // received.
                                images.add(img);
                            }
                        }
                        intent.putStringArrayListExtra("images", images);
                    }
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Gives the first value stored for key, or null when the key never appeared with a non-empty
     * value.
     */
    private static String firstValue(Map<String, ArrayList<String>> params, String key) {
        ArrayList<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

}
