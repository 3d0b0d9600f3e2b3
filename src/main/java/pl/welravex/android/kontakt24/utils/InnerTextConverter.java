/*
 * Builds the HTML fragments for items embedded in an article body, for a page whose script defines
 * OpenVideo and OpenGallery. The first generateHtml takes an item made of a type string and a JSON
 * payload, parses the payload with Jackson, and emits an image, a gallery tile or a video tile.
 * The second takes an already parsed DestinationObject and its type; for Material_Material it
 * branches again on obj.type and builds a card with avatar, nick, optional title, media, lead and
 * content. Plain articles call the first overload for each nested item. Text goes through
 * escapeHtml, onclick arguments through scriptArgument, and URL lists through serializeImagesUrls;
 * null input, unknown types and failed parses give "".
 */
package pl.welravex.android.kontakt24.utils;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import pl.welravex.android.kontakt24.App;
import pl.welravex.android.kontakt24.R;
import pl.welravex.android.kontakt24.proxydata.Attachment;
import pl.welravex.android.kontakt24.proxydata.DestinationObject;
import pl.welravex.android.kontakt24.proxydata.InnerTextInDestinationObject;

import timber.log.Timber;

public class InnerTextConverter {
    /**
     * Values of DestinationObject.type that the Material_Material branch recognises; matching is
     * case-sensitive, and any other value yields "".
     */
    private class InnerTextMaterialTypes {
        static final String ARTICLE = "ARTICLE";
        static final String ARTICLE_VIDEO = "ARTICLE_VIDEO";
        static final String ARTICLE_OPINION = "ARTICLE_OPINION";
        static final String ARTICLE_PHOTO = "ARTICLE_PHOTO";
        static final String ARTICLE_GALLERY = "ARTICLE_GALLERY";
    }

    /**
     * destinationType values for the DestinationObject overload, compared case-sensitively there;
     * the other overload uses only VIDEO_VIDEO from here, case-insensitively, and spells its other
     * three types as literals.
     */
    private class InnerTextTypes {
        static final String MATERIAL_MATERIAL = "Material_Material";
        static final String NEWS_NEWS = "News_News";
        static final String PHOTO_PHOTO = "Photo_Photo";
        static final String GALLERY_GALLERY = "Gallery_Gallery";
        static final String VIDEO_VIDEO = "Video_Video";
    }

    /**
     * Branches on destinationType, ignoring case, to pick the JSON shape of destinationObject, and
     * returns markup only when the parsed payload has the fields that branch needs; every other
     * path reaches the final "".
     */
    public static String generateHtml(InnerTextInDestinationObject obj) {
        if (obj == null) {
            return "";
        }

        // A new mapper is built on each call, so calls share no parser state.
        ObjectMapper mapper = new ObjectMapper();
        try {
            // For Material_Photo the payload is one Attachment; a payload without a url falls
            // through to "".
            if (obj.destinationType.equalsIgnoreCase("Material_Photo")) {
                Attachment image = mapper.readValue(obj.destinationObject.toString(), Attachment.class);
                if (image != null && !Utils.isNullOrEmpty(image.url)) {
                    return new StringBuilder()
                            .append("<img src=\"")
                            .append(escapeHtml(image.url))
                            .append("\" style=\"clear:both; width: 100%; margin-bottom: 5px;\" />")
                            .toString();
                }
            } else if (obj.destinationType.equalsIgnoreCase("Material_Gallery")) {
                // The TypeReference keeps the generic element type, so Jackson fills the list with
                // Attachment objects rather than maps.
                List<Attachment> images = mapper.readValue(obj.destinationObject.toString(), new TypeReference<List<Attachment>>() {});
                if (images != null && images.size() > 0) {
                    // Only the first image becomes the thumbnail, so a null first element renders
                    // nothing even when later elements are set.
                    if (images.get(0) != null) {
                        // A tap passes the id, the flag 'true' and a script array of every
                        // non-empty URL, e.g. OpenGallery('7', 'true', ['a+b','c%2Fd']).
                        String onclick = "onclick=\"OpenGallery('" + scriptArgument(obj.id) + "', 'true', " + serializeImagesUrls(images) + ")\"";
                        String image = "<img src=\"" + escapeHtml(images.get(0).url) + "\" style=\"width:100%;\"/>";
                        // The badge is absolutely positioned, so it pins to the top-right corner
                        // of the relatively positioned wrapper built next.
                        String galleryIcon = "<div style=\" position: absolute; top: 5px; right: 5px; width: 40px; height: 40px; \"> <img src=\"gallery.png\" > </div>";

                        String gallery = "<div " + onclick + " style=\"position: relative; width:100%; clear:both; background-color: #FFFFFF; margin-bottom: 5px;\">"
                                + galleryIcon + image + "</div>";

                        return gallery;
                    }
                }
            } else if (obj.destinationType.equalsIgnoreCase("Material_Video")) {
                Attachment attachment = mapper.readValue(obj.destinationObject.toString(), Attachment.class);
                // The guard checks urlPreview only; the tap handler takes attachment.url.
                if (attachment != null && !Utils.isNullOrEmpty(attachment.urlPreview)) {
                    return new StringBuilder()
                            .append("<div onclick=\"OpenVideo('")
                            .append(scriptArgument(attachment.url))
                            .append("')\" style=\"position: relative; display: block; margin-bottom: 5px;\">")
                            .append("    <img style=\"z-index: 5; width: 100%; height: auto;\" src=\"")
                            .append(escapeHtml(attachment.urlPreview))
                            .append("\"/>")
                            .append("    <div style=\"-webkit-tap-highlight-color: rgba(0, 0, 0, 0);\" id=\"play\" ></div>")
                            .append("    </div>")
                            .toString();
                }
            } else if (obj.destinationType.equalsIgnoreCase(InnerTextTypes.VIDEO_VIDEO)) {
                // Video_Video payloads are a full DestinationObject rather than an Attachment.
                DestinationObject video = mapper.readValue(obj.destinationObject.toString(), DestinationObject.class);
                String authorAndSource = "";
                String leadText = escapeHtml(video.title);
                String opacity = "0.73";

                // A missing title leaves leadText null or empty, so the caption bar's black
                // background drops to opacity 0 and the bar is invisible; with a title it is 0.73.
                if (Utils.isNullOrEmpty(leadText)) {
                    opacity = "0";
                }

                // autor i/lub źródło
                if (video.related != null) {
                    // Credits follow the same order as the other branches: author A with source B
                    // gives "Autor: A | Źródło: B", else the source alone, else the author alone,
                    // else "".
                    if (video.related.author != null && video.related.source != null) {
                        authorAndSource = "<div class=\"photoDetails\" >Autor: " + escapeHtml(video.related.author.name) + " | Źródło: " + escapeHtml(video.related.source.name) + "</div>";
                    } else if (video.related.source != null) {
                        authorAndSource = "<div class=\"photoDetails\" >Źródło: " + escapeHtml(video.related.source.name) + "</div>";
                    } else if (video.related.author != null) {
                        authorAndSource = "<div class=\"photoDetails\" >Autor: " + escapeHtml(video.related.author.name) + "</div>";
                    }
                }

                // escapeHtml passes null through as null, which isNullOrEmpty catches, so a
                // missing still URL falls back to the bundled placeholder image.
                String previewUrl = escapeHtml(video.stillUrl);
                if (Utils.isNullOrEmpty(previewUrl)) {
                    previewUrl = "zaslepka.png";
                }

                // The tappable container holds the preview, the play overlay and the caption bar
                // anchored to its bottom; credits are appended after it closes, so tapping them
                // does not call OpenVideo.
                String videoHtml = new StringBuilder()
                        .append("<div onclick=\"OpenVideo('")
                        .append(scriptArgument(video.url))
                        .append("')\" style=\"-webkit-tap-highlight-color: rgba(0, 0, 0, 0); ")
                        .append("width:100%; position: relative; display: block;\">\n")
                        .append("    <img style=\" z-index: 5; width: 100%; height: auto;\" src=\"")
                        .append(previewUrl)
                        .append("\"/>\n")
                        .append("    <div  style=\" \" id=\"play\"></div>\n")
                        .append("    <div style=\"background-color: rgba(0,0,0,")
                        .append(opacity)
                        .append("); color:#FFFFFF; width:100%; position:")
                        .append("        absolute; font-family: opensans ; bottom:0; padding:15px 0px 15px 0px; left:0; z-index: 9;")
                        .append("        text-align: center; vertical-align: middle; line-height: 100%;\">")
                        .append(leadText)
                        .append("    </div>\n")
                        .append("</div>")
                        .append(authorAndSource)
                        .toString();

                // The outer wrapper adds the 5px gap under the tile.
                return new StringBuilder()
                        .append("<div style=\"margin-bottom: 5px;\">")
                        .append(videoHtml)
                        .append("</div>")
                        .toString();
            }
        } catch (IOException e) {
            // Jackson's parse and mapping exceptions extend IOException, so a malformed payload is
            // logged here and the method returns "".
            Timber.d("Json deserialization of destinationObject failed");
            Timber.e(e.getMessage());
        }
        // Reached for unknown types and for any branch whose guard failed.
        return "";
    }

    /**
     * Renders a parsed DestinationObject: destinationType selects photo, gallery, video or
     * material output by exact, case-sensitive match, and showArticleJournalistInfo only adds the
     * title block in some material cards.
     */
    public static String generateHtml(DestinationObject obj,
                                      String destinationType,
                                      boolean showArticleJournalistInfo) {

        if (obj == null) {
            return "";
        }

        // Only the title is HTML-encoded; lead and content are inserted as stored, so any markup
        // they hold is rendered as HTML.
        String title = Utils.isNullOrEmpty(obj.title) ? "" : escapeHtml(obj.title);
        String lead = Utils.isNullOrEmpty(obj.lead) ? "" : obj.lead;
        String content = Utils.isNullOrEmpty(obj.content) ? "" : obj.content;
        // Nick order: authorNick, then related.user.nick, else an empty string.
        String userNick = escapeHtml(
                !Utils.isNullOrEmpty(obj.authorNick) ? obj.authorNick :
                obj.related != null && obj.related.user != null && !Utils.isNullOrEmpty(obj.related.user.nick)
                        ? obj.related.user.nick : "");
        // Avatar order: authorAvatar, then related.user.avatar, else the default avatar; the value
        // is later placed unquoted inside a CSS url().
        String userAvatar = escapeHtml(
                !Utils.isNullOrEmpty(obj.authorAvatar) ? obj.authorAvatar :
                obj.related != null && obj.related.user != null && !Utils.isNullOrEmpty(obj.related.user.avatar)
                        ? obj.related.user.avatar : ArticleHtmlSettings.DEFAULT_AVATAR);

        // rozmiar awatara przeliczony z px na dp
        int dp = (int)(App.getContext().getResources().getDimension(R.dimen.user_submission_avatar_size)
                / App.getContext().getResources().getDisplayMetrics().density);
        // getDimension returns pixels, so dividing by density gives dp, and the cast truncates;
        // 126.0 px at density 2.625 gives 48. This runs on every call, so App.getContext() must
        // return a live context even for branches that ignore the size.
        String avatarSize = Integer.toString(dp);

        // miniaturka i podpis pod zdjęciem
        if (destinationType.equals(InnerTextTypes.PHOTO_PHOTO)) {
            // For Photo_Photo, obj.url is the picture itself.
            String image = escapeHtml(obj.url);
            String authorAndSource = "";
            // When related is null, the credits stay empty.
            if (obj.related != null) {
                if (obj.related.author != null && obj.related.source != null) {
                    authorAndSource = "Autor: " + escapeHtml(obj.related.author.name) + " | Źródło: " + escapeHtml(obj.related.source.name);
                } else if (obj.related.source != null) {
                    authorAndSource = "Źródło: " + escapeHtml(obj.related.source.name);
                } else if (obj.related.author != null) {
                    authorAndSource = "Autor: " + escapeHtml(obj.related.author.name);
                }
            }
            // The caption joins title and credits with ", ", e.g. "Storm, Źródło: B"; with
            // neither, an empty caption div is still emitted.
            String detailsContent = "<div class=\"photoDetails\" style=\"float: none;\" >";
            if (!Utils.isNullOrEmpty(title) && !Utils.isNullOrEmpty(authorAndSource)) {
                detailsContent = detailsContent + title + ", " + authorAndSource;
            } else if (!Utils.isNullOrEmpty(title)) {
                detailsContent = detailsContent + title;
            } else if (!Utils.isNullOrEmpty(authorAndSource)) {
                detailsContent = detailsContent + authorAndSource;
            }
            String photoDetails = detailsContent + "</div>";

            // A white padded card with the full-width photo and the caption under it.
            return new StringBuilder()
                    .append("<div class = \"innerText\" style=\" background-color: #FFFFFF; font-weigh:bold; padding:10px; margin-top:10px; margin-bottom:10px; \">")
                    .append("<img class =\"photo_photo\" style=\"width:100%\" src=\"")
                    .append(image)
                    .append("\"/>")
                    .append(photoDetails)
                    .append("</div>")
                    .toString();
        }

        // miniaturka i podpis pod galerią
        if (destinationType.equals(InnerTextTypes.GALLERY_GALLERY)) {
            // The cover comes from phtUrl, while the caption comes from the first entry of
            // obj.photos.
            String image = escapeHtml(obj.phtUrl);
            String photoTitle = "";
            String authorName = "";
            String sourceName = "";

            // A null or empty photos list leaves title, author and source empty, so the caption
            // div is empty.
            if (obj.photos != null && obj.photos.size() > 0) {
                photoTitle = escapeHtml(obj.photos.get(0).title);
                if (obj.photos.get(0).related != null) {
                    if (obj.photos.get(0).related.author != null) {
                        authorName = escapeHtml(obj.photos.get(0).related.author.name);
                    }
                    if (obj.photos.get(0).related.source != null) {
                        sourceName = escapeHtml(obj.photos.get(0).related.source.name);
                    }
                }
            }

            String authorAndSource = "";
            // This branch tests the escaped names for emptiness, so an author or source with an
            // empty name counts as absent.
            if (!Utils.isNullOrEmpty(sourceName) && !Utils.isNullOrEmpty(authorName)) {
                authorAndSource = "Autor: " + authorName + " | Źródło: " + sourceName;
            } else if (!Utils.isNullOrEmpty(sourceName)) {
                authorAndSource = "Źródło: " + sourceName;
            } else if (!Utils.isNullOrEmpty(authorName)) {
                authorAndSource = "Autor: " + authorName;
            }
            String detailsContent = "<div class=\"photoDetails\" style=\"float: none;\" >";
            if (!Utils.isNullOrEmpty(photoTitle) && !Utils.isNullOrEmpty(authorAndSource)) {
                detailsContent = detailsContent + photoTitle + ", " + authorAndSource;
            } else if (!Utils.isNullOrEmpty(photoTitle)) {
                detailsContent = detailsContent + photoTitle;
            } else if (!Utils.isNullOrEmpty(authorAndSource)) {
                detailsContent = detailsContent + authorAndSource;
            }
            String photoDetails = detailsContent + "</div>";

            // Gallery_Gallery passes 'false' and no URL array, unlike the material branches, which
            // pass 'true'.
            String onclick = "onclick=\"OpenGallery('" + scriptArgument(obj.id) + "', 'false')\"";
            String galleryIcon = "<div style=\" position: absolute; top: 5px; right: 5px; width: 40px; height: 40px; \"> <img src=\"gallery.png\" > </div>";

            // The inner div is relatively positioned so the gallery badge pins to its corner; the
            // caption sits inside the tappable area.
            return new StringBuilder()
                    .append("<div class = \"innerText\" style=\" background-color: #FFFFFF; font-weigh:bold; padding:10px; margin-top:10px; margin-bottom:10px; \">")
                    .append("<div " + onclick + " style=\" position: relative; \">")
                    .append(galleryIcon)
                    .append("<img  class =\"photo_photo\" style=\"width:100%\" src=\"")
                    .append(image)
                    .append("\"/>")
                    .append(photoDetails)
                    .append("</div>")
                    .append("</div>")
                    .toString();
        }

        // miniaturka i podpis pod video
        if (destinationType.equals(InnerTextTypes.VIDEO_VIDEO)) {
            // The caption bar shows only when there is a title; 0.73 is the alpha of its black
            // background.
            String opacity = "0";
            if (!Utils.isNullOrEmpty(title)) {
                opacity = "0.73";
            }

            // Preview fallback order: the still URL when set, else the placeholder image.
            String previewUrl = "zaslepka.png";
            if (!Utils.isNullOrEmpty(obj.stillUrl)) {
                previewUrl = escapeHtml(obj.stillUrl);
            }

            String authorAndSource = "";
            // A spacer div is emitted even without credits, so the 10px gap under the tile stays
            // the same in every case.
            if (obj.related != null) {
                if (obj.related.author != null && obj.related.source != null) {
                    authorAndSource = "<div class=\"photoDetails\" style=\"margin-bottom: 10px;\">Autor: " + escapeHtml(obj.related.author.name) + " | Źródło: " + escapeHtml(obj.related.source.name) + "</div>";
                } else if (obj.related.source != null) {
                    authorAndSource = "<div class=\"photoDetails\" style=\"margin-bottom: 10px;\">Źródło: " + escapeHtml(obj.related.source.name) + "</div>";
                } else if (obj.related.author != null) {
                    authorAndSource = "<div class=\"photoDetails\" style=\"margin-bottom: 10px;\">Autor: " + escapeHtml(obj.related.author.name) + "</div>";
                } else {
                    authorAndSource = "<div style=\"margin-bottom:10px; \" ></div>";
                }
            } else {
                authorAndSource = "<div style=\"margin-bottom:10px; \" ></div>";
            }

            // The tile's caption is the title, already encoded, and tapping anywhere on it calls
            // OpenVideo with the encoded obj.url.
            return new StringBuilder()
                    .append("<div onclick=\"OpenVideo('")
                    .append(scriptArgument(obj.url))
                    .append("')\" style=\"-webkit-tap-highlight-color: rgba(0, 0, 0, 0); ")
                    .append("width:100%; position: relative; display: block; margin-top:10px; margin-bottom:0px;\">\n")
                    .append("    <img style=\" z-index: 5; width: 100%; height: auto;\" src=\"")
                    .append(previewUrl)
                    .append("\"/>\n")
                    .append("    <div  style=\" \" id=\"play\"></div>\n")
                    .append("    <div style=\"background-color: rgba(0,0,0,")
                    .append(opacity)
                    .append("); color:#FFFFFF; width:100%; position:")
                    .append("        absolute; font-family: opensans ; bottom:0; padding:15px 0px 15px 0px; left:0; z-index: 9;")
                    .append("        text-align: center; vertical-align: middle; line-height: 100%;\">")
                    .append(title)
                    .append("    </div>\n")
                    .append("</div>")
                    .append(authorAndSource)
                    .toString();
        }

        // Innertext - tekst
        if (destinationType.equals(InnerTextTypes.MATERIAL_MATERIAL)) {
            // Material items branch on obj.type with an exact match; each supported type returns
            // its own card.
            if (obj.type.equals(InnerTextMaterialTypes.ARTICLE)) {
                // The title block appears only when showArticleJournalistInfo is true.
                String titleText = showArticleJournalistInfo ? "<div style=\"font-weight: bold; margin-top: 0px; margin-bottom: 5px;\" class=\"innerTextTitle\">" + title + "</div>\n" : "";
                StringBuilder innerTextsHtml = new StringBuilder();
                // Nested items are rendered in list order through the other overload; null items
                // are skipped, and items that fail to parse add "".
                if (obj.related != null && obj.related.innerTexts != null && obj.related.innerTexts.size() > 0) {
                    for (InnerTextInDestinationObject e :
                            obj.related.innerTexts) {
                        if (e == null) {
                            continue;
                        }

                        // This calls the payload-based overload, which never calls back here, so
                        // nesting stops at one level.
                        innerTextsHtml.append(InnerTextConverter.generateHtml(e));
                    }
                }

                // Card layout: a header with the avatar as a square background of avatarSize px
                // and the nick, then the title and nested items, then lead and content.
                return new StringBuilder()
                        .append("<div class=\"innerText\" style=\" background-color: #FFFFFF; padding:10px; margin-top:10px; margin-bottom:10px; \">")
                        .append("    <div style=\"margin-bottom: 5px;\">")
                        .append("        <div style=\" background-image:url(")
                        .append(userAvatar)
                        .append("); background-position: 50% 50%; -webkit-background-size: cover; background-size: cover; background-repeat: no-repeat; height: ")
                        .append(avatarSize)
                        .append("px; width: ")
                        .append(avatarSize)
                        .append("px; \" ></div>")
                        .append("        <div class=\"innerTextUsername \"> ")
                        .append(userNick)
                        .append("</div>")
                        .append("    </div>")
                        .append("    <div>")
                            .append(titleText)
                            .append(innerTextsHtml.toString())
                        .append("    </div>")
                        .append("    <div class=\"innerTextLead\">")
                        .append(lead)
                        .append("</div>")
                        .append("    <div class=\"innerTextContent\">")
                        .append(content)
                        .append("</div>")
                        .append("</div>")
                        .toString();
            }


            // The video card has no title block, whatever showArticleJournalistInfo says.
            if (obj.type.equals(InnerTextMaterialTypes.ARTICLE_VIDEO)) {

                String url;
                String preview;

                // tekst paska opisu
                String leadText;
                String opacity;

                // Only the first attachment is used; it supplies the video URL, the preview and
                // the description.
                if (obj.attachments != null && obj.attachments.size() > 0 && obj.attachments.get(0) != null) {
                    // video url
                    url = !Utils.isNullOrEmpty(obj.attachments.get(0).url) ? obj.attachments.get(0).url : "";

                    // preview url
                    preview = !Utils.isNullOrEmpty(obj.attachments.get(0).urlPreview) ? obj.attachments.get(0).urlPreview : "";

                    // The attachment's description drives the caption bar: with text the bar is
                    // 0.73 opaque, without it the bar is transparent.
                    if (!Utils.isNullOrEmpty(obj.attachments.get(0).description)) {
                        leadText = escapeHtml(obj.attachments.get(0).description);
                        opacity = "0.73";
                    } else {
                        leadText = "";
                        opacity = "0";
                    }
                } else {
                    // With no usable attachment the tile still renders, with OpenVideo(''), the
                    // placeholder preview and no caption.
                    url = "";
                    preview = "";
                    leadText = "";
                    opacity = "0";
                }

                // The header matches the other cards; the video tile sits above lead and content,
                // and the preview falls back to the placeholder when empty.
                return new StringBuilder()
                        .append("<div class=\"innerText\" style=\" background-color: #FFFFFF; padding:10px; margin-top:10px; margin-bottom:10px; \">\n")
                        .append("    <div>\n")
                        .append("        <div style=\" background-image:url(")
                        .append(userAvatar)
                        .append("); background-position: 50% 50%; -webkit-background-size: cover; background-size: cover; background-repeat: no-repeat; height: ")
                        .append(avatarSize)
                        .append("px; width: ")
                        .append(avatarSize)
                        .append("px; \" ></div>")
                        .append("        <div class=\"innerTextUsername \"> ")
                        .append(userNick + "</div>\n")
                        .append("    </div>\n")
                        .append("    <div>\n")
                        .append("        <div onclick=\"OpenVideo('")
                        .append(scriptArgument(url))
                        .append("')\" style=\"position: relative; display: block;\">")
                        .append("            <img style=\"z-index: 5; width: 100%; height: auto;\" src=\"")
                        .append(Utils.isNullOrEmpty(preview) ? "zaslepka.png" : escapeHtml(preview))
                        .append("\"/>")
                        .append("            <div style=\"-webkit-tap-highlight-color: rgba(0, 0, 0, 0);\" id=\"play\" ></div>")
                        .append("            <div style=\"background-color: rgba(0,0,0, ")
                        .append(opacity)
                        .append("); color:#FFFFFF; width:100%; position: absolute; font-family: opensans ;")
                        .append("            bottom:0; padding:15px 0px 15px 0px; left:0; z-index: 9; text-align: center; vertical-align: middle; line-height: 100%;\">")
                        .append(leadText)
                        .append("</div>")
                        .append("        </div>")
                        .append("        <div class=\"innerTextLead\">")
                        .append(lead)
                        .append("</div>")
                        .append("        <div class=\"innerTextContent\">")
                        .append(content)
                        .append("</div>")
                        .append("    </div>\n")
                        .append("</div>")
                        .toString();
            }

            // The opinion card has no media: a header, an optional title, then lead and content.
            if (obj.type.equals(InnerTextMaterialTypes.ARTICLE_OPINION)) {

                String titleText = showArticleJournalistInfo ? "        <div style=\"font-weight: bold\" class=\"innerTextTitle\">" + title + "</div>\n" : "";

                return new StringBuilder()
                        .append("<div class=\"innerText\" style=\" background-color: #FFFFFF; padding:10px; margin-top:10px; margin-bottom:10px; \">\n")
                        .append("    <div>\n")
                        .append("        <div style=\" background-image:url(")
                        .append(userAvatar)
                        .append("); background-position: 50% 50%; -webkit-background-size: cover; background-size: cover; background-repeat: no-repeat; height: ")
                        .append(avatarSize)
                        .append("px; width: ")
                        .append(avatarSize)
                        .append("px; \" ></div>")
                        .append("        <div class=\"innerTextUsername \"> ")
                        .append(userNick)
                        .append("</div>")
                        .append("\n    </div>")
                        .append("\n    <div>\n")
                            .append(titleText)
                        .append("        <div class=\"innerTextLead\">")
                        .append(lead)
                        .append("</div>")
                        .append("        <div class=\"innerTextContent\">")
                        .append(content)
                        .append("</div>")
                        .append("    </div>\n")
                        .append("</div>")
                        .toString();
            }

            // The photo card chooses its image URL first, then decides between a tappable gallery
            // and a plain image.
            if (obj.type.equals(InnerTextMaterialTypes.ARTICLE_PHOTO)) {

                String url;

                // URL order: the first attachment's url, then urlImage, else "", which leaves the
                // img src empty.
                if (obj.attachments != null && obj.attachments.size() > 0 && obj.attachments.get(0) != null && !Utils.isNullOrEmpty(obj.attachments.get(0).url)) {
                    // normalnie adres zdjęcia znajduje się pod url w attachments
                    url = escapeHtml(obj.attachments.get(0).url);
                } else if (!Utils.isNullOrEmpty(obj.urlImage)) {
                    // alternatywnie jeśli nie ma =>
                    url = escapeHtml(obj.urlImage);
                } else {
                    url = "";
                }

                String imageElement;

                // dodajemy ikonę galerii ze zdjęciami jeśli jest ich więcej niż 1 i mamy do nich dostęp
                if (obj.attachments != null && obj.attachments.size() > 1) {
                    // With two or more attachments the image becomes tappable and passes every
                    // non-empty attachment URL to OpenGallery; with one attachment or none, the
                    // plain branch below is used.
                    String onclick = "onclick=\"OpenGallery('" + scriptArgument(obj.id) + "', 'true', "
                            + serializeImagesUrls(obj.attachments) + ")\"";
                    // url was encoded above, so it is inserted as is.
                    String image = "<img src=\"" + url + "\" style=\"text-align: left; width:100%; margin-top: 10px;\"/>";
                    String galleryIcon = "<div style=\" position: absolute; top: 5px; right: 5px; width: 40px; height: 40px; \"> <img src=\"gallery.png\" > </div>";
                    imageElement = "<div " + onclick + " style=\"position: relative; width: 100%; margin-top: 10px; margin-bottom: 0px; clear:both; background-color: #FFFFFF; \">"
                            + galleryIcon + image + "</div>";
                } else {
                    imageElement = "        <div style=\"width:100%; margin-top:10px; margin-bottom: 0px; clear:both; background-color: #FFFFFF;\">"
                            + "            <img src=\"" + url + "\" style=\"text-align:left; width:100%; margin-top:10px;\"/>"
                            + "        </div>";
                }

                // The title block appears only when showArticleJournalistInfo is true.
                String titleText = showArticleJournalistInfo ? "<div style=\"font-weight: bold\" class=\"innerTextTitle\">" + title + "</div>\n" : "";
                // imageElement closes the inner content div; lead and content follow outside it
                // but inside the card.
                return new StringBuilder()
                        .append("<div class=\"innerText\" style=\" background-color: #FFFFFF; padding:10px; margin-top:10px; margin-bottom:10px; \">\n")
                        .append("    <div>\n")
                        .append("        <div style=\" background-image:url(")
                        .append(userAvatar)
                        .append("); background-position: 50% 50%; -webkit-background-size: cover; background-size: cover; background-repeat: no-repeat; height: ")
                        .append(avatarSize)
                        .append("px; width: ")
                        .append(avatarSize)
                        .append("px; \" ></div>")
                        .append("        <div class=\"innerTextUsername \"> ")
                        .append(userNick)
                        .append("</div>")
                        .append("\n    </div>")
                        .append("\n    <div>\n")
                        .append(titleText)
                        .append(imageElement)
                        .append("    </div>")
                        .append("        <div class=\"innerTextLead\">")
                        .append(lead)
                        .append("</div>")
                        .append("        <div class=\"innerTextContent\">")
                        .append(content)
                        .append("</div>")
                        .append("</div>")
                        .toString();
            }

            // The cover prefers urlImage and falls back to the first attachment's url, the reverse
            // of the order used for ARTICLE_PHOTO.
            if (obj.type.equals(InnerTextMaterialTypes.ARTICLE_GALLERY)) {
                // zdjęcie
                String image = escapeHtml(!Utils.isNullOrEmpty(obj.urlImage) ? obj.urlImage :
                        obj.attachments != null && obj.attachments.size() > 0 && obj.attachments.get(0) != null ? obj.attachments.get(0).url : "");

                String titleText = showArticleJournalistInfo ? "<div style=\"font-weight: bold\" class=\"innerTextTitle\">" + title + "</div>\n" : "";

                // The whole cover is tappable and calls OpenGallery with the id and 'true' but no
                // URL array.
                return new StringBuilder()
                        .append("<div class=\"innerText\" style=\" background-color: #FFFFFF; padding:10px; margin-top:10px; margin-bottom:10px; \">\n")
                        .append("    <div>\n")
                        .append("        <div style=\" background-image:url(")
                        .append(userAvatar)
                        .append("); background-position: 50% 50%; -webkit-background-size: cover; background-size: cover; background-repeat: no-repeat; height: ")
                        .append(avatarSize)
                        .append("px; width: ")
                        .append(avatarSize)
                        .append("px; \" ></div>")
                        .append("        <div class=\"innerTextUsername \"> ")
                        .append(userNick)
                        .append("</div>")
                        .append("\n    </div>")
                        .append("\n    <div>\n")
                            .append(titleText)
                            .append("       <div onclick=\"OpenGallery('")
                            .append(scriptArgument(obj.id))
                            .append("', 'true')\" style=\"position: relative; width:100%; margin-top:10px; margin-bottom: 0px; clear:both; background-color: #FFFFFF;\">")
                            .append("           <div style=\" position: absolute; top: 5px; right: 5px; width: 40px; height: 40px; \"> <img src=\"gallery.png\" > </div>")
                            .append("           <img src=\"")
                            .append(image)
                            .append("\" style=\"text-align:left; width:100%; margin-top:10px;\"/>")
                            .append("       </div>")
                            .append("        <div class=\"innerTextLead\">")
                            .append(lead)
                            .append("</div>")
                            .append("        <div class=\"innerTextContent\">")
                            .append(content)
                            .append("</div>")
                        .append("   </div>\n")
                        .append("</div>")
                        .toString();
            }
        }

        // Any other destinationType, or a Material_Material item with an unlisted obj.type,
        // produces no markup.
        return "";
    }

    /**
     * Returns null for null instead of throwing; TextUtils.htmlEncode replaces <, >, &, ' and "
     * with entities.
     */
    private static String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Makes a value fit inside a single-quoted script string that itself sits in a double-quoted
     * onclick attribute.
     */
    private static String scriptArgument(Object value) {
        // String.valueOf turns null into "null" and calls toString on other objects, so ids of any
        // type can be passed.
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': builder.append("\\\\"); break;
                case '\'': builder.append("\\'"); break;
                case '"': builder.append("\\\""); break;
                case '<': builder.append("\\u003c"); break;
                case '>': builder.append("\\u003e"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                default: builder.append(c);
            }
        }
        // Script escaping must come first, because the browser decodes entities in the attribute
        // before the script parser runs. Example: a'b becomes a\'b, then a\&#39;b; the attribute
        // decodes back to a\'b, and the script reads a'b.
        return escapeHtml(builder.toString());
    }

    /**
     * Builds a script array literal of quoted, URL-encoded attachment URLs for OpenGallery.
     */
    private static String serializeImagesUrls(List<Attachment> attachments) {
        if (attachments != null && attachments.size() > 0) {
            StringBuilder galleryUrls = new StringBuilder();
            galleryUrls.append('[');

            for(Attachment attachment : attachments) {
                // Null attachments and empty URLs are left out rather than written as empty
                // strings.
                if (attachment == null || Utils.isNullOrEmpty(attachment.url)) {
                    continue;
                }

                try {
                    // URLEncoder output has only letters, digits, '.', '-', '*', '_', '+' and '%',
                    // so the quotes and the onclick attribute stay intact; a space becomes '+' and
                    // '/' becomes %2F.
                    String url = URLEncoder.encode(attachment.url, "UTF-8");
                    galleryUrls.append("'" + url + "',");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // A length above 1 means at least one URL was appended, so the trailing comma is
            // dropped; if none were appended the result is "[]".
            if (galleryUrls.length() > 1) {
                // remove last comma
                galleryUrls.deleteCharAt(galleryUrls.length() - 1);
            }
            galleryUrls.append(']');

            String result = galleryUrls.toString();
            Timber.d("Images: " + result);
            return result;
        }

        // A null or empty list gives "", not "[]"; both callers here check for at least one
        // attachment first.
        return "";
    }
}
