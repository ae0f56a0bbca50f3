/*
 * STAND-IN for the campus headlines news backend, a server that can't be had here.
 *
 * A small HTTP server (com.sun.net.httpserver) on 127.0.0.1:80 (system property stubserver.address
 * sets another loopback address), and on port 443 with TLS (the key pair that the build makes), that
 * answers every endpoint the app calls, logins over TLS only, computing each reply from its data file
 * (stubs/server/data.json) and the request: paging,
 * stored comments, votes, praises, favourites and logins. That state lives in memory per started
 * instance and starts from the data file each time. It also serves the media files that the data
 * names (stubs/server/files), the default avatar, and a plain HTML page for each article's linkurl.
 * Routing ignores the host: /index.php?...&a=NAME and /index.php/Headlines[v2]/NAME[/...] run NAME.
 * The JVM reaches it by the app's fixed host names through -Djdk.net.hosts.file=stubs/server/hosts.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final String AVATAR_PATH = "/Public/default_user_logo/41.jpg";
    private static final int COMMENT_PAGE = 20;

    // The data file's shape. Gson fills these; requests then change them in memory.
    static class Data {
        Settings settings;
        List<User> users = new ArrayList<>();
        List<String> focus = new ArrayList<>();
        List<Topic> topics = new ArrayList<>();
        List<Article> articles = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Settings {
        String privatekey, appid, version, versionurl, defaultheadface;
        Launch launch;
    }

    static class Launch {
        String version, type, url, updatetime, launchimageurl;
    }

    static class User {
        String memberid, username, password, nick, headface;
        List<String> favourites = new ArrayList<>();
    }

    static class Topic {
        String topicid, title, image, addtime;
        List<String> articles = new ArrayList<>();
    }

    static class Article {
        String articleid, type_id, title, source, author, endtime, browsenum, praise, istopics, issole;
        String linkurl, content, isvote, redpointtitle, redpointnum, bluepointtitle, bluepointnum;
        String audio_url, audiotime, video_url, videotime;
        List<String> images = new ArrayList<>();
        List<String> descriptions = new ArrayList<>();
        List<String> relation = new ArrayList<>();
    }

    static class Comment {
        String commentid, contentid, memberid, username, headface, content, createtime;
        List<Reply> reply = new ArrayList<>();
    }

    static class Reply {
        String id, memberid, tomemberid, username, content, createtime;
    }

    private final Data data;
    private final Path files;
    private final HttpServer http;
    private final HttpsServer https;
    private final Set<String> votes = new HashSet<>();
    private final Set<String> praises = new HashSet<>();
    private int lastCommentId;

    private StubServer(Path dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
        files = dataFile.toAbsolutePath().getParent().resolve("files");
        for (Comment c : data.comments) {
            lastCommentId = Math.max(lastCommentId, Integer.parseInt(c.commentid));
        }
        String address = System.getProperty("stubserver.address", "127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", this::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::handle);
        https.start();
    }

    /** TLS of port 443: the key pair that the build makes (target/stub-tls.p12), which the tests' JVM trusts. */
    private static SSLContext tls() throws IOException {
        char[] password = "stubserver".toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get("target/stub-tls.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            // Once a test runs, Robolectric puts Conscrypt first among the JVM's providers, and the JDK's own TLS
            // engine can no longer set itself up (Conscrypt refuses its binary EC curves): Conscrypt serves when
            // it is there, else the JDK's engine is set up now.
            SSLContext tls = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            tls.createSSLEngine();
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Loads stubs/server/data.json (relative to the working directory) and listens on 127.0.0.1:80 and :443 (TLS). */
    public static StubServer start() throws IOException {
        return start(Paths.get("stubs/server/data.json"));
    }

    public static StubServer start(Path dataFile) throws IOException {
        return new StubServer(dataFile);
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/server/data.json"));
        System.out.println("News backend stand-in listening on 127.0.0.1:80 and :443 (TLS)");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String action = action(path, p);
            try (InputStream in = ex.getRequestBody()) {
                form(new String(in.readAllBytes(), UTF_8), p);
            }
            Path file;
            Article page;
            if (action != null) {
                // Credentials are taken over TLS only.
                Object reply = "login".equals(action) && !(ex instanceof HttpsExchange) ? fail("请使用HTTPS登录") : api(action, p);
                if (reply == null) {
                    send(ex, 404, JSON, "{\"result\":0,\"msg\":\"unknown action\"}".getBytes(UTF_8));
                } else {
                    send(ex, 200, JSON, GSON.toJson(reply).getBytes(UTF_8));
                }
            } else if ((file = localFile(path)) != null) {
                send(ex, 200, contentType(file), Files.readAllBytes(file));
            } else if ((page = articleByLink(path)) != null) {
                send(ex, 200, "text/html; charset=utf-8", html(page).getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** Adds the pairs of an application/x-www-form-urlencoded text; keys are kept as sent (" type"). */
    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    /** The action a path names: /index.php?a=NAME (query only) or /index.php/Headlines[v2]/NAME/... */
    private static String action(String path, Map<String, String> query) {
        if (path.equals("/index.php")) {
            return query.get("a");
        }
        for (String prefix : new String[] {"/index.php/Headlines/", "/index.php/Headlinesv2/"}) {
            if (path.startsWith(prefix)) {
                return path.substring(prefix.length()).split("/")[0];
            }
        }
        return null;
    }

    /** The file under files/ that a URL path names, the default avatar included; null if none. */
    private Path localFile(String path) {
        String name = path.equals(AVATAR_PATH) ? "avatar.png"
                : path.startsWith("/files/") ? path.substring("/files/".length()) : null;
        if (name == null || !name.matches("[A-Za-z0-9_-]+\\.[a-z0-9]+")) {
            return null;
        }
        Path f = files.resolve(name);
        return Files.isRegularFile(f) ? f : null;
    }

    private static String contentType(Path f) {
        String name = f.getFileName().toString();
        return name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    private Article articleByLink(String path) {
        for (Article a : data.articles) {
            if (a.linkurl != null && URI.create(a.linkurl).getPath().equals(path)) {
                return a;
            }
        }
        return null;
    }

    /** The article's web page: title, source and text with its images; addpraise/hidepraise for the app. */
    private static String html(Article a) {
        String body = esc(or(a.content, ""));
        for (String img : a.images) {
            body = body.replaceFirst("\\[img\\]", Matcher.quoteReplacement("<img src=\"" + esc(img) + "\" width=\"100%\">"));
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(a.title) + "</title>\n"
                + "<script>function addpraise(){var e=document.getElementById('praise');e.textContent=Number(e.textContent)+1;}\n"
                + "function hidepraise(){document.getElementById('like').style.display='none';}</script></head>\n"
                + "<body><h1>" + esc(a.title) + "</h1>\n<p>" + esc(a.source) + "</p>\n<p>" + body.replace("\n", "<br>\n")
                + "</p>\n<p id=\"like\">赞 <span id=\"praise\">" + or(a.praise, "0") + "</span></p></body></html>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- API ----

    private Object api(String action, Map<String, String> p) {
        return switch (action) {
            case "launchinfo" -> launchInfo(p);
            case "version" -> version(p);
            case "newslist" -> newsList(p, Comparator.comparingLong((Article a) -> Long.parseLong(a.endtime)).reversed());
            case "hotlist" -> newsList(p, Comparator.comparingLong((Article a) -> Long.parseLong(a.browsenum)).reversed());
            case "topiclist" -> topicList(p);
            case "newsdata" -> newsData(p);
            case "getnewsbyid" -> newsById(p);
            case "imagedata" -> imageData(p);
            case "audio" -> audio(p);
            case "video" -> video(p);
            case "commentlist" -> commentList(p);
            case "add_comment" -> addComment(p);
            case "vote" -> vote(p);
            case "praise" -> praise(p);
            case "add_collection" -> addCollection(p);
            case "collection_show" -> collectionShow(p);
            case "login" -> login(p);
            case "replylist" -> replyList(p);
            default -> null;
        };
    }

    private Object launchInfo(Map<String, String> p) {
        Launch l = data.settings.launch;
        if (!data.settings.appid.equals(p.get("appid"))) {
            return fail("未知应用");
        }
        return ok(obj("appid", data.settings.appid, "version", l.version, "url", l.url, "type", l.type,
                "updatetime", l.updatetime, "launchimageurl", l.launchimageurl));
    }

    /** The key is md5(uuid + "android" + private key), as MainActivity builds it. */
    private Object version(Map<String, String> p) {
        String key = DigestUtils.md5Hex(p.getOrDefault("uuid", "") + "android" + data.settings.privatekey);
        if (!key.equals(p.get("key"))) {
            return fail("密钥错误");
        }
        return ok(obj("version", data.settings.version, "url", data.settings.versionurl));
    }

    private Object newsList(Map<String, String> p, Comparator<Article> order) {
        List<Article> all = new ArrayList<>(data.articles);
        all.sort(order);
        List<Article> page = page(all, p);
        if (all.isEmpty() || page == null) {
            return fail("没有数据");
        }
        List<Object> focus = new ArrayList<>();
        for (Article a : articles(data.focus)) {
            focus.add(obj("articleid", a.articleid, "typeid", a.type_id, "title", a.title, "source", a.source,
                    "author", a.author, "endtime", a.endtime, "linkurl", a.linkurl, "image", image(a),
                    "browsenum", a.browsenum, "commentsnum", commentsNum(a), "istopics", a.istopics, "issole", a.issole));
        }
        return obj("result", 1, "total", String.valueOf(all.size()), "data", obj("focus", focus, "list", listItems(page)));
    }

    private Object topicList(Map<String, String> p) {
        for (Topic t : data.topics) {
            if (t.topicid.equals(p.get("topicid"))) {
                List<Article> all = articles(t.articles);
                List<Article> page = page(all, p);
                if (page == null) {
                    return fail("参数错误");
                }
                List<Map<String, Object>> list = listItems(page);
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).put("image", image(page.get(i)));
                }
                Object banner = obj("images", t.image, "addtime", t.addtime, "topicid", t.topicid, "title", t.title);
                return obj("result", 1, "total", String.valueOf(all.size()), "data", obj("banner", banner, "list", list));
            }
        }
        return fail("专题不存在");
    }

    private Object newsData(Map<String, String> p) {
        Article a = article(p.get("articleid"));
        if (a == null) {
            return fail("文章不存在");
        }
        return ok(obj("title", a.title, "source", a.source, "articleid", a.articleid, "endtime", a.endtime,
                "image", image(a), "praise", or(a.praise, "0"), "isvote", or(a.isvote, "0"), "commentsnum", commentsNum(a),
                "bluepointtitle", a.bluepointtitle, "bluepointnum", a.bluepointnum,
                "redpointtitle", a.redpointtitle, "redpointnum", a.redpointnum,
                "content", content(a), "relation", relation(a)));
    }

    private Object newsById(Map<String, String> p) {
        Article a = article(p.get("articleid"));
        if (a == null) {
            return obj("ret", 0, "retinfo", obj("errormsg", "文章不存在"));
        }
        Object info = obj("articleid", a.articleid, "title", a.title, "author", a.author, "source", a.source,
                "linkurl", a.linkurl, "image", image(a), "content", a.content, "browsenum", a.browsenum,
                "praise", or(a.praise, "0"), "commentsnum", commentsNum(a), "endtime", a.endtime);
        return obj("ret", 1, "retinfo", obj("data", info, "errormsg", ""));
    }

    /** An image set's pictures; direction "0" is landscape, "1" portrait. */
    private Object imageData(Map<String, String> p) {
        Article a = article(p.get("articleid"));
        if (a == null || !"4".equals(a.type_id)) {
            return fail("图集不存在");
        }
        List<Object> images = new ArrayList<>();
        for (int i = 0; i < a.images.size(); i++) {
            int[] size = pngSize(a.images.get(i));
            images.add(obj("id", String.valueOf(Integer.parseInt(a.articleid) * 100 + i + 1), "articleid", a.articleid,
                    "priority", String.valueOf(i + 1), "pic", a.images.get(i),
                    "direction", size != null && size[0] < size[1] ? "1" : "0",
                    "description", i < a.descriptions.size() ? a.descriptions.get(i) : ""));
        }
        Object info = obj("title", a.title, "source", a.source, "articleid", a.articleid, "endtime", a.endtime,
                "image", image(a), "commentsnum", commentsNum(a), "issole", a.issole, "istopics", a.istopics,
                "browsenum", a.browsenum, "author", a.author, "type_id", a.type_id);
        return ok(obj("info", info, "images", images));
    }

    private Object audio(Map<String, String> p) {
        Article a = article(p.get("articleid"));
        if (a == null || a.audio_url == null) {
            return fail("音频不存在");
        }
        return ok(obj("articleid", a.articleid, "title", a.title, "source", a.source, "audio_url", a.audio_url,
                "audio_thumb", image(a), "endtime", a.endtime, "audiotime", a.audiotime));
    }

    private Object video(Map<String, String> p) {
        Article a = article(p.get("articleid"));
        if (a == null) {
            return fail("视频不存在");
        }
        // an article without a video: success with no video record
        Object video = a.video_url == null ? null : obj("articleid", a.articleid, "title", a.title, "source", a.source, "video_url", a.video_url,
                "video_thumb", image(a), "endtime", a.endtime, "isvote", or(a.isvote, "0"),
                "videotime", a.videotime, "content", content(a));
        return ok(obj("videodata", video, "relation", relation(a)));
    }

    /** Comments newest first, with floors counted from the oldest; "page" gives pages of 20. */
    private Object commentList(Map<String, String> p) {
        Article a = article(p.containsKey("contentid") ? p.get("contentid") : p.get("articleid"));
        if (a == null) {
            return fail("文章不存在");
        }
        List<Comment> list = comments(a);
        List<Object> items = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            items.add(commentItem(list.get(i), i + 1, a));
        }
        if (p.containsKey("page")) {
            int page;
            try {
                page = Integer.parseInt(p.get("page"));
            } catch (NumberFormatException e) {
                return fail("参数错误");
            }
            int from = Math.max(0, page - 1) * COMMENT_PAGE;
            items = items.subList(Math.min(from, items.size()), Math.min(from + COMMENT_PAGE, items.size()));
        }
        return ok(items);
    }

    private Object commentItem(Comment c, int floor, Article a) {
        List<Object> replies = new ArrayList<>();
        for (Reply r : c.reply) {
            replies.add(obj("id", r.id, "appid", data.settings.appid, "commentid", c.commentid, "content", r.content,
                    "memberid", r.memberid, "tomemberid", r.tomemberid, "username", name(r.memberid, r.username),
                    "tousername", name(r.tomemberid, c.username), "createtime", r.createtime,
                    "headface", face(r.memberid, null)));
        }
        return obj("appid", data.settings.appid, "commentid", c.commentid, "contentid", c.contentid,
                "memberid", c.memberid, "content", c.content, "username", name(c.memberid, c.username),
                "headface", face(c.memberid, c.headface), "createtime", c.createtime, "floor", String.valueOf(floor),
                "replynums", String.valueOf(c.reply.size()), "title", a.title, "reply", replies);
    }

    /**
     * Two field styles: (contentid, memberid, username, headface, content), memberid "0" for a guest;
     * or (articleid, uid, key, content) with key = md5(articleid + private key). Members' names come
     * from their accounts.
     */
    private Object addComment(Map<String, String> p) {
        Comment c = new Comment();
        if (p.containsKey("contentid")) {
            c.contentid = p.get("contentid");
            c.memberid = p.getOrDefault("memberid", "0");
            c.username = p.get("username");
            c.headface = p.get("headface");
        } else {
            c.contentid = p.get("articleid");
            c.memberid = p.get("uid");
            if (!DigestUtils.md5Hex(c.contentid + data.settings.privatekey).equals(p.get("key"))) {
                return fail("密钥错误");
            }
        }
        String content = p.get("content");
        if (article(c.contentid) == null) {
            return fail("文章不存在");
        }
        if (!"0".equals(c.memberid) && user(c.memberid) == null) {
            return fail("用户不存在");
        }
        if (content == null || content.trim().isEmpty()) {
            return fail("评论内容不能为空");
        }
        c.content = content;
        c.createtime = now();
        c.commentid = String.valueOf(++lastCommentId);
        data.comments.add(c);
        return obj("result", 1, "msg", "评论成功", "data", obj("commentid", c.commentid));
    }

    /** type "1" red, "2" blue; one vote per device (uuid) and article. */
    private Object vote(Map<String, String> p) {
        Article a = article(p.get("articleid"));
        String type = p.get("type");
        if (a == null || !"1".equals(a.isvote) || !("1".equals(type) || "2".equals(type))) {
            return fail("投票无效");
        }
        if (!votes.add(a.articleid + "/" + p.getOrDefault("uuid", ""))) {
            return fail("不能重复投票");
        }
        if (type.equals("1")) {
            a.redpointnum = plusOne(a.redpointnum);
        } else {
            a.bluepointnum = plusOne(a.bluepointnum);
        }
        return obj("result", 1, "msg", "投票成功");
    }

    /** One praise per device (uuid) and article; replies with the new count. */
    private Object praise(Map<String, String> p) {
        Article a = article(p.get("articleid"));
        if (a == null) {
            return obj("ret", 0, "retinfo", obj("errormsg", "文章不存在"));
        }
        if (!praises.add(a.articleid + "/" + p.getOrDefault("uuid", ""))) {
            return obj("ret", 0, "retinfo", obj("errormsg", "已经赞过了"));
        }
        a.praise = plusOne(a.praise);
        return obj("ret", 1, "retinfo", obj("data", a.praise, "errormsg", ""));
    }

    private Object addCollection(Map<String, String> p) {
        User u = user(p.get("memberid"));
        Article a = article(p.get("contentid"));
        if (u == null || a == null) {
            return fail("收藏失败");
        }
        if (u.favourites.contains(a.articleid)) {
            return fail("已经收藏过了");
        }
        u.favourites.add(a.articleid);
        return ok(obj("contentid", a.articleid, "appid", p.getOrDefault("appid", data.settings.appid),
                "memberid", u.memberid, "title", a.title, "type", a.type_id));
    }

    /** A member's favourites, newest first, paged like the news list. */
    private Object collectionShow(Map<String, String> p) {
        User u = user(p.get("memberid"));
        if (u == null || u.favourites.isEmpty()) {
            return fail("没有收藏");
        }
        List<Article> all = articles(u.favourites);
        Collections.reverse(all);
        List<Article> page = page(all, p);
        if (page == null) {
            return fail("参数错误");
        }
        return obj("result", 1, "total", String.valueOf(all.size()), "data", listItems(page));
    }

    private Object login(Map<String, String> p) {
        for (User u : data.users) {
            if (u.username.equals(p.get("username")) && u.password.equals(p.get("password"))) {
                return obj("result", 1, "msg", "登录成功", "info", obj("memberid", u.memberid, "nick", u.nick,
                        "openid", "", "headface", u.headface, "type", "local", "name", u.username));
            }
        }
        return fail("用户名或密码错误");
    }

    /** A bare array: the replies that others gave to uid's comments, newest first. */
    private Object replyList(Map<String, String> p) {
        String uid = p.get("uid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Comment c : data.comments) {
            if (!c.memberid.equals(uid)) {
                continue;
            }
            for (Reply r : c.reply) {
                if (!uid.equals(r.memberid)) {
                    Article a = article(c.contentid);
                    rows.add(obj("comment", c.content, "reply", r.content, "name", name(r.memberid, r.username),
                            "time", r.createtime, "title", a == null ? "" : a.title, "articleid", c.contentid));
                }
            }
        }
        rows.sort(Comparator.comparingLong((Map<String, Object> m) -> Long.parseLong((String) m.get("time"))).reversed());
        return rows;
    }

    // ---- data helpers ----

    /** The slice [start, start + limit) of the list; null when start or limit is missing or bad. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int start;
        int limit;
        try {
            start = Integer.parseInt(p.get("start"));
            limit = Integer.parseInt(p.get("limit"));
        } catch (NumberFormatException e) {
            return null;
        }
        if (start < 0 || limit <= 0) {
            return null;
        }
        int from = Math.min(start, all.size());
        return all.subList(from, from + Math.min(limit, all.size() - from));
    }

    private List<Map<String, Object>> listItems(List<Article> articles) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Article a : articles) {
            list.add(obj("articleid", a.articleid, "type_id", a.type_id, "title", a.title, "source", a.source,
                    "author", a.author, "endtime", a.endtime, "images", a.images, "linkurl", a.linkurl,
                    "browsenum", a.browsenum, "commentsnum", commentsNum(a), "istopics", a.istopics, "issole", a.issole));
        }
        return list;
    }

    /** The text and the images that its [img] markers stand for, each with its width to height ratio. */
    private Object content(Article a) {
        List<Object> images = new ArrayList<>();
        String text = or(a.content, "");
        int markers = text.split("\\[img\\]", -1).length - 1;
        for (String img : a.images.subList(0, Math.min(markers, a.images.size()))) {
            int[] size = pngSize(img);
            images.add(obj("img", img, "bili", size == null ? "1" : String.format(Locale.ROOT, "%.2f", (float) size[0] / size[1])));
        }
        return obj("content_str", text, "images", images);
    }

    private List<Object> relation(Article a) {
        List<Object> list = new ArrayList<>();
        for (Article r : articles(a.relation)) {
            list.add(obj("articleid", r.articleid, "source", r.source, "title", r.title, "linkurl", r.linkurl,
                    "endtime", r.endtime, "image", image(r), "type_id", r.type_id, "images", r.images));
        }
        return list;
    }

    /** Width and height of a PNG that this server holds, or null. */
    private int[] pngSize(String url) {
        Path f = localFile(URI.create(url).getPath());
        if (f == null) {
            return null;
        }
        try (InputStream in = Files.newInputStream(f)) {
            byte[] head = in.readNBytes(24);
            if (head.length < 24 || head[1] != 'P' || head[2] != 'N' || head[3] != 'G') {
                return null;
            }
            return new int[] {ByteBuffer.wrap(head).getInt(16), ByteBuffer.wrap(head).getInt(20)};
        } catch (IOException e) {
            return null;
        }
    }

    private Article article(String id) {
        for (Article a : data.articles) {
            if (a.articleid.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The articles of the ids, in their order; unknown ids are left out. */
    private List<Article> articles(List<String> ids) {
        List<Article> list = new ArrayList<>();
        for (String id : ids) {
            Article a = article(id);
            if (a != null) {
                list.add(a);
            }
        }
        return list;
    }

    private User user(String memberid) {
        for (User u : data.users) {
            if (u.memberid.equals(memberid)) {
                return u;
            }
        }
        return null;
    }

    /** The article's comments, oldest first. */
    private List<Comment> comments(Article a) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : data.comments) {
            if (c.contentid.equals(a.articleid)) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong((Comment c) -> Long.parseLong(c.createtime))
                .thenComparingInt(c -> Integer.parseInt(c.commentid)));
        return list;
    }

    private String commentsNum(Article a) {
        return String.valueOf(comments(a).size());
    }

    /** A member's nick, else the name a guest gave, else 游客. */
    private String name(String memberid, String given) {
        User u = user(memberid);
        return u != null ? u.nick : given != null && !given.isEmpty() ? given : "游客";
    }

    private String face(String memberid, String given) {
        User u = user(memberid);
        return u != null ? u.headface : given != null && !given.isEmpty() ? given : data.settings.defaultheadface;
    }

    private static String image(Article a) {
        return a.images.isEmpty() ? null : a.images.get(0);
    }

    private static String plusOne(String count) {
        return String.valueOf(Long.parseLong(or(count, "0")) + 1);
    }

    private static String or(String s, String other) {
        return s == null ? other : s;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return obj("result", 1, "data", data);
    }

    private static Map<String, Object> fail(String msg) {
        return obj("result", 0, "msg", msg);
    }
}
