/*
 * Builds complete HTML documents as strings for hot-topic articles, user entries (with or without
 * separate entry details) and news items. Each public getHtml overload joins a fixed head, a body
 * built by the matching private getBody and a closing tag, then strips empty paragraphs. The
 * bodies splice generated inner-text HTML into the content at byte offsets through
 * insertInnerTexts. All sizes in the head and bodies are scaled by one static resizeFactor, set
 * once when the class loads. Embedded scripts send video and gallery taps to the host page through
 * window.external.notify.
 */
package pl.welravex.android.kontakt24.utils;

import static pl.welravex.android.kontakt24.utils.Utils.isNullOrEmpty;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.models.AttachmentModel;
import pl.welravex.android.kontakt24.models.HotTopicDetailsModel;
import pl.welravex.android.kontakt24.models.HotTopicUserEntryModel;
import pl.welravex.android.kontakt24.proxydata.ArticleEntryDetails;
import pl.welravex.android.kontakt24.proxydata.InnerText;
import pl.welravex.android.kontakt24.proxydata.InnerTextInDestinationObject;
import pl.welravex.android.kontakt24.proxydata.News;

import timber.log.Timber;

public class ArticleHtmlWrapper {

    /**
     * Multiplier for every pixel size written into the CSS and inline styles; it stays 1 on phones
     * and is set to 1.3 on tablets by the static initializer.
     */
    private static float resizeFactor = 1;

    static {
        // Runs once, when the class is first used, so App.getContext() must already be available
        // at that point; the factor is never recomputed later.
        Utils.DeviceCategory deviceCategory = Utils.getDeviceCategory(App.getContext());

        // Sizes are cast to int after scaling, so 1.3 truncates: 22px becomes 28 (28.6), 24px
        // becomes 31 (31.2) and 15px becomes 19 (19.5).
        if (deviceCategory == Utils.DeviceCategory.SmallTablet || deviceCategory == Utils.DeviceCategory.LargeTablet) {
            resizeFactor = 1.3f;
        }
    }

    /**
     * Returns an empty string for a null article instead of a document, so callers get no page
     * rather than an exception.
     */
    public static String getHtml(HotTopicDetailsModel article) {
        if (article == null)
            return "";

        // Order matters: the head must come first so that its styles and script functions exist
        // when the body's onclick handlers call OpenVideo.
        String html = "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + getHead() + getBody(article) + "</html>";
        // The first replace removes paragraphs holding only a non-breaking space character, and
        // the last removes the same thing written as the &nbsp; entity.
        html = html.replace("<p>\u00a0</p>","");
        // The Java literal here is a backslash followed by n, so only paragraphs containing those
        // two literal characters are removed, not ones containing a real newline.
        html = html.replace("<p>\\n</p>","");
        html = html.replace("<p>&nbsp;</p>","");
        return html;
    }

    /**
     * Same pipeline as the other overloads; showMainInfo is passed on and chooses between the
     * hot-topic header and the author block in the body.
     */
    public static String getHtml(HotTopicUserEntryModel article, boolean showMainInfo) {
        if (article == null)
            return "";

        String html = "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + getHead() + getBody(article, showMainInfo) + "</html>";
        html = html.replace("<p>\u00a0</p>","");
        html = html.replace("<p>\\n</p>","");
        html = html.replace("<p>&nbsp;</p>","");
        return html;
    }

    /**
     * Only article is checked for null; articleDetails and its related field are dereferenced in
     * getBody, so both must be non-null.
     */
    public static String getHtml(HotTopicUserEntryModel article, ArticleEntryDetails articleDetails, boolean showMainInfo) {
        if (article == null)
            return "";

        String html = "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + getHead() + getBody(article, articleDetails, showMainInfo) + "</html>";
        html = html.replace("<p>\u00a0</p>","");
        html = html.replace("<p>\\n</p>","");
        html = html.replace("<p>&nbsp;</p>","");
        return html;
    }

    /**
     * News overload; the body adds publish date, author and photo/video credits to the usual
     * title, media, lead and content.
     */
    public static String getHtml(News article) {
        if (article == null)
            return "";

        String html = "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + getHead() + getBody(article) + "</html>";
        html = html.replace("<p>\u00a0</p>","");
        html = html.replace("<p>\\n</p>","");
        html = html.replace("<p>&nbsp;</p>","");
        return html;
    }

    // Inserts the generated HTML of each inner text at its byte position, shifting later positions by what was already inserted.
    private static String insertInnerTexts(String content, List<InnerText> innerTexts, boolean forUserEntry) {
        // A null or empty list returns content untouched; without this, the method would return
        // the initial empty result string.
        if (innerTexts == null || innerTexts.size() == 0) return content;

        // Sorts the caller's list in place by ascending position, so entries are applied front to
        // back and each stored position is still relative to the unmodified content.
        Collections.sort(innerTexts, (first,second)-> {if(first.position > second.position) return 1; if (first.position < second.position) return -1; else return 0;});
        // Positions are byte offsets into the content encoded with the platform default charset,
        // not character indexes, so multi-byte characters before a position count more than once.
        byte[] html = content.getBytes();
        String result = "";
        int bytesLength = 0;
        for (InnerText innerText:innerTexts) {
            String injectHtml = InnerTextConverter.generateHtml(innerText.destinationObject,innerText.destinationType,forUserEntry);
            // Splits the current byte array at the entry's position plus the running offset and
            // puts the generated HTML between the two halves. For example, entries at positions 10
            // and 30 with a 20-byte injection and a 5-byte orginalHtml insert the first at 10 and
            // the second at 30 + 15 = 45.
            result = new String(Arrays.copyOfRange(html, 0, innerText.position + bytesLength)) + injectHtml + new String(Arrays.copyOfRange(html, innerText.position + bytesLength, html.length));
            // The running offset grows by the injected length minus the length of
            // settings.orginalHtml, so a null settings or orginalHtml raises an exception here.
            bytesLength += injectHtml.getBytes().length - innerText.settings.orginalHtml.getBytes().length;
            // Re-encodes the joined result so the next split works on the text that already holds
            // earlier insertions.
            html = result.getBytes();
        }

        // Holds the text after the last insertion; the list is non-empty here, so at least one
        // insertion has been made.
        return  result;
    }


    /**
     * Same byte-offset splicing as the overload above, for entries that carry their own
     * destination data; the whole entry is passed to the converter, and there is no user-entry
     * flag.
     */
    private static String insertInnerTexts(String content, List<InnerTextInDestinationObject> innerTexts) {
        if (innerTexts == null || innerTexts.size() == 0) return content;

        // Sorts in place ascending by position for the same reason as above: later offsets depend
        // on insertions made before them.
        Collections.sort(innerTexts, (first,second)-> {if(first.position > second.position) return 1; if (first.position < second.position) return -1; else return 0;});
        byte[] html = content.getBytes();
        String result = "";
        int bytesLength = 0;
        for (InnerTextInDestinationObject innerText:innerTexts) {
            // Unlike the other overload, the converter receives the entry itself rather than its
            // destination object and type.
            String injectHtml = InnerTextConverter.generateHtml(innerText);
            result = new String(Arrays.copyOfRange(html, 0, innerText.position + bytesLength)) + injectHtml + new String(Arrays.copyOfRange(html, innerText.position + bytesLength, html.length));
            bytesLength += injectHtml.getBytes().length - innerText.settings.orginalHtml.getBytes().length;
            html = result.getBytes();
        }

        return  result;
    }

    /**
     * Builds the shared head: a fixed viewport, the script bridge, the CSS and font-face
     * declarations, with heading, paragraph and photo-caption sizes scaled by resizeFactor.
     */
    private static String getHead(){
        // OpenVideo sends "OpenVideo?url=" plus the URL to window.external.notify; OpenGallery
        // sends the id and fromUser, plus one "&imageUrl=" pair per element when an image array is
        // given. The CSS hides every iframe and .row element, caps images and links at full width,
        // and the #container, #image, #play and #shadow rules form the video thumbnail with a
        // centred 70px play overlay.
        return "<head><meta name=\"Viewport\" content=\"height=device-height, width=device-width, initial-scale=1.0, user-scaleable=no, minimum-scale=1.0, maximum-scale=1.0\" /><script type=\"text/javascript\" >function OpenVideo(url) {window.external.notify(\"OpenVideo?url=\"+url);}function OpenGallery(id, fromUser, imagesArray) {var query = \"OpenGallery?id=\"+id+\"&fromUser=\"+fromUser;if(typeof imagesArray !== \"undefined\")   {   for(i = 0; i < imagesArray.length; i++) query += \"&imageUrl=\" + imagesArray[i];   }window.external.notify(query);}</script><style type=\"text/css\">iframe{display: none;} .row {display: none;}a {max-width:100% !important; height:auto !important; color: #555555;} img {display: block; max-width:100% !important; border: 0px solid #434343; height:auto !important;} h1 {font-size: "
        + Integer.toString((int)(resizeFactor * 22)) + "px; font-weight: 700; color: #000000; line-height: "
        + Integer.toString((int)(resizeFactor * 24)) + "px; font-family: muli; text-align:left; } h2 {font-size: "
        + Integer.toString((int)(resizeFactor * 18)) + "px; font-weight: 700; line-height: "
        + Integer.toString((int)(resizeFactor * 26)) + "px; margin-bottom: "
        + Integer.toString((int)(resizeFactor * 10)) + "px; color: #000000; margin-top: "
        + Integer.toString((int)(resizeFactor * 10)) + "px; } p{font-weight: 400;"
        + Integer.toString((int)(resizeFactor * 10)) + "px; font-size: "
        + Integer.toString((int)(resizeFactor * 15)) + "px; word-wrap: break-word; line-height: "
        + Integer.toString((int)(resizeFactor * 21)) + "px; color: #000000;  font-family: opensans;padding: 5px 0px 0px 0px;}.photoDetails {font-weight: 700; font-size: "
        + Integer.toString((int)(resizeFactor * 10)) + "px; line-height: "
        + Integer.toString((int)(resizeFactor * 14)) +"px; color:#555555; width:100%; float:left; font-family: opensans; margin-bottom: 5px;}.quoteContent p { font-family: arial; font-style: italic; font-weight: bold; margin-bottom: -15px; }.quoteAuthor { font-family: arial; color:#969696; }#container { position: relative; display: block; }#image {\n" +
        "    z-index: 5;\n" +
        "    width: 100%;\n" +
        "    height: auto;\n" +
        "}\n" +
        "#play {\n" +
        "    background: url(\"play.png\")  center center no-repeat;\n" +
        "    background-size: cover;\n" +
        "    position: absolute;\n" +
        "    top: 50%;\n" +
        "    left: 50%;\n" +
        "    width: 70px;\n" +
        "    height: 70px;\n" +
        "    margin: -35px 0 0 -35px;\n" +
        "    z-index: 10;\n" +
        "} #shadow {\n" +
        "    color:#FFFFFF;\n" +
        "    width:100%;" +
        "    position: absolute;\n" +
        "    font-family: opensans ;\n" +
        "    bottom:0;" +
        "    padding:15px 0px 15px 0px;" +
        "    left:0;" +
        "    z-index: 9;\n" +
        "    text-align: center;\n" +
        "    vertical-align: middle;" +
        "    line-height: 100%;\n" +
        "} </style><style>@font-face {font-family: 'muli';src: url('fonts/Muli-Regular.ttf');}body {font-family: 'muli';}</style><style>@font-face {font-family: 'muli-light';src: url('fonts/Muli-Light.ttf');}body {font-family: 'muli-light';}</style><style>@font-face {font-family: 'opensans';src: url('fonts/opensans.ttf');}body {font-family: 'opensans';}</style></head>";
    }

    /**
     * Builds the hot-topic article body: title, optional media block, image caption, bold lead,
     * then content with inner texts spliced in.
     */
    private static String getBody(HotTopicDetailsModel article) {

        String title = article.getTitle();
        String lead = article.getLead();
        String content = article.getContent();

        // Inner texts are inserted before any markup is wrapped around the content, because their
        // positions refer to the raw content string.
        content = insertInnerTexts(content,article.getInnerTexts(),true);

        // An h1 is emitted even when the title is null or empty, but then it has no text and no
        // negative top margin.
        String titleHtml = !isNullOrEmpty(title) ? "<h1 style=\"clear:both; margin-top: -5px; font-family: Segoe WP\">" + title + "</h1>" : "<h1 style=\"clear:both;\"></h1>";
        String mediaHtml;

        // Video wins over a still image: the image becomes the thumbnail in #container, and
        // tapping #play calls OpenVideo with the video URL.
        if(article.hasVideo()){
            mediaHtml = "<div  style=\"width:100%;\" id=\"container\">\n" +
                    "               <img id=\"image\" src=\"" + article.getImageUrl() + "\"\n" +
                    "/>\n" +
                    "               <div onclick=\"OpenVideo('" + article.getVideoUrl() + "')\" style=\"-webkit-tap-highlight-color: rgba(0, 0, 0, 0);\" id=\"play\"></div>\n" +
                    "           </div>";

        } else if (!isNullOrEmpty(article.getImageUrl())) {
            mediaHtml = "<div style=\"width:100%; margin-top:10px; margin-bottom: 0px; clear:both;\"" + ">" +
                    "             <img src=\"" + article.getImageUrl() + "\" style=\"text-align:left; width:100%; margin-top:10px;\"" + "/>" +
                    "         </div>";
        } else{
            mediaHtml = "";
        }

        // Sizes use the same truncation as the head: on tablets 15px becomes 19 and 24px becomes
        // 31. The image title and lead are concatenated as they are, so a null value would appear
        // as the text "null".
        return "<body style=\"background-color: #f2f2f2; color: #000000; font-size: " +
                Integer.toString((int) (resizeFactor * 15)) + "px; font-weight: 400; padding-top:0px; line-height: " +
                Integer.toString((int) (resizeFactor * 24)) + "px; padding-left: 0px; padding-right: 0" +
                "px; margin-top:0px; margin-bottom:12px; font-family: sans-serif; \"><br/>" +
                titleHtml + mediaHtml +

                "<div class=\"photoDetails\">" + article.getImageTitle()
                + "</div>" +
                "<div style=\"font-weight: bold ;\" >"
                + lead + "</div>" +
                content ;
    }

    /**
     * Builds a user-entry body without separate details; photo attachments and video attachments
     * are listed after the content for gallery and article entries.
     */
    private static String getBody(HotTopicUserEntryModel article, boolean showMainInfo) {

        String fontColor = "#000000";
        String backgroundColor = "#f2f2f2";
        String lateralPadding = "0";
        String topPadding = "8";
        String title = article.getTitle();
        String lead = article.getLead();
        String content = article.getContent();
        // getAvatarUrl must not return null, since equalsIgnoreCase is called on it. The result is
        // the entry's own URL unless that URL matches DEFAULT_AVATAR ignoring case, in which case
        // the constant's spelling is used.
        String avatarUrl = !article.getAvatarUrl().equalsIgnoreCase(ArticleHtmlSettings.DEFAULT_AVATAR) ? article.getAvatarUrl() : ArticleHtmlSettings.DEFAULT_AVATAR;
        String userName = article.getUserName();
        String hotTopicTitle = article.getHotTopicTitle();

        // Author block: a square avatar, 50px scaled (65px on tablets), drawn as a cover-fitted
        // background image, with the user name below it.
        String userHtml = "<div>        <div style=\" background-image:url("+ avatarUrl + "); background-position: 50% 50%; -webkit-background-size: cover; background-size: cover; background-repeat: no-repeat; height: "
                + Integer.toString((int) (resizeFactor * 50)) +"px; width: "
                +Integer.toString((int) (resizeFactor * 50))+"px; \" ></div>"
                +"        <div style=\" margin-bottom: 8px; font-size:"+Integer.toString((int) (resizeFactor * 12))+"px;\">"+userName+"</div>"
                +"        <div style=\"clear:both;\"> </div>    </div>";

        // Emitted only when a hot-topic title exists; it ends with a thin red rule that separates
        // the header from the entry.
        String hotTopicHtml = isNullOrEmpty(hotTopicTitle) ? "" : "<div style=\"font-family: Segoe WP; font-size: 13px; line-height:15px; foreground: #232528;\">"
                +hotTopicTitle
                +"</div><hr style=\"background-color: #ff0000; color: #ff0000; margin-bottom: 24px; border: 0; height: 1px;\"/>";

        // The title is left out when the entry says it was taken from the content, so the same
        // text does not appear twice.
        String titleHtml = !isNullOrEmpty(title) && !article.isTitleFromContent() ?
                "<div style=\"font-size: 18px; font-weight: 700; color: #000000; " +
                "line-height: 20px; font-family: Segoe WP; text-align:left; margin-top:8px;\">"+title+"</div>" : "";
        String mediaHtml  = "";
        // Video takes precedence; the single-image block is used only for entries that are neither
        // galleries nor articles, because those render their images from the attachment list.
        if(article.hasVideo()){
            mediaHtml = "<div  style=\"width:100%;\" id=\"container\">\n" +
                    "<img id=\"image\" src=\"" + article.getImageUrl() +"\"\n" +
                    "/>\n" +
                    "<div onclick=\"OpenVideo('" + article.getVideoUrl() +"')\" style=\"-webkit-tap-highlight-color: rgba(0, 0, 0, 0);\" id=\"play\"></div>\n" +
                    "</div>";

        } else if (!isNullOrEmpty(article.getImageUrl()) && !article.isGallery() && !article.isArticle()) {
            mediaHtml = "<div style=\"width:100%; margin-top:10px; margin-bottom: 0px; clear:both;\">"
                    +"<img src=\""+ article.getImageUrl() +"\" style=\"text-align:left; width:100%; margin-top:10px;\"" +"/>"
                    +"</div>";
        }

        // Collects the attachment markup; it stays empty for entries that are neither galleries
        // nor articles.
        StringBuilder images = new StringBuilder();
        String singleImage = "<img id=\"image\" src=\"";

        // getAttachments is iterated directly, so it must be non-null for gallery and article
        // entries.
        if(article.isGallery() || article.isArticle()){
            for (AttachmentModel am :
                    article.getAttachments()) {
                // Photo attachments become full images followed by a line break; attachment types
                // other than PHOTO and VIDEO are skipped.
                if( am.getType() == AttachmentModel.AttachmentType.PHOTO) {
                    images.append(singleImage);
                    images.append(am.getImageUrl());
                    images.append("\"/>");
                    images.append("<br/>");
                }else if(am.getType() == AttachmentModel.AttachmentType.VIDEO){
                    // Video attachments reuse the thumbnail container, but the play handler passes
                    // the attachment's getUrl while the thumbnail uses getImageUrl.
                    images.append("<div  style=\"width:100%;\" id=\"container\">\n" +
                            "<img id=\"image\" src=\"" + am.getImageUrl() +"\"\n" +
                            "/>\n" +
                            "<div onclick=\"OpenVideo('" + am.getUrl() +"')\" style=\"-webkit-tap-highlight-color: rgba(0, 0, 0, 0);\" id=\"play\"></div>\n" +
                            "</div>");
                    images.append("<br/>");
                }
            }
        }

        // showMainInfo true shows the hot-topic header and hides the author block; false does the
        // reverse. Only the content is run through unescapeHtml4, so "&lt;b&gt;" there becomes a
        // real tag, while lead and title are inserted as they are.
        return "<body style=\"background-color: "+backgroundColor +"; color: "
                +fontColor+"; font-size: " +
                Integer.toString((int) (resizeFactor * 15))
                + "px; font-weight: 400; padding-top:0px; line-height: "+ Integer.toString((int) (resizeFactor * 24))
                + "px; padding-left: "+ lateralPadding +"px; padding-right: "+ lateralPadding+
                "px; margin-top:0px; margin-bottom:12px; font-family: sans-serif; \"><br/>" +
                (showMainInfo ? "" : userHtml) +
                (showMainInfo ? hotTopicHtml : "") +
                titleHtml + mediaHtml +
                "<div style=\"margin-top:"+ topPadding + "px; foreground:" + fontColor +"; \">"
                + lead + "</div>" +
                "<div style=\"margin-top:"+ topPadding + "px; foreground:"+fontColor+";\">"
                + StringEscapeUtils.unescapeHtml4(content) + "</div>" +
                images.toString() +
                "</body>";
    }

    /**
     * Builds a news body: it gathers fields from the nested related objects with null checks,
     * picks one media block, builds a credit line and then appends lead and content.
     */
    private static String getBody(News article) {

        String title = article.title;
        String lead = article.lead;
        String content = article.content;
        String photoTitle = article.photoTitle;
        String photoAuthor = article.photoAuthor;
        String photoCredits;
        String image = "";
        String mainPhotoTitle = "";
        String mainPhotoSource = "";
        String photoUrl = "";
        String mediaCredits = "";
        String relatedPhotoTitle = "", photoSource = "", videoUrl = "", videoAuthor = "", videoSource = "", videoDescription = "", videoPhotoUrl="", author = "";
        // The publish date is formatted as day.month.year hour:minute, for example "05.03.2021
        // 14:07"; a missing date leaves an empty string.
        String date = article.publishStartDate == null ? "": article.publishStartDate.toString("dd.MM.yyyy HH:mm");
        // Stays null when related is absent, and insertInnerTexts then returns the content
        // unchanged.
        List<InnerText> innerTexts = null;

            // Every nested object is checked before use, so a missing branch leaves its fields at
            // their empty defaults instead of throwing.
            if (article.related != null) {

                if (article.related.mainContentPhoto != null) {
                    image = article.related.mainContentPhoto.url;
                    mainPhotoTitle = article.related.mainContentPhoto.title;
                    if (article.related.mainContentPhoto.related != null) {
                        if (article.related.mainContentPhoto.related.source != null) {
                            if (!isNullOrEmpty(article.related.mainContentPhoto.related.source.name)) {
                                mainPhotoSource = article.related.mainContentPhoto.related.source.name;
                            }
                        }
                    }
                }

                if (article.related.photo != null) {
                    photoUrl = article.related.photo.url;
                    relatedPhotoTitle = article.related.photo.title;
                    if (article.related.photo.related != null) {
                        if (article.related.photo.related.source != null) {
                            if (!isNullOrEmpty(article.related.photo.related.source.name)) {
                                photoSource = article.related.photo.related.source.name;
                            }
                        }
                    }
                }


                if (article.related.author != null) {
                    if(!isNullOrEmpty(article.related.author.name)) {
                        author = article.related.author.name;
                    }
                }
                // Copied as it is; a null list here is handled later by insertInnerTexts.
                innerTexts = article.related.innerTexts;

                if (article.related.video != null) {
                    videoUrl = article.related.video.url;
                    videoDescription = article.related.video.description;
                    videoPhotoUrl = article.related.video.photoUrl;

                    if (article.related.video.related != null) {
                        if (article.related.video.related.author != null) {
                            videoAuthor = article.related.video.related.author.name;
                        }
                        if (article.related.video.related.source != null) {
                            videoSource = article.related.video.related.source.name;
                        }
                    }
                }
            }



        // forUserEntry is false here, so the converter is told these inner texts belong to a news
        // item.
        content = insertInnerTexts(content,innerTexts, false);

        // Debug logging only; it does not affect the generated HTML.
        if(article.related != null && article.related.video != null) {
            Timber.d("This article has video");
        } else {
            Timber.d("This article doesn't have video");
        }
        if(isNullOrEmpty(image)) {
            Timber.d("No main image in article");
        }

        // Same empty-h1 rule as the hot-topic body, but with the light font for a present title.
        String titleHtml = !isNullOrEmpty(title) ? "<h1 style=\"clear:both; margin-top: -5px; font-family: muli-light\">" + title + "</h1>" : "<h1 style=\"clear:both;\"></h1>";
        String mediaHtml;

        // A video URL selects the thumbnail layout even when there is no image; the thumbnail
        // source then falls back in a fixed order.
        if (!isNullOrEmpty(videoUrl)) {
            String backgroundOpacity = "0.73";
            // With no description the caption bar gets zero opacity, and the description is set to
            // "" so the caption text is empty rather than "null".
            if (isNullOrEmpty(videoDescription)) {
                backgroundOpacity = "0";
                videoDescription = "";
            }

            // Fallback order for the thumbnail: main content photo, then related photo, then the
            // video's own photo, then the bundled zaslepka.png.
            if (isNullOrEmpty(image)) {
                if (!isNullOrEmpty(photoUrl)) {
                    image = photoUrl;
                } else if (!isNullOrEmpty(videoPhotoUrl)) {
                    image = videoPhotoUrl;
                } else {
                    image = "zaslepka.png";
                }
            }

                // The #shadow bar sits over the bottom of the thumbnail and shows the description
                // on a black background at the chosen opacity.
                mediaHtml = "<div  style=\"width:100%;\" id=\"container\">\n" +
                        "<img id=\"image\" src=\"" + image + "\"\n" +
                        "/>\n" +
                        "<div onclick=\"OpenVideo('" + videoUrl + "')\" style=\"-webkit-tap-highlight-color: rgba(0, 0, 0, 0);\" id=\"play\"></div>\n" +
                        "<div  id=\"shadow\" style=\"background-color: rgba(0,0,0," + backgroundOpacity + ");\"> " + videoDescription + " </div>\n" +
                        "</div>";


        } else if (!isNullOrEmpty(image)) {
            mediaHtml = "<div style=\"width:100%; margin-top:10px; margin-bottom: 0px; clear:both;\"" + ">" +
                    "<img src=\"" + image + "\" style=\"text-align:left; width:100%; margin-top:10px;\"" + "/>" +
                    "</div>";
        } else if(!isNullOrEmpty(photoUrl)) {
            // Reached only without a video and without a main image, so the related photo is used
            // as the still image.
            mediaHtml = "<div style=\"width:100%; margin-top:10px; margin-bottom: 0px; clear:both;\"" + ">" +
                    "<img src=\"" + photoUrl + "\" style=\"text-align:left; width:100%; margin-top:10px;\"" + "/>" +
                    "</div>";
        } else {
            mediaHtml = "";
        }

        // Credits are built only when some media block was rendered; otherwise mediaCredits stays
        // empty and the caption div is empty.
        if (!isNullOrEmpty(mediaHtml)) {
            // This check covers photo fields only; video credits below are computed even when no
            // photo field is set.
            if (isNullOrEmpty(photoAuthor) && isNullOrEmpty(photoTitle) && isNullOrEmpty(mainPhotoTitle) && isNullOrEmpty(mainPhotoSource) && isNullOrEmpty(relatedPhotoTitle) && isNullOrEmpty(photoSource)) {
                photoCredits = "";
            } else {
                // Title order is photoTitle, then the main photo title, then the related photo
                // title; source order is photoAuthor, then the main photo source, then the related
                // photo source.
                String separator = ", ";
                if (!isNullOrEmpty(photoTitle)) {
                    photoCredits = photoTitle;
                } else if (!isNullOrEmpty(mainPhotoTitle)) {
                    photoCredits = mainPhotoTitle;
                } else if (!isNullOrEmpty(relatedPhotoTitle)) {
                    photoCredits = relatedPhotoTitle;
                } else {
                    // Without any title the separator is cleared, so credits start directly with
                    // "Foto: ", for example "Foto: X" rather than ", Foto: X".
                    photoCredits = "";
                    separator = "";
                }

                // For example photoTitle "A", no photoAuthor and mainPhotoSource "B" give "A,
                // Foto: B"; with no source at all the credits are just "A".
                if(!isNullOrEmpty(photoAuthor)) {
                    photoCredits = photoCredits + separator + "Foto: " + photoAuthor;
                } else if (!isNullOrEmpty(mainPhotoSource)) {
                    photoCredits = photoCredits + separator + "Foto: " + mainPhotoSource;
                } else if (!isNullOrEmpty(photoSource)) {
                    photoCredits = photoCredits + separator + "Foto: " + photoSource;
                }
            }

            // Author is preferred over source for the video credit, for example "Wideo: C".
            if(!isNullOrEmpty(videoAuthor)) {
                mediaCredits = "Wideo: "+videoAuthor;
            } else if (!isNullOrEmpty(videoSource)) {
                mediaCredits = "Wideo: "+videoSource;
            } else {
                mediaCredits = "";
            }

            // Photo credits come first and are joined to the video credit by " | ", for example
            // "A, Foto: B | Wideo: C"; with only one of them present, that one is used alone.
            if(!isNullOrEmpty(photoCredits)) {
                if(isNullOrEmpty(mediaCredits)) {
                    mediaCredits = photoCredits;
                } else {
                    mediaCredits = photoCredits +" | "+mediaCredits;
                }
            }
        }

        // The date and author share one line joined by a space; with both empty only the space
        // remains.
        return "<body style=\"background-color: #f2f2f2; color: #000000; font-size: " +
                Integer.toString((int) (resizeFactor * 15)) + "px; font-weight: 400; padding-top:0px; line-height: " +
                Integer.toString((int) (resizeFactor * 24)) + "px; padding-left: 0px; padding-right: 0px; margin-top:0px; font-family: sans-serif; \"><br/>" +
                titleHtml
                + "<div align=\"left\" style=\"color:#000000;font-family: muli; font-size: " +
                Integer.toString((int)(resizeFactor * 12)) + "px;\">"
                + date + " " + author
                + "</div>" + mediaHtml +
                "<div class=\"photoDetails\">" + mediaCredits
                + "</div>" +
                "<div style = \" font-weight : bold ; \" >"
                + lead + "</div>" +
                content ;
    }

    /**
     * Builds a user-entry body from separate entry details: title, lead and content come from the
     * details, while avatar, user name and hot-topic title come from the entry model.
     */
    private static String getBody(HotTopicUserEntryModel article, ArticleEntryDetails articleDetails, boolean showMainInfo) {

        // articleDetails must be non-null; its content is the text into which inner texts are
        // spliced.
        String content = articleDetails.content;

        String fontColor = "#000000";
        String backgroundColor = "#f2f2f2";
        String lateralPadding = "0";
        String topPadding = "8";
        String title = articleDetails.title;
        String lead = articleDetails.lead;

        // related is dereferenced directly, so it must be non-null; a null or empty inner-text
        // list leaves the content unchanged.
        content = insertInnerTexts(content,articleDetails.related.innerTexts);

        // Same avatar selection as the other user-entry body; getAvatarUrl must not be null.
        String avatarUrl = !article.getAvatarUrl().equalsIgnoreCase(ArticleHtmlSettings.DEFAULT_AVATAR) ? article.getAvatarUrl() : ArticleHtmlSettings.DEFAULT_AVATAR;
        String userName = article.getUserName();
        String hotTopicTitle = article.getHotTopicTitle();

        String userHtml = "<div>        <div style=\" background-image:url("+ avatarUrl + "); background-position: 50% 50%; -webkit-background-size: cover; background-size: cover; background-repeat: no-repeat; height: "
                + Integer.toString((int) (resizeFactor * 50)) +"px; width: "
                +Integer.toString((int) (resizeFactor * 50))+"px; \" ></div>"
                +"        <div style=\" margin-bottom: 8px; font-size:"+Integer.toString((int) (resizeFactor * 12))+"px;\">"+userName+"</div>"
                +"        <div style=\"clear:both;\"> </div>    </div>";

        String hotTopicHtml = isNullOrEmpty(hotTopicTitle) ? "" : "<div style=\"font-family: Segoe WP; font-size: 13px; line-height:15px; foreground: #232528;\">"
                +hotTopicTitle
                +"</div><hr style=\"background-color: #ff0000; color: #ff0000; margin-bottom: 24px; border: 0; height: 1px;\"/>";

        // Here the title, not the content, goes through unescapeHtml4, and the isTitleFromContent
        // check from the other overload is not applied.
        String titleHtml = !isNullOrEmpty(title) ?
                "<div style=\"font-size: 18px; font-weight: 700; color: #000000; " +
                        "line-height: 20px; font-family: Segoe WP; text-align:left; margin-top:8px;\">"+StringEscapeUtils.unescapeHtml4(title)+"</div>" : "";

        // Same layout and showMainInfo switch as the other user-entry body, but without a media
        // block or attachment list; the content is inserted as spliced, without unescaping.
        return "<body style=\"background-color: "+backgroundColor +"; color: "+fontColor+"; font-size: " +
                Integer.toString((int) (resizeFactor * 15)) + "px; font-weight: 400; padding-top:0px; line-height: " +
                Integer.toString((int) (resizeFactor * 24)) + "px; padding-left: "+ lateralPadding+"px; padding-right: "+ lateralPadding+
                "px; margin-top:0px; margin-bottom:12px; font-family: sans-serif; \"><br/>" +
                (showMainInfo ? "" : userHtml) +
                (showMainInfo ? hotTopicHtml : "") +
                titleHtml +
                "<div style=\"margin-top:"+ topPadding + "px; foreground:" + fontColor +"; \">"
                + lead + "</div>" +
                "<div style=\"margin-top:"+ topPadding + "px; foreground:"+fontColor+";\">" +
                content + "</div>" +
                "</body>";
    }
}
