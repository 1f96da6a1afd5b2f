/*
 * Stands in for the cloud storage service behind its API server (see ApiServer): accounts, OAuth
 * tokens, folders, files with their bytes, resumable uploads, settings and search suggestions, all
 * kept in memory; also the trash, public folders (their files are found by the public search and
 * may be copied by anyone), folder members (seen as shares, with a notification to the member) and
 * push subscriptions. Answers follow the API the SDK's request builders call: JSON bodies whose
 * keys are the SDK models' field names, errors as {"code":"<status>[.<additional>]","message":...}.
 */
package apiserver;

import com.google.gson.Gson;
import com.lanvilor.sdk.client.MD5Utils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class CloudStore {
    private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_";
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");
    private static final File SETTINGS_DIR = new File("stubs/apiserver");
    private static final Gson GSON = new Gson();
    private static final Comparator<Node> BY_NAME = Comparator.comparing(node -> node.name.toLowerCase());

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final Map<String, String[]> socialTokens = new HashMap<String, String[]>();
    private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    private long lastId = 100000;
    private String apiHost;

    static final class Reply {
        final int status;
        final byte[] body;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, GSON.toJson(value).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        }

        static Reply text(String text) {
            return new Reply(200, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
        }

        static Reply error(int status, String code, String message) {
            return json(status, map("code", code, "message", message));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class User {
        String email, password, firstName, lastName, description, rootId;
    }

    /** A folder, or a file when data is set. */
    private static final class Node {
        String id, parentId, name, description, status = "normal", md5, downloadKey;
        String access = "private";
        User owner;
        long modified = Instant.now().toEpochMilli();
        byte[] data;
        int downloads;
        Map<String, Object> id3;
        final TreeMap<Long, Long> received = new TreeMap<Long, Long>();

        boolean isFile() {
            return data != null;
        }
    }

    synchronized Reply handle(String method, String path, Map<String, String> params, byte[] body, String token,
                              String contentRange, String contentType, String host) {
        apiHost = host;
        if (path.equals("/dev/ping.jsp")) {
            return Reply.text("PONG");
        }
        if (path.equals("/oauth/token") && method.equals("GET")) {
            return token(params);
        }
        if (path.startsWith("/download/") && method.equals("GET")) {
            return download(path.split("/")[2]);
        }
        if (path.matches("/(updates|packages)/[\\w.-]+") && method.equals("GET")) {
            return update(path.split("/"), host);
        }
        if (path.matches("/(preview|thumbnail)/.+") && method.equals("GET")) {
            return byKey(path.split("/"));
        }
        if (!path.startsWith("/v1_1/")) {
            return notFound();
        }
        String[] segments = path.substring("/v1_1/".length()).split("/");
        String id = segments.length > 1 ? segments[1] : null;
        String route = method + " " + segments[0] + (segments.length > 1 ? "/*" : "") + (segments.length > 2 ? "/" + segments[2] : "");
        if (route.equals("POST users")) {
            return register(params);
        }
        if (route.equals("GET suggestions")) {
            return suggestions(params);
        }
        if (route.equals("GET files") || route.equals("POST users/*/reset_password")) {
            return more(null, method, segments, params, body, contentType);
        }
        User user = token == null ? null : tokens.get(token);
        if (user == null) {
            return Reply.error(401, "401", "Authentication required");
        }
        switch (route) {
            case "GET user": return Reply.json(200, userJson(user));
            case "PUT user": return updateUser(user, params);
            case "GET settings": return settings(params.get("query"), host);
            case "POST folders": return createFolder(user, params);
            case "GET folders/*": return folderReply(folder(user, id));
            case "PUT folders/*": return renameFolder(folder(user, id), params);
            case "DELETE folders/*": return deleteFolder(folder(user, id));
            case "GET folders/*/children": return list(folder(user, id), false, params);
            case "GET folders/*/files": return list(folder(user, id), true, params);
            case "POST folders/*/copy": return copyFolder(folder(user, id), folder(user, params.get("folderId")), params.get("name"), false);
            case "POST folders/*/move": return copyFolder(folder(user, id), folder(user, params.get("folderId")), params.get("name"), true);
            case "GET files/*": return fileReply(file(user, id, false));
            case "PUT files/*": return copyFile(file(user, id, true), folder(user, nodeParent(id)), params.get("name"), true);
            case "DELETE files/*": return deleteFile(file(user, id, false));
            case "GET files/*/download": return redirect(readable(user, id), host);
            case "POST files/*/copy": return copyFile(readable(user, id), folder(user, params.get("folderId")), params.get("name"), false);
            case "POST files/*/move": return copyFile(file(user, id, true), folder(user, params.get("folderId")), params.get("name"), true);
            case "POST upload": return initUpload(user, params);
            case "POST upload/*": return uploadChunk(file(user, id, false), body, contentRange);
            case "GET upload/*/status": return uploadStatus(file(user, id, false));
            default: return more(user, method, segments, params, body, contentType);
        }
    }

    synchronized String issueSocialToken(String service, String email) {
        String token = randomHex();
        socialTokens.put(token, new String[]{service, email});
        return token;
    }

    // ---- accounts

    private Reply token(Map<String, String> params) {
        User user;
        if (params.containsKey("sauth_service")) {
            String[] issued = socialTokens.get(params.get("sauth_token"));
            if (issued == null || !issued[0].equals(params.get("sauth_service"))) {
                return Reply.error(401, "401", "The sign-in service did not confirm this account");
            }
            user = users.get(issued[1].toLowerCase());
            if (user == null) {
                user = newUser(issued[1], null, null, null);
            }
        } else {
            user = users.get(String.valueOf(params.get("sauth_login")).toLowerCase());
            if (user == null || user.password == null || !user.password.equals(params.get("sauth_password"))) {
                return Reply.error(401, "401", "Wrong login or password");
            }
        }
        String token = randomHex();
        tokens.put(token, user);
        return Reply.text("oauth_token=" + token + "&oauth_token_secret=" + randomHex());
    }

    private Reply register(Map<String, String> params) {
        String email = params.get("email");
        String password = params.get("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+") || password == null || password.isEmpty()) {
            return Reply.error(400, "400", "Email and password are required");
        }
        if (users.containsKey(email.toLowerCase())) {
            return Reply.error(403, "403.201", "An account with this email already exists");
        }
        return Reply.json(200, userJson(newUser(email, password, params.get("firstName"), params.get("lastName"))));
    }

    private User newUser(String email, String password, String firstName, String lastName) {
        User user = new User();
        user.email = email;
        // The client logs in with MD5Utils.getPasswordMD5 of the password, whatever its salt.
        user.password = password == null ? null : MD5Utils.getPasswordMD5(password);
        user.firstName = firstName;
        user.lastName = lastName;
        Node root = newNode(null, "My files", user);
        root.parentId = root.id;
        user.rootId = root.id;
        users.put(email.toLowerCase(), user);
        return user;
    }

    private Reply updateUser(User user, Map<String, String> params) {
        String email = params.get("email");
        if (email != null && !email.equalsIgnoreCase(user.email)) {
            if (users.containsKey(email.toLowerCase())) {
                return Reply.error(403, "403.201", "An account with this email already exists");
            }
            users.remove(user.email.toLowerCase());
            users.put(email.toLowerCase(), user);
            user.email = email;
        }
        if (params.get("password") != null) {
            user.password = MD5Utils.getPasswordMD5(params.get("password"));
        }
        user.firstName = params.getOrDefault("firstName", user.firstName);
        user.lastName = params.getOrDefault("lastName", user.lastName);
        user.description = params.getOrDefault("description", user.description);
        return Reply.json(200, userJson(user));
    }

    private static Map<String, Object> userJson(User user) {
        // Every account reports the plan FREE in this stub, whatever its plan would be on the real
        // service, which reports the account's own plan.
        return map("email", user.email, "firstName", user.firstName, "lastName", user.lastName,
                "description", user.description, "plan", "FREE", "rootFolderId", user.rootId);
    }

    // ---- folders

    private Node folder(User user, String id) {
        Node node = id == null ? null : nodes.get(id);
        return node != null && !node.isFile() && node.owner == user ? node : null;
    }

    private Reply folderReply(Node folder) {
        return folder == null ? notFound() : Reply.json(200, folderJson(folder));
    }

    private Reply createFolder(User user, Map<String, String> params) {
        Node parent = folder(user, params.get("folderId"));
        String name = params.get("name");
        if (parent == null) {
            return notFound();
        }
        if (name == null || name.trim().isEmpty()) {
            return Reply.error(400, "400", "A folder name is required");
        }
        if (child(parent, name, false) != null) {
            return exists();
        }
        Node folder = newNode(parent, name, user);
        folder.description = params.get("description");
        return Reply.json(200, folderJson(folder));
    }

    private Reply renameFolder(Node folder, Map<String, String> params) {
        String name = params.get("name");
        if (folder == null) {
            return notFound();
        }
        if (!params.getOrDefault("access", "private").matches("public|private")) {
            return Reply.error(400, "400", "Access is public or private");
        }
        if (name != null && !name.equals(folder.name)) {
            if (isRoot(folder)) {
                return Reply.error(403, "403", "The root folder cannot be renamed");
            }
            if (child(nodes.get(folder.parentId), name, false) != null) {
                return exists();
            }
            folder.name = name;
        }
        folder.description = params.getOrDefault("description", folder.description);
        folder.access = params.getOrDefault("access", folder.access);
        folder.modified = Instant.now().toEpochMilli();
        return Reply.json(200, folderJson(folder));
    }

    private Reply deleteFolder(Node folder) {
        if (folder == null) {
            return notFound();
        }
        if (isRoot(folder)) {
            return Reply.error(403, "403", "The root folder cannot be deleted");
        }
        for (Node node : subtree(folder)) {
            nodes.remove(node.id);
        }
        return Reply.json(200, map());
    }

    private Reply copyFolder(Node folder, Node target, String name, boolean move) {
        if (folder == null || target == null) {
            return notFound();
        }
        String newName = name == null || name.isEmpty() ? folder.name : name;
        List<Node> tree = subtree(folder);
        if (isRoot(folder) || tree.contains(target)) {
            return Reply.error(403, "403", "A folder cannot go into itself");
        }
        Node same = child(target, newName, false);
        if (same != null && same != folder) {
            return exists();
        }
        if (move) {
            folder.parentId = target.id;
            folder.name = newName;
            return Reply.json(200, folderJson(folder));
        }
        Map<String, String> copies = new HashMap<String, String>();
        copies.put(folder.parentId, target.id);
        Node top = null;
        for (Node node : tree) {
            Node copy = newNode(nodes.get(copies.get(node.parentId)), node == folder ? newName : node.name, node.owner);
            copies.put(node.id, copy.id);
            copy.description = node.description;
            copyContent(node, copy);
            top = top == null ? copy : top;
        }
        return Reply.json(200, folderJson(top));
    }

    /** Files (or folders) of a folder, sorted by name, filtered by query, one page. */
    private Reply list(Node folder, boolean files, Map<String, String> params) {
        if (folder == null) {
            return notFound();
        }
        int limit, offset;
        try {
            limit = Integer.parseInt(params.getOrDefault("limit", "100"));
            offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        } catch (NumberFormatException e) {
            return Reply.error(400, "400", "Wrong limit or offset");
        }
        if (limit < 1 || limit > 100 || offset < 0) {
            return Reply.error(400, "400", "Wrong limit or offset");
        }
        String query = params.get("query") == null ? "" : params.get("query").toLowerCase();
        List<Node> found = new ArrayList<Node>();
        for (Node node : nodes.values()) {
            if (node.parentId.equals(folder.id) && !isRoot(node) && node.isFile() == files
                    && node.status.equals("normal") && node.name.toLowerCase().contains(query)) {
                found.add(node);
            }
        }
        found.sort(BY_NAME);
        List<Object> page = new ArrayList<Object>();
        for (Node node : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
            page.add(files ? fileJson(node) : folderJson(node));
        }
        return Reply.json(200, map(files ? "files" : "folders", page));
    }

    private Map<String, Object> folderJson(Node folder) {
        int folders = 0, files = 0;
        for (Node node : nodes.values()) {
            if (node.parentId.equals(folder.id) && !isRoot(node) && node.status.equals("normal")) {
                if (node.isFile()) {
                    files++;
                } else {
                    folders++;
                }
            }
        }
        String path = "";
        for (Node node = folder; !isRoot(node); node = nodes.get(node.parentId)) {
            path = "/" + node.name + path;
        }
        // Permissions are always "owner" here because folder() only returns a folder to its owner,
        // so a member cannot open a folder shared with them through folders/{id}; the real service
        // lets members reach shared folders under their own permissions.
        return map("id", folder.id, "name", folder.name, "description", folder.description, "parentId", folder.parentId,
                "path", path.isEmpty() ? "/" : path, "modified", date(folder.modified), "access", folder.access,
                "numChildren", folders, "numFiles", files, "permissions", "owner", "status", folder.status);
    }

    // ---- files

    private Node file(User user, String id, boolean complete) {
        Node node = id == null ? null : nodes.get(id);
        return node != null && node.isFile() && node.owner == user && (!complete || node.status.equals("normal")) ? node : null;
    }

    private String nodeParent(String id) {
        Node node = nodes.get(id);
        return node == null ? null : node.parentId;
    }

    private Reply fileReply(Node file) {
        return file == null ? notFound() : Reply.json(200, fileJson(file));
    }

    /** Copy, move, or (move into its own folder) rename. */
    private Reply copyFile(Node file, Node target, String name, boolean move) {
        if (file == null || target == null) {
            return notFound();
        }
        String newName = name == null || name.isEmpty() ? file.name : name;
        Node same = child(target, newName, true);
        if (same != null && same != file) {
            return exists();
        }
        Node result = file;
        if (!move) {
            result = newNode(target, newName, target.owner);
            copyContent(file, result);
        }
        result.parentId = target.id;
        result.name = newName;
        return Reply.json(200, fileJson(result));
    }

    private Reply deleteFile(Node file) {
        if (file == null) {
            return notFound();
        }
        nodes.remove(file.id);
        return Reply.json(200, map());
    }

    private Reply redirect(Node file, String host) {
        if (file == null) {
            return notFound();
        }
        String location = "https://" + host + "/download/" + file.downloadKey + "/"
                + URLEncoder.encode(file.name, StandardCharsets.UTF_8).replace("+", "%20");
        return Reply.json(302, map("location", location)).header("Location", location);
    }

    /** The bytes behind a download link; the link is the key, no sign-in needed. */
    private Reply download(String key) {
        for (Node node : nodes.values()) {
            if (node.isFile() && key.equals(node.downloadKey) && node.status.equals("normal")) {
                node.downloads++;
                return new Reply(200, node.data, "application/octet-stream");
            }
        }
        return notFound();
    }

    /**
     * An app package from updates/ beside the settings: the update URL the settings name
     * (/updates/<name>) redirects to the package's bytes (/packages/<name>), as a download link does.
     */
    private Reply update(String[] path, String host) {
        File file = new File(SETTINGS_DIR, "updates/" + path[2]);
        if (!file.isFile()) {
            return notFound();
        }
        if (path[1].equals("updates")) {
            String location = "https://" + host + "/packages/" + path[2];
            return Reply.json(302, map("location", location)).header("Location", location);
        }
        try {
            return new Reply(200, Files.readAllBytes(file.toPath()), "application/vnd.android.package-archive");
        } catch (IOException e) {
            return Reply.error(500, "500", "Package unreadable: " + e);
        }
    }

    private Map<String, Object> fileJson(Node file) {
        return map("id", file.id, "name", file.name, "parentId", file.parentId, "size", (long) file.data.length,
                "md5", file.md5, "modified", date(file.modified), "status", file.status, "downloads", file.downloads,
                "id3", file.id3, "downloadPage", isPublic(file) ? link("download", file) : null);
    }

    // ---- uploads

    private Reply initUpload(User user, Map<String, String> params) {
        Node folder = folder(user, params.get("folderId"));
        String name = params.get("name");
        long size;
        try {
            size = Long.parseLong(String.valueOf(params.get("size")));
        } catch (NumberFormatException e) {
            size = -1;
        }
        if (folder == null) {
            return notFound();
        }
        if (name == null || name.isEmpty() || size < 0 || size > Integer.MAX_VALUE) {
            return Reply.error(400, "400", "Name and size are required");
        }
        if (child(folder, name, true) != null) {
            return exists();
        }
        for (Iterator<Node> it = nodes.values().iterator(); it.hasNext(); ) {
            Node old = it.next();
            if (old.isFile() && old.parentId.equals(folder.id) && old.name.equals(name) && old.status.equals("incomplete")) {
                it.remove();
            }
        }
        Node file = newNode(folder, name, user);
        file.data = new byte[(int) size];
        file.status = "incomplete";
        if (size == 0) {
            complete(file);
        }
        return Reply.json(200, fileJson(file));
    }

    private Reply uploadChunk(Node file, byte[] body, String contentRange) {
        if (file == null) {
            return notFound();
        }
        if (!file.status.equals("incomplete")) {
            return Reply.error(403, "403", "The upload is finished");
        }
        Matcher range = CONTENT_RANGE.matcher(contentRange == null ? "" : contentRange);
        if (!range.matches() || Long.parseLong(range.group(3)) != file.data.length
                || Long.parseLong(range.group(2)) >= file.data.length
                || Long.parseLong(range.group(2)) - Long.parseLong(range.group(1)) + 1 != body.length) {
            return Reply.error(416, "416", "Content-Range does not match the upload");
        }
        long first = Long.parseLong(range.group(1));
        long last = Long.parseLong(range.group(2));
        System.arraycopy(body, 0, file.data, (int) first, body.length);
        Map.Entry<Long, Long> before = file.received.floorEntry(first);
        if (before != null && before.getValue() >= first - 1) {
            first = before.getKey();
            last = Math.max(last, before.getValue());
        }
        for (Map.Entry<Long, Long> after; (after = file.received.ceilingEntry(first)) != null && after.getKey() <= last + 1; ) {
            last = Math.max(last, after.getValue());
            file.received.remove(after.getKey());
        }
        file.received.put(first, last);
        if (first == 0 && last == file.data.length - 1) {
            complete(file);
        }
        return uploadStatus(file);
    }

    /** 308 with the received byte ranges ("0-99,200-299", no unit) until the file is whole. */
    private Reply uploadStatus(Node file) {
        if (file == null) {
            return notFound();
        }
        if (!file.status.equals("incomplete")) {
            return Reply.json(200, fileJson(file));
        }
        Reply reply = Reply.json(308, fileJson(file));
        StringBuilder ranges = new StringBuilder();
        for (Map.Entry<Long, Long> range : file.received.entrySet()) {
            ranges.append(ranges.length() == 0 ? "" : ",").append(range.getKey()).append('-').append(range.getValue());
        }
        return ranges.length() == 0 ? reply : reply.header("Range", ranges.toString());
    }

    private void complete(Node file) {
        file.status = "normal";
        file.modified = Instant.now().toEpochMilli();
        file.received.clear();
        file.md5 = md5(file.data);
        file.id3 = file.name.toLowerCase().endsWith(".mp3") ? Id3.read(file.data) : null;
    }

    // ---- settings and suggestions

    /**
     * The properties in settings-<query>.properties (query: the app's version, or "default"), with
     * "{host}" in a value replaced by the host the request went to.
     */
    private Reply settings(String query, String host) {
        List<Object> list = new ArrayList<Object>();
        File file = new File(SETTINGS_DIR, "settings-" + query + ".properties");
        if (query != null && query.matches("[\\w.-]+") && file.isFile()) {
            Properties properties = new Properties();
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                properties.load(in);
            } catch (IOException e) {
                return Reply.error(500, "500", "Settings unreadable: " + e);
            }
            properties.replaceAll((key, value) -> value.toString().replace("{host}", host));
            list.add(map("properties", new TreeMap<Object, Object>(properties)));
        }
        return Reply.json(200, map("applicationSettingsResponseList", list));
    }

    /** Names (without extension) of the stored files that contain the query. */
    private Reply suggestions(Map<String, String> params) {
        String query = params.get("query") == null ? "" : params.get("query").toLowerCase();
        TreeSet<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (Node node : nodes.values()) {
            String name = node.name.contains(".") ? node.name.substring(0, node.name.lastIndexOf('.')) : node.name;
            if (node.isFile() && node.status.equals("normal") && name.toLowerCase().contains(query)) {
                names.add(name);
            }
        }
        int offset = Math.min(Integer.parseInt(params.getOrDefault("offset", "0")), names.size());
        int limit = Integer.parseInt(params.getOrDefault("limit", "100"));
        List<Object> page = new ArrayList<Object>();
        for (String name : new ArrayList<String>(names).subList(offset, Math.min(offset + limit, names.size()))) {
            page.add(map("suggestion", name));
        }
        return Reply.json(200, map("suggestions", page));
    }

    // ---- public search, previews, trash, members and shares, notifications, push (the SDK's other endpoints)

    /** Extensions by search category (SearchRequestBuilder.CategorySearch values 1..8; 0 is any). */
    private static final String[] CATEGORIES = {".*", "mp3|m4a|aac|ogg|oga|wav|flac|wma|mid", "mp4|avi|mkv|mov|wmv|flv|3gp|webm|mpg",
            "jpg|jpeg|png|gif|bmp|webp|tif|tiff", "zip|rar|7z|tar|gz|bz2", "pdf|doc|docx|xls|xlsx|ppt|pptx|odt|ods|rtf|txt|epub|fb2",
            "exe|msi|dmg|deb|rpm", "html|htm|css|js|php|xml", "apk|jar|jad|sis|sisx|ipa"};
    /** The notification categories of Sdk4NotificationsStatus. */
    private static final String[] NOTICE_TYPES = {"fileShared", "folderShared", "comment", "messageReceived", "friendJoined",
            "backgroundFileCreated", "accessRequested", "backgroundImportFinished"};

    /** A user a folder is shared with: a member to the folder's owner, a share to both of them. */
    private static final class Member {
        String id, permissions;
        Node folder;
        User user;
    }

    /** A notification to a user about an item shared with them; status new, seen or read. */
    private static final class Notice {
        String id, type, status = "new";
        User user, from;
        Node item;
        boolean accepted;
        long created = Instant.now().toEpochMilli();
    }

    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final List<Notice> notices = new ArrayList<Notice>();
    private final Map<User, Set<String>> pushDevices = new HashMap<User, Set<String>>();

    /** Routes with ids at any depth (folders/{id}/members/{id}, user/notifications/{id}); user is null when signed out. */
    private Reply more(User user, String method, String[] segments, Map<String, String> params, byte[] body, String contentType) {
        String[] route = segments.clone();
        if (!route[0].equals("user")) {
            for (int i = 1; i < route.length; i += 2) {
                route[i] = "*";
            }
        } else if (route.length > 2 && route[1].equals("notifications") && !route[2].matches("status|markasseen")) {
            route[2] = "*";
        }
        String id = segments.length > 1 ? segments[1] : null;
        User named = id == null ? null : users.get(id.toLowerCase());
        Node folder = folder(user, id);
        Member member = segments.length > 3 ? members.get(segments[3]) : null;
        member = folder != null && member != null && member.folder == folder ? member : null;
        Notice notice = segments.length > 2 ? notice(user, segments[2]) : null;
        try {
            switch (method + " " + String.join("/", route)) {
                case "GET files": return publicSearch(params);
                // This stub only echoes the account's email and sends nothing, unlike the real
                // service, where a password reset sends a message to that address.
                case "POST users/*/reset_password": return named == null ? notFound() : Reply.json(200, map("email", named.email));
                case "GET users/*": return named == null ? notFound() : Reply.json(200, userJson(named));
                case "POST files": return simpleUpload(user, params, body, contentType);
                case "GET files/*/preview": return found(readable(user, id), node -> Reply.json(302, map()).header("Location", link("preview", node)));
                case "GET files/*/thumbnails/*": return thumbnailLink(readable(user, id), segments[3]);
                case "POST files/*/trash": return trash(file(user, id, true));
                case "POST files/*/untrash": return untrash(file(user, id, false), params.get("name"));
                case "POST folders/*/trash": return trash(folder);
                case "POST folders/*/untrash": return untrash(folder, params.get("name"));
                case "GET folders/*/members": return memberList(folder, params);
                case "POST folders/*/members": return addMember(folder, params);
                case "GET folders/*/members/*": return found(member, m -> Reply.json(200, memberJson(m)));
                case "PUT folders/*/members/*": return found(member, m -> setPermissions(m, params.get("permissions")));
                case "DELETE folders/*/members/*": return found(member, this::removeMember);
                case "GET shares/*": return found(share(user, id), m -> Reply.json(200, memberJson(m)));
                case "DELETE shares/*": return found(share(user, id), this::removeMember);
                case "GET user/shares": return shareList(user, params);
                case "GET user/trash": return trashList(user, params);
                case "GET user/files": return userFiles(user, params);
                case "GET user/notifications": return noticeList(user, params);
                case "GET user/notifications/status": return noticeStatus(user);
                case "POST user/notifications/markasseen": return found(notice(user, params.get("id")), n -> markAsSeen(user, n));
                case "GET user/notifications/*": return found(notice, n -> read(n, false));
                case "POST user/notifications/*": return found(notice, n -> read(n, true));
                case "GET user/notifications/*/files": return found(notice, n -> noticeItems(n, true));
                case "GET user/notifications/*/folders": return found(notice, n -> noticeItems(n, false));
                case "GET user/pushSubscription": return push(user, params, null);
                case "PUT user/pushSubscription/on": return push(user, params, true);
                case "PUT user/pushSubscription/off": return push(user, params, false);
                case "POST user/verify": return Reply.json(200, userJson(user));
                default: return notFound();
            }
        } catch (IllegalArgumentException e) {
            return Reply.error(400, "400", "Wrong parameter: " + e.getMessage());
        }
    }

    private static <T> Reply found(T item, Function<T, Reply> reply) {
        return item == null ? notFound() : reply.apply(item);
    }

    /** One page by the limit (1..100) and offset parameters. */
    private static <T> List<T> page(List<T> items, Map<String, String> params) {
        int limit = Integer.parseInt(params.getOrDefault("limit", "100"));
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        if (limit < 1 || limit > 100 || offset < 0) {
            throw new IllegalArgumentException("limit or offset");
        }
        return items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size()));
    }

    private Map<String, Object> json(Node node) {
        return node.isFile() ? fileJson(node) : folderJson(node);
    }

    private Reply filesReply(List<Node> files, Map<String, String> params) {
        files.sort(BY_NAME);
        List<Object> page = new ArrayList<Object>();
        for (Node file : page(files, params)) {
            page.add(fileJson(file));
        }
        return Reply.json(200, map("files", page));
    }

    /** The user's own complete file, or a public one. */
    private Node readable(User user, String id) {
        Node own = file(user, id, true);
        return own != null ? own : id != null && isPublic(nodes.get(id)) ? nodes.get(id) : null;
    }

    /** A complete file is public when a folder above it has access "public" and none above it is trashed. */
    private boolean isPublic(Node file) {
        if (file == null || !file.isFile() || !file.status.equals("normal")) {
            return false;
        }
        for (Node node = nodes.get(file.parentId); node != null; node = isRoot(node) ? null : nodes.get(node.parentId)) {
            if (!node.status.equals("normal")) {
                return false;
            }
            if (node.access.equals("public")) {
                return true;
            }
        }
        return false;
    }

    /** A link that needs no sign-in: /download/ counts a download, /preview/ gives the same bytes uncounted. */
    private String link(String kind, Node file) {
        return "https://" + apiHost + "/" + kind + "/" + file.downloadKey + "/"
                + URLEncoder.encode(file.name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Public files whose names contain the query, of the category's extensions and of the type (an extension). */
    private Reply publicSearch(Map<String, String> params) {
        String query = params.getOrDefault("query", "").toLowerCase();
        int category = Integer.parseInt(params.getOrDefault("category", "0"));
        if (category < 0 || category >= CATEGORIES.length) {
            throw new IllegalArgumentException("category");
        }
        String extensions = CATEGORIES[category];
        String type = params.get("type");
        List<Node> found = new ArrayList<Node>();
        for (Node node : nodes.values()) {
            String extension = node.name.contains(".") ? node.name.substring(node.name.lastIndexOf('.') + 1).toLowerCase() : "";
            if (isPublic(node) && node.name.toLowerCase().contains(query) && extension.matches(extensions)
                    && (type == null || type.equalsIgnoreCase(extension))) {
                found.add(node);
            }
        }
        return filesReply(found, params);
    }

    private Reply userFiles(User user, Map<String, String> params) {
        String query = params.getOrDefault("query", "").toLowerCase();
        List<Node> found = new ArrayList<Node>();
        for (Node node : nodes.values()) {
            if (node.isFile() && node.owner == user && node.status.equals("normal") && node.name.toLowerCase().contains(query)) {
                found.add(node);
            }
        }
        return filesReply(found, params);
    }

    /** Upload in one request: the bytes are the part "data" of a multipart/form-data body. */
    private Reply simpleUpload(User user, Map<String, String> params, byte[] body, String contentType) {
        Node folder = folder(user, params.get("folderId"));
        String name = params.get("name");
        Matcher boundary = Pattern.compile("multipart/form-data;.*boundary=([^;]+)").matcher(String.valueOf(contentType));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = boundary.find() ? "--" + boundary.group(1) : null;
        int part = delimiter == null || !text.startsWith(delimiter) ? -1 : text.indexOf("name=\"data\"");
        int start = text.indexOf("\r\n\r\n", Math.max(part, 0)) + 4;
        int end = text.indexOf("\r\n" + delimiter, start);
        if (folder == null) {
            return notFound();
        }
        if (delimiter == null) {
            return Reply.error(415, "415", "A multipart/form-data body is expected");
        }
        if (name == null || name.isEmpty() || part < 0 || start < 4 || end < 0) {
            return Reply.error(400, "400", "A name and the multipart part \"data\" are required");
        }
        if (child(folder, name, true) != null) {
            return exists();
        }
        Node file = newNode(folder, name, user);
        file.data = Arrays.copyOfRange(body, start, end);
        complete(file);
        return Reply.json(200, fileJson(file));
    }

    /** 302 to the thumbnail, or 404.406 (not generated) for a file that is no image. */
    private Reply thumbnailLink(Node file, String size) {
        if (file == null) {
            return notFound();
        }
        if (thumbnail(file, size) == null) {
            return Reply.error(404, "404.406", "No thumbnail for this file");
        }
        return Reply.json(302, map()).header("Location", "https://" + apiHost + "/thumbnail/" + file.downloadKey + "/" + size);
    }

    /** An image file scaled to fit a square of 64 (s), 128 (m) or 256 (l) pixels, as PNG; null for other files. */
    private static byte[] thumbnail(Node file, String size) {
        try {
            BufferedImage image = size.matches("[sml]") ? ImageIO.read(new ByteArrayInputStream(file.data)) : null;
            if (image == null) {
                return null;
            }
            double scale = Math.min(1.0, (64 << "sml".indexOf(size)) / (double) Math.max(image.getWidth(), image.getHeight()));
            BufferedImage thumb = new BufferedImage(Math.max(1, (int) Math.round(image.getWidth() * scale)),
                    Math.max(1, (int) Math.round(image.getHeight() * scale)), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = thumb.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The bytes behind a /preview/<key>/<name> or /thumbnail/<key>/<size> link. */
    private Reply byKey(String[] segments) {
        for (Node node : nodes.values()) {
            if (node.isFile() && node.downloadKey.equals(segments[2]) && node.status.equals("normal")) {
                byte[] data = segments[1].equals("preview") ? node.data : segments.length > 3 ? thumbnail(node, segments[3]) : null;
                return data == null ? notFound() : new Reply(200, data, segments[1].equals("preview") ? "application/octet-stream" : "image/png");
            }
        }
        return notFound();
    }

    // trash

    private Reply trash(Node node) {
        if (node == null) {
            return notFound();
        }
        if (isRoot(node)) {
            return Reply.error(403, "403", "The root folder cannot be trashed");
        }
        if (!node.status.equals("normal")) {
            return Reply.error(403, "403.223", "The item is in the trash");
        }
        node.status = "trashed";
        node.modified = Instant.now().toEpochMilli();
        return Reply.json(200, json(node));
    }

    /** Back into its folder, under a new name if given. */
    private Reply untrash(Node node, String name) {
        if (node == null || !node.status.equals("trashed")) {
            return notFound();
        }
        String newName = name == null || name.isEmpty() ? node.name : name;
        if (child(nodes.get(node.parentId), newName, node.isFile()) != null) {
            return exists();
        }
        node.name = newName;
        node.status = "normal";
        return Reply.json(200, json(node));
    }

    /** The user's trashed items (not those inside a trashed folder), folders first. */
    private Reply trashList(User user, Map<String, String> params) {
        List<Node> trashed = new ArrayList<Node>();
        for (Node node : nodes.values()) {
            if (node.owner == user && node.status.equals("trashed")) {
                trashed.add(node);
            }
        }
        trashed.sort(Comparator.comparing(Node::isFile).thenComparing(BY_NAME));
        List<Object> folders = new ArrayList<Object>();
        List<Object> files = new ArrayList<Object>();
        for (Node node : page(trashed, params)) {
            (node.isFile() ? files : folders).add(json(node));
        }
        return Reply.json(200, map("folders", folders, "files", files));
    }

    // members and shares

    private Map<String, Object> memberJson(Member member) {
        return map("id", member.id, "permissions", member.permissions, "email", member.user.email,
                "folderId", member.folder.id, "owner", member.folder.owner.email);
    }

    private Reply memberList(Node folder, Map<String, String> params) {
        if (folder == null) {
            return notFound();
        }
        String query = params.getOrDefault("query", "").toLowerCase();
        List<Object> found = new ArrayList<Object>();
        for (Member member : members.values()) {
            if (member.folder == folder && member.user.email.toLowerCase().contains(query)) {
                found.add(memberJson(member));
            }
        }
        return Reply.json(200, map("members", page(found, params)));
    }

    /** Shares the folder with the user of that email, who gets a folderShared notification. */
    private Reply addMember(Node folder, Map<String, String> params) {
        User user = users.get(String.valueOf(params.get("value")).toLowerCase());
        if (folder == null || user == null) {
            return notFound();
        }
        if (!"email".equals(params.get("type")) || !String.valueOf(params.get("permissions")).matches("read|write")) {
            return Reply.error(400, "400", "Type email and permissions read or write are required");
        }
        for (Member member : members.values()) {
            if (member.folder == folder && member.user == user) {
                return exists();
            }
        }
        if (user == folder.owner) {
            return Reply.error(403, "403", "The owner is no member");
        }
        Member member = new Member();
        member.id = newId();
        member.folder = folder;
        member.user = user;
        member.permissions = params.get("permissions");
        members.put(member.id, member);
        Notice notice = new Notice();
        notice.id = newId();
        notice.type = "folderShared";
        notice.user = user;
        notice.from = folder.owner;
        notice.item = folder;
        notices.add(notice);
        return Reply.json(200, memberJson(member));
    }

    private Reply setPermissions(Member member, String permissions) {
        if (!String.valueOf(permissions).matches("read|write")) {
            return Reply.error(400, "400", "Permissions are read or write");
        }
        member.permissions = permissions;
        return Reply.json(200, memberJson(member));
    }

    private Reply removeMember(Member member) {
        members.remove(member.id);
        return Reply.json(200, map());
    }

    /** A share the user takes part in, as the folder's owner or as the member. */
    private Member share(User user, String id) {
        Member member = id == null ? null : members.get(id);
        return member != null && nodes.containsKey(member.folder.id) && (member.folder.owner == user || member.user == user)
                ? member : null;
    }

    private Reply shareList(User user, Map<String, String> params) {
        List<Object> found = new ArrayList<Object>();
        for (Member member : members.values()) {
            if (share(user, member.id) != null) {
                found.add(memberJson(member));
            }
        }
        return Reply.json(200, map("shares", page(found, params)));
    }

    // notifications

    private Notice notice(User user, String id) {
        for (Notice notice : notices) {
            if (notice.user == user && notice.id.equals(id)) {
                return notice;
            }
        }
        return null;
    }

    /** The user's notifications, newest first. */
    private List<Notice> notices(User user) {
        List<Notice> mine = new ArrayList<Notice>();
        for (Notice notice : notices) {
            if (notice.user == user) {
                mine.add(0, notice);
            }
        }
        return mine;
    }

    private Map<String, Object> noticeJson(Notice notice) {
        return map("id", notice.id, "type", notice.type, "status", notice.status, "accepted", notice.accepted,
                "from", notice.from.email, "itemId", notice.item.id, "created", date(notice.created));
    }

    private Reply noticeList(User user, Map<String, String> params) {
        List<Object> page = new ArrayList<Object>();
        for (Notice notice : page(notices(user), params)) {
            page.add(noticeJson(notice));
        }
        return Reply.json(200, map("notifications", page));
    }

    /** Counts of seen, read and new notifications by category. */
    private Reply noticeStatus(User user) {
        Map<String, Map<String, Integer>> status = new LinkedHashMap<String, Map<String, Integer>>();
        for (String type : NOTICE_TYPES) {
            status.put(type, new LinkedHashMap<String, Integer>(Map.of("seen", 0, "read", 0, "new", 0)));
        }
        for (Notice notice : notices(user)) {
            status.get(notice.type).merge(notice.status, 1, Integer::sum);
        }
        return Reply.json(200, status);
    }

    /** The new ones among this notification and the older ones become seen; those are returned. */
    private Reply markAsSeen(User user, Notice from) {
        List<Notice> mine = notices(user);
        List<Object> marked = new ArrayList<Object>();
        for (Notice notice : mine.subList(mine.indexOf(from), mine.size())) {
            if (notice.status.equals("new")) {
                notice.status = "seen";
                marked.add(noticeJson(notice));
            }
        }
        return Reply.json(200, map("notifications", marked));
    }

    /** Opening a notification reads it; accepting its action also marks it accepted. */
    private Reply read(Notice notice, boolean accept) {
        notice.status = "read";
        notice.accepted |= accept;
        return Reply.json(200, noticeJson(notice));
    }

    private Reply noticeItems(Notice notice, boolean files) {
        List<Object> items = new ArrayList<Object>();
        if (notice.item.isFile() == files && nodes.containsKey(notice.item.id)) {
            items.add(json(notice.item));
        }
        return Reply.json(200, map(files ? "files" : "folders", items));
    }

    /** Push subscription of one device (type and deviceId); on is null to only read it. */
    private Reply push(User user, Map<String, String> params, Boolean on) {
        if (params.get("deviceId") == null || params.get("type") == null) {
            throw new IllegalArgumentException("type and deviceId");
        }
        String device = params.get("type") + " " + params.get("deviceId");
        Set<String> devices = pushDevices.computeIfAbsent(user, u -> new HashSet<String>());
        if (Boolean.TRUE.equals(on)) {
            devices.add(device);
        } else if (on != null) {
            devices.remove(device);
        }
        return Reply.json(200, map("subscribed", devices.contains(device)));
    }

    private String newId() {
        long id = ++lastId;
        char[] chars = new char[8];
        for (int i = 7; i >= 0; i--, id >>= 6) {
            chars[i] = ID_CHARS.charAt((int) (id & 63));
        }
        return new String(chars);
    }

    // ---- helpers

    private Node newNode(Node parent, String name, User owner) {
        Node node = new Node();
        node.id = newId();
        node.parentId = parent == null ? null : parent.id;
        node.name = name;
        node.owner = owner;
        node.downloadKey = randomHex();
        nodes.put(node.id, node);
        return node;
    }

    private void copyContent(Node from, Node to) {
        if (from.isFile()) {
            to.data = from.data;
            to.md5 = from.md5;
            to.id3 = from.id3;
        }
    }

    private Node child(Node folder, String name, boolean file) {
        for (Node node : nodes.values()) {
            if (node.parentId.equals(folder.id) && !isRoot(node) && node.isFile() == file
                    && node.status.equals("normal") && node.name.equals(name)) {
                return node;
            }
        }
        return null;
    }

    /** The folder and everything under it, parents before children. */
    private List<Node> subtree(Node folder) {
        List<Node> tree = new ArrayList<Node>(Collections.singletonList(folder));
        for (int i = 0; i < tree.size(); i++) {
            for (Node node : nodes.values()) {
                if (node.parentId.equals(tree.get(i).id) && !isRoot(node)) {
                    tree.add(node);
                }
            }
        }
        return tree;
    }

    private static boolean isRoot(Node node) {
        return node.id.equals(node.parentId);
    }

    private static Reply notFound() {
        return Reply.error(404, "404", "Not found");
    }

    private static Reply exists() {
        return Reply.error(403, "403.201", "An item with this name already exists");
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String date(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
