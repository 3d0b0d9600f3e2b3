// Stand-in for the app's content server, its sign-in and its upload server, started by the tests
// and by the start command (see StandInServer): the in-memory store they answer from. It is loaded
// from seed.json and changes as uploads and submissions arrive.
package standin;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class Store {
    static final ObjectMapper JSON = new ObjectMapper().enable(JsonParser.Feature.ALLOW_COMMENTS);
    static final String COOKIE = "upload_session";
    // The app reads dates in this form, in UTC (Jackson's default time zone).
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final Pattern RELATIVE_DATE = Pattern.compile("now([+-]\\d+)([dhm])");
    private static final int HOME_NEWS = 10, TOPICS_PAGE = 5, MATERIALS_PAGE = 8;
    private static final long MAX_FILE_SIZE = 100L * 1024 * 1024;
    private static final Map<String, List<String>> EXTENSIONS = Map.of("image", List.of("jpg", "jpeg", "png"), "video", List.of("mp4"));
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A request the server refuses, with the status it answers. */
    static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A file announced by uploadData, sent to upload/file and confirmed by upload/check. */
    static class Upload {
        final String token = randomHex(16), hash = randomHex(16), kind, extension;
        String cookie, name;
        byte[] data;
        long id;

        Upload(String kind, String extension) {
            this.kind = kind;
            this.extension = extension;
        }
    }

    private final List<ObjectNode> categories, users, news, hotTopics, materials, onAir;
    private final JsonNode urgent;
    private final String signInUserId, privacyPolicy;
    private final Set<String> accessTokens = new HashSet<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<Long, Upload> files = new HashMap<>();
    private long nextFileId = 5001;

    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            return new Store(resolve(JSON.readTree(in), Instant.now()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Store(JsonNode seed) {
        categories = list(seed, "categories");
        users = list(seed, "users");
        news = list(seed, "news");
        hotTopics = list(seed, "hotTopics");
        materials = list(seed, "materials");
        onAir = list(seed, "onAir");
        urgent = seed.get("urgent");
        signInUserId = seed.get("signInUserId").asText();
        privacyPolicy = seed.get("privacyPolicy").asText();
    }

    private static List<ObjectNode> list(JsonNode seed, String name) {
        List<ObjectNode> list = new ArrayList<>();
        seed.get(name).forEach(node -> list.add((ObjectNode) node));
        return list;
    }

    /** Puts the server's address in place of {base} and turns "now-3h"-style dates into dates. */
    private static JsonNode resolve(JsonNode node, Instant now) {
        if (node instanceof ObjectNode) {
            ObjectNode object = (ObjectNode) node;
            List<String> names = new ArrayList<>();
            object.fieldNames().forEachRemaining(names::add);
            for (String name : names) {
                object.set(name, resolve(object.get(name), now));
            }
        } else if (node instanceof ArrayNode) {
            ArrayNode array = (ArrayNode) node;
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolve(array.get(i), now));
            }
        } else if (node.isTextual()) {
            Matcher date = RELATIVE_DATE.matcher(node.asText());
            if (date.matches()) {
                ChronoUnit unit = date.group(2).equals("d") ? ChronoUnit.DAYS : date.group(2).equals("h") ? ChronoUnit.HOURS : ChronoUnit.MINUTES;
                return TextNode.valueOf(DATE.format(now.plus(Long.parseLong(date.group(1)), unit)));
            }
            return TextNode.valueOf(node.asText().replace("{base}", StandInServer.BASE));
        }
        return node;
    }

    // ---- content

    JsonNode homePage() {
        ObjectNode page = JSON.createObjectNode();
        ArrayNode informations = page.putArray("informations");
        newest(news, "publishStartDate").stream().limit(HOME_NEWS).forEach(n -> informations.add(newsInfo(n)));
        if (urgent.has("newsId")) {
            page.putObject("ones").set("news", newsInfo(newsById(urgent.get("newsId").asInt())));
        } else if (urgent.has("hotTopicId")) {
            page.putObject("ones").set("hotTopic", hotTopicInfo(topicById(urgent.get("hotTopicId").asInt())));
        }
        ArrayNode topics = page.putArray("hotTopics");
        openTopics(true).forEach(t -> topics.add(hotTopicInfo(t)));
        openTopics(false).forEach(t -> topics.add(hotTopicInfo(t)));
        page.putArray("onAir").addAll(onAir);
        return page;
    }

    JsonNode categories() {
        return JSON.createArrayNode().addAll(categories);
    }

    /** Newest first; category 0 stands for all news. */
    JsonNode newsList(int categoryId, int page, int limit) {
        if (limit < 1) {
            throw new Refused(400, "Nieprawidłowy limit: " + limit);
        }
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode n : newest(news, "publishStartDate")) {
            boolean wanted = categoryId == 0;
            for (JsonNode category : n.path("related").path("categories")) {
                wanted |= category.path("id").asInt() == categoryId;
            }
            if (wanted) {
                found.add(n);
            }
        }
        ArrayNode list = JSON.createArrayNode();
        page(found, page, limit).forEach(n -> list.add(newsSummary(n)));
        return list;
    }

    JsonNode newsDetail(int id) {
        return newsById(id).deepCopy();
    }

    /** A newsroom gallery, as the news carry it in their inner texts. */
    JsonNode gallery(String id) {
        for (ObjectNode n : news) {
            for (JsonNode innerText : n.path("related").path("innerTexts")) {
                JsonNode gallery = innerText.path("destinationObject");
                if (innerText.path("destinationType").asText().equals("Gallery_Gallery") && gallery.path("id").asText().equals(id)) {
                    return gallery.deepCopy();
                }
            }
        }
        throw new Refused(404, "Nie ma galerii " + id);
    }

    /** Page 1 brings the promoted topics; every page brings the next open ones. */
    JsonNode hotTopicsList(int page) {
        ObjectNode list = JSON.createObjectNode();
        ArrayNode promoted = list.putArray("promoted"), opened = list.putArray("opened");
        if (page == 1) {
            openTopics(true).forEach(t -> promoted.add(hotTopic(t)));
        }
        page(openTopics(false), page, TOPICS_PAGE).forEach(t -> opened.add(hotTopic(t)));
        return list;
    }

    JsonNode hotTopicDetail(int id, int page) {
        ObjectNode topic = topicById(id);
        ObjectNode detail = hotTopic(topic);
        ArrayNode list = detail.with("related").putArray("materials");
        page(materialsOf(topic), page, MATERIALS_PAGE).forEach(m -> list.add(material(m)));
        return detail;
    }

    JsonNode hotTopicMaterials(int id, int page) {
        ObjectNode topic = topicById(id);
        ArrayNode items = JSON.createArrayNode();
        for (ObjectNode m : page(materialsOf(topic), page, MATERIALS_PAGE)) {
            ObjectNode item = items.addObject();
            item.put("status", m.path("status").asText()).put("hot", 0).put("sourceId", id).put("destinationType", "Material");
            item.putObject("related").set("material", material(m));
        }
        return items;
    }

    JsonNode articleEntryDetails(int id) {
        ObjectNode m = find(materials, n -> n.path("id").asInt() == id && n.path("type").asText().equals("ARTICLE"), "Nie ma artykułu " + id);
        ObjectNode details = JSON.createObjectNode().put("id", id);
        for (String field : List.of("title", "lead", "content", "status", "createDate")) {
            details.set(field, m.get(field));
        }
        ObjectNode related = details.putObject("related");
        if (m.has("userId")) {
            related.set("user", publicUser(userById(m.get("userId").asText())));
        }
        related.set("innerTexts", m.has("innerTexts") ? m.get("innerTexts") : JSON.createArrayNode());
        return details;
    }

    JsonNode profile(String userId, String token) {
        ObjectNode user = signedUser(userId, token);
        ObjectNode profile = publicUser(user);
        ArrayNode list = profile.putObject("related").putArray("materials");
        // oldest first: the app's list shows them reversed, newest first
        List<ObjectNode> own = newest(filter(materials, m -> userId.equals(m.path("userId").asText(null))), "createDate");
        Collections.reverse(own);
        own.forEach(m -> list.add(material(m)));
        return profile;
    }

    JsonNode privacyPolicy() {
        return JSON.createObjectNode().put("privacy_policy", privacyPolicy);
    }

    // ---- sign-in

    /** Any authorization code gives a fresh access token. */
    JsonNode accessToken(String code) {
        if (code == null || code.isBlank()) {
            throw new Refused(400, "Brak kodu autoryzacji");
        }
        String token = randomHex(20);
        accessTokens.add(token);
        return JSON.createObjectNode().put("access_token", token).put("token_type", "bearer");
    }

    /** A token issued here logs in the sign-in user; any other one fails, as the app expects. */
    JsonNode login(String accessToken) {
        ObjectNode answer = JSON.createObjectNode();
        if (accessToken == null || !accessTokens.contains(accessToken)) {
            return answer.put("result", "failed").put("status", "error").put("code", 401)
                    .put("info", "Logowanie nie powiodło się: nieznany token dostępu.");
        }
        ObjectNode user = userById(signInUserId);
        return answer.put("result", "ok").put("status", "ok").put("userId", user.get("id").asInt())
                .put("nick", user.path("nick").asText()).put("avatar", user.path("avatar").asText(null))
                .put("token", user.get("token").asText());
    }

    // ---- submissions: "opinions", "images" or "videos", by a signed user or anonymously

    JsonNode submit(String kind, Map<String, List<String>> form) {
        String title = first(form, "title", ""), content = first(form, "content", "");
        ObjectNode m = JSON.createObjectNode();
        m.put("id", String.valueOf(materials.stream().mapToInt(n -> n.path("id").asInt()).max().orElse(3000) + 1));
        String userId = first(form, "userId", null);
        if (userId != null) {
            signedUser(userId, first(form, "token", null));
            m.put("userId", userId);
        } else if (first(form, "nick", "").isBlank() || first(form, "email", "").isBlank()) {
            throw new Refused(400, "Podaj nick i adres e-mail");
        } else {
            m.put("authorNick", first(form, "nick", ""));
        }
        String hotTopicId = first(form, "hotTopicId", null);
        if (hotTopicId != null) {
            m.put("hotTopicId", topicById(Integer.parseInt(hotTopicId)).get("id").asInt());
        }
        ArrayNode attachments = JSON.createArrayNode();
        if (kind.equals("opinions")) {
            if (content.isBlank()) {
                throw new Refused(400, "Opinia jest pusta");
            }
            m.put("type", "ARTICLE_OPINION").put("title", content);
        } else if (kind.equals("images")) {
            List<String> ids = form.getOrDefault("fileIds", List.of());
            if (ids.isEmpty()) {
                throw new Refused(400, "Brak zdjęć");
            }
            ids.forEach(id -> attachments.add(attachment(uploaded(id, "image"))));
            m.put("type", "ARTICLE_GALLERY").put("title", title).put("urlImage", attachments.get(0).get("url").asText());
        } else {
            attachments.add(attachment(uploaded(first(form, "fileId", ""), "video")));
            m.put("type", "ARTICLE_VIDEO").put("title", title).put("urlImage", StandInServer.BASE + "media/still.png");
        }
        m.put("lead", "").put("content", content).put("status", "ACCEPTED").put("createDate", DATE.format(Instant.now()))
                .put("_objectType", "Material").set("attachments", attachments);
        materials.add(m);
        return JSON.createObjectNode().put("taskId", m.get("id").asLong()).put("status", "ok");
    }

    // ---- upload server

    JsonNode uploadData(String fileType, String extension) {
        String ext = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
        if (fileType == null || !EXTENSIONS.getOrDefault(fileType, List.of()).contains(ext)) {
            throw new Refused(415, "Nieobsługiwany typ pliku: " + fileType + "/" + extension);
        }
        Upload upload = new Upload(fileType, ext);
        uploads.put(upload.token, upload);
        return JSON.createObjectNode().put("MAX_FILE_SIZE", MAX_FILE_SIZE).put("hash", upload.hash)
                .put("portal_id", 1).put("listener", 0).put("file_type", fileType.equals("image") ? 1 : 2).put("wait_until_ready", 1)
                .put("upload_uri", StandInServer.BASE + "upload/file").put("upload_uri_prod", StandInServer.BASE + "upload/file")
                .put("check_uri", StandInServer.BASE + "upload/check").put("check_uri_prod", StandInServer.BASE + "upload/check")
                .put("token", upload.token);
    }

    /** Stores the file sent under an announced token; answers the session cookie for the check. */
    String uploadFile(Map<String, Forms.Part> parts) {
        Upload upload = uploads.get(text(parts, "token"));
        Forms.Part file = parts.get("file_upload");
        if (upload == null || upload.data != null || !upload.hash.equals(text(parts, "hash"))) {
            throw new Refused(403, "Nieznany token lub hash");
        }
        if (file == null || file.filename == null || !file.filename.toLowerCase(Locale.ROOT).endsWith("." + upload.extension)) {
            throw new Refused(400, "Brak pliku ." + upload.extension);
        }
        if (file.data.length > MAX_FILE_SIZE) {
            throw new Refused(413, "Plik jest za duży");
        }
        upload.name = file.filename;
        upload.data = file.data;
        upload.id = nextFileId++;
        upload.cookie = randomHex(16);
        files.put(upload.id, upload);
        return upload.cookie;
    }

    JsonNode uploadCheck(String token, String cookies) {
        Upload upload = uploads.get(token);
        if (upload == null || upload.data == null || cookies == null || !cookies.contains(COOKIE + "=" + upload.cookie)) {
            throw new Refused(403, "Nieznana sesja wysyłki");
        }
        return JSON.createObjectNode().put("id", upload.id).put("status", "ready").put("orgFilesize", upload.data.length)
                .put("orgName", upload.name).put("thumb", preview(upload)).put("fileName", upload.id + "." + upload.extension);
    }

    Upload file(long id) {
        Upload upload = files.get(id);
        if (upload == null) {
            throw new Refused(404, "Nie ma pliku " + id);
        }
        return upload;
    }

    // ---- JSON the app reads

    private ObjectNode newsSummary(ObjectNode n) {
        ObjectNode summary = n.deepCopy();
        summary.remove("content");
        summary.with("related").remove("innerTexts");
        return summary;
    }

    private ObjectNode newsInfo(ObjectNode n) {
        return info("news", newsSummary(n), n);
    }

    /** An item the home page lists: the item under its key, beside its photo and video. */
    private static ObjectNode info(String key, ObjectNode item, ObjectNode stored) {
        ObjectNode info = JSON.createObjectNode();
        info.set(key, item);
        info.set("photo", stored.path("related").get("photo"));
        info.set("video", stored.path("related").get("video"));
        return info;
    }

    /** A hot topic with its counters computed from its materials. */
    private ObjectNode hotTopic(ObjectNode t) {
        List<ObjectNode> list = materialsOf(t);
        ObjectNode topic = t.deepCopy();
        topic.put("materialCounter", String.valueOf(list.size()));
        topic.put("countUniqueUsers", String.valueOf(list.stream()
                .map(m -> m.has("userId") ? "user " + m.get("userId").asText() : "nick " + m.path("authorNick").asText())
                .collect(Collectors.toSet()).size()));
        return topic;
    }

    private ObjectNode hotTopicInfo(ObjectNode t) {
        return info("hotTopic", hotTopic(t), t);
    }

    /** A material as the app reads it: its hot topic and user under related, store keys left out. */
    private ObjectNode material(ObjectNode m) {
        ObjectNode material = m.deepCopy();
        material.remove(List.of("hotTopicId", "userId", "innerTexts"));
        ObjectNode related = material.putObject("related");
        if (m.has("hotTopicId")) {
            ObjectNode topic = topicById(m.get("hotTopicId").asInt());
            related.putObject("hotTopic").put("id", topic.get("id").asInt()).put("title", topic.get("title").asText()).put("_objectType", "HotTopic");
        }
        if (m.has("userId")) {
            related.set("user", publicUser(userById(m.get("userId").asText())));
        }
        return material;
    }

    private ObjectNode attachment(Upload upload) {
        ObjectNode attachment = JSON.createObjectNode().put("id", String.valueOf(upload.id)).put("title", "").put("description", "")
                .put("size", String.valueOf(upload.data.length)).put("url", StandInServer.BASE + "uploads/" + upload.id + "." + upload.extension)
                .put("fileType", StandInServer.contentType(upload.name)).put("urlPreview", preview(upload));
        return upload.kind.equals("video") ? attachment.put("duration", "0") : attachment;
    }

    private static String preview(Upload upload) {
        return upload.kind.equals("image") ? StandInServer.BASE + "uploads/" + upload.id + "." + upload.extension : StandInServer.BASE + "media/still.png";
    }

    private static ObjectNode publicUser(ObjectNode user) {
        ObjectNode copy = user.deepCopy();
        copy.remove("token");
        return copy;
    }

    // ---- lookups

    private ObjectNode signedUser(String userId, String token) {
        ObjectNode user = filter(users, u -> u.get("id").asText().equals(userId)).stream().findFirst().orElse(null);
        if (user == null || token == null || !token.equals(user.get("token").asText())) {
            throw new Refused(403, "Nieprawidłowy użytkownik lub token");
        }
        return user;
    }

    private Upload uploaded(String id, String kind) {
        Upload upload = id.matches("\\d+") ? files.get(Long.parseLong(id)) : null;
        if (upload == null || !upload.kind.equals(kind)) {
            throw new Refused(400, "Nieznany plik: " + id);
        }
        return upload;
    }

    private boolean isOpen(ObjectNode topic) {
        String now = DATE.format(Instant.now());
        String close = topic.path("closeDate").asText("");
        return topic.path("openDate").asText("").compareTo(now) <= 0 && (close.isEmpty() || close.compareTo(now) > 0);
    }

    private List<ObjectNode> openTopics(boolean promoted) {
        return newest(filter(hotTopics, t -> isOpen(t) && (t.path("promoted").asInt() == 1) == promoted), "publishStartDate");
    }

    private List<ObjectNode> materialsOf(ObjectNode topic) {
        return newest(filter(materials, m -> m.path("hotTopicId").asInt() == topic.get("id").asInt()), "createDate");
    }

    private ObjectNode newsById(int id) {
        return find(news, n -> n.get("id").asInt() == id, "Nie ma wiadomości " + id);
    }

    private ObjectNode topicById(int id) {
        return find(hotTopics, t -> t.get("id").asInt() == id, "Nie ma tematu " + id);
    }

    private ObjectNode userById(String id) {
        return find(users, u -> u.get("id").asText().equals(id), "Nie ma użytkownika " + id);
    }

    private static ObjectNode find(List<ObjectNode> list, Predicate<ObjectNode> test, String missing) {
        return list.stream().filter(test).findFirst().orElseThrow(() -> new Refused(404, missing));
    }

    private static List<ObjectNode> filter(List<ObjectNode> list, Predicate<ObjectNode> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    /** Newest first by the given date ("yyyy-MM-dd HH:mm:ss" sorts as text), then by id. */
    private static List<ObjectNode> newest(Collection<ObjectNode> items, String dateField) {
        List<ObjectNode> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparing((ObjectNode n) -> n.path(dateField).asText())
                .thenComparingLong(n -> n.path("id").asLong()).reversed());
        return sorted;
    }

    private static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.max(page - 1, 0) * size;
        return from >= items.size() ? List.of() : items.subList(from, Math.min(from + size, items.size()));
    }

    private static String first(Map<String, List<String>> form, String name, String otherwise) {
        List<String> values = form.get(name);
        return values == null || values.isEmpty() ? otherwise : values.get(0);
    }

    private static String text(Map<String, Forms.Part> parts, String name) {
        Forms.Part part = parts.get(name);
        return part == null ? null : part.text();
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
