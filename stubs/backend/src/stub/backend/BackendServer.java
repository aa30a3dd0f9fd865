/*
 * Stand-in for the app's backend, for local runs and tests. It answers every request of the app's
 * ApiService (base URL http://localhost:8089/api/) on the JDK's own HTTP server, on this machine only.
 * Users, log-in tokens, one-time codes and saved watermarks live in memory; the catalogue (companies,
 * categories, their images and tags, the new-release category) comes from <backend.data>/catalogue.json
 * and its placeholder images from <backend.data>/images/, served at /images/<file>.
 * Answers use the app's envelope {"statusCode", "message", "data"}; errors carry no data.
 */
package stub.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's API by reading each exchange into a Req (query, form or multipart fields and
 * files, or a raw body), dispatching on method plus path in route, and wrapping the handler's
 * message and data in the envelope. Image paths skip the envelope and are served from uploaded
 * bytes first, then from the images folder. An ApiError becomes its own status and any other
 * runtime failure becomes 500. handle is synchronized on the server object, so requests run one at
 * a time against the shared maps and the id counter, and the test hooks lastOtp and userByEmail
 * take the same lock.
 */
public class BackendServer {
    private static final Gson GSON = new Gson();
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final int port;
    private final File dataDir = new File(System.getProperty("backend.data", "stubs/backend"));
    private final Catalogue catalogue;
    private final Map<String, User> users = new LinkedHashMap<>();   // by id
    private final Map<String, String> tokens = new HashMap<>();      // token -> user id
    private final Map<String, String> openOtps = new HashMap<>();    // email -> code not yet used
    private final Map<String, String> issuedOtps = new HashMap<>();  // email -> last code issued
    private final Map<String, Upload> uploads = new HashMap<>();     // file name -> bytes
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private HttpServer server;

    public BackendServer(int port) {
        this.port = port;
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dataDir, "catalogue.json").toPath()),
                StandardCharsets.UTF_8)) {
            catalogue = GSON.fromJson(in, Catalogue.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the catalogue in " + dataDir.getAbsolutePath(), e);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        backend.start();
        System.out.println("Backend stand-in listening on http://localhost:" + backend.port() + "/api/");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The port it listens on (the one given, or the one the system chose for 0). */
    public int port() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** The last one-time code issued for this email (used or not), or null. */
    public synchronized String lastOtp(String email) {
        return issuedOtps.get(key(email));
    }

    /** What a test may see of a user, or null for an unknown email. */
    public synchronized UserView userByEmail(String email) {
        User u = find(email);
        return u == null ? null : new UserView(u);
    }

    /** A copy of a user's state at the time of the call. */
    public static class UserView {
        public final String id, name, email, companyId, farmasiCode, profilePic, deviceToken, purchaseToken;
        public final Long purchaseTime;
        public final int plan, logins, watermarkCount;
        public final List<String> watermarkIds = new ArrayList<>();
        private final String password;

        UserView(User u) {
            id = u.id; name = u.name; email = u.email; companyId = u.companyId; farmasiCode = u.website;
            profilePic = u.profilePic; deviceToken = u.deviceToken; purchaseToken = u.purchaseToken;
            purchaseTime = u.purchaseTime; plan = u.plan; logins = u.logins; password = u.password;
            for (Watermark w : u.watermarks) watermarkIds.add(w.id);
            watermarkCount = watermarkIds.size();
        }

        public boolean passwordIs(String candidate) {
            return password.equals(candidate);
        }
    }

    // ---- state ----

    static class User {
        String id, name, email, password, companyId, website, profilePic, deviceToken, purchaseToken;
        Long purchaseTime;
        int plan = 1, logins;
        boolean resetAllowed;
        final List<Watermark> watermarks = new ArrayList<>();   // newest first
    }

    static class Watermark { String id, image, thumbnail; }   // file names under /images/

    static class Upload { byte[] bytes; String type; }

    static class Catalogue {
        List<Company> companies;
        String newRelease;
        List<Category> categories;
    }

    static class Company { String id, name; }

    static class Category {
        String id, name, image;
        int accessTo;
        List<Img> images;
    }

    static class Img {
        String id, name, image, thumbnail;
        int accessTo;
        List<String> tags;
    }

    /** The body of image/search. */
    static class SearchReq { List<String> tagtsList; }

    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its fields (query, form or multipart text parts), files, raw body and caller. */
    class Req {
        final HttpExchange ex;
        final Map<String, String> fields = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        String body = "";

        Req(HttpExchange ex) {
            this.ex = ex;
        }

        String get(String name) {
            return fields.get(name);
        }

        String need(String name) {
            String v = fields.get(name);
            if (v == null || v.trim().isEmpty()) throw new ApiError(400, name + " is required");
            return v.trim();
        }

        long num(String name, long fallback) {
            String v = fields.get(name);
            if (v == null || v.trim().isEmpty()) return fallback;
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, name + " must be a number");
            }
        }

        /** The logged-in user of the Authorization header. */
        User user() {
            String token = ex.getRequestHeaders().getFirst("Authorization");
            User u = token == null ? null : users.get(tokens.get(token));
            if (u == null) throw new ApiError(401, "Please log in again");
            return u;
        }

        String url(String file) {
            String host = ex.getRequestHeaders().getFirst("Host");
            return file == null ? null : "http://" + (host != null ? host : "localhost:" + port()) + "/images/" + file;
        }

        <T> List<T> page(List<T> all) {
            int skip = (int) Math.max(0, Math.min(num("skip", 0), all.size()));
            long limit = num("limit", all.size());
            int end = limit <= 0 ? all.size() : (int) Math.min(all.size(), skip + limit);
            return new ArrayList<>(all.subList(skip, end));
        }
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/images/")) {
                Upload file = image(path.substring("/images/".length()));
                out = file.bytes;
                type = file.type;
            } else {
                Req r = read(ex);
                Object[] answer = route(ex.getRequestMethod() + " " + path, r);
                out = envelope(200, (String) answer[0], answer[1]);
            }
        } catch (ApiError e) {
            status = e.status;
            out = envelope(status, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = envelope(status, "Something went wrong: " + e, null);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] envelope(int status, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statusCode", status);
        m.put("message", message);
        m.put("data", data);
        return GSON.toJson(m).getBytes(StandardCharsets.UTF_8);
    }

    private Upload image(String name) {
        Upload u = uploads.get(name);
        if (u != null) return u;
        File f = new File(new File(dataDir, "images"), name);
        if (!name.matches("[\\w.-]+") || !f.isFile()) throw new ApiError(404, "No such image");
        u = new Upload();
        try {
            u.bytes = Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new ApiError(404, "No such image");
        }
        u.type = name.endsWith(".png") ? "image/png" : "image/jpeg";
        return u;
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        parseForm(ex.getRequestURI().getRawQuery(), r.fields);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (b.find()) parseMultipart(body, b.group(1), r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.fields);
        } else {
            r.body = new String(body, StandardCharsets.UTF_8);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = PART_NAME.matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                Upload u = new Upload();
                u.bytes = bytes;
                u.type = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G' ? "image/png" : "image/jpeg";
                r.files.put(name.group(1), u);
            } else {
                r.fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** Runs one call; answers {message, data}. */
    private Object[] route(String call, Req r) {
        switch (call) {
            case "POST /api/user/signup": return signup(r);
            case "POST /api/user/login": return login(r);
            case "POST /api/user/forgotPassword": return forgotPassword(r);
            case "POST /api/user/verifyOtp": return verifyOtp(r);
            case "POST /api/user/resetPassword": return resetPassword(r);
            case "POST /api/user/changePassword": {
                User u = r.user();
                u.password = r.need("password");
                return answer("Password changed successfully", userModel(r, u));
            }
            case "POST /api/user/subscription": return subscription(r);
            case "POST /api/user/deviceToken": {
                User u = r.user();
                String deviceToken = r.ex.getRequestHeaders().getFirst("deviceToken");
                if (deviceToken == null || deviceToken.isEmpty()) throw new ApiError(400, "deviceToken header is required");
                u.deviceToken = deviceToken;
                return answer("Device token updated", message("Device token updated"));
            }
            case "GET /api/user/profile": return answer("Profile details", userModel(r, r.user()));
            case "POST /api/user/editProfile": return editProfile(r);
            case "GET /api/company/list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Company c : catalogue.companies) list.add(map("id", c.id, "name", c.name));
                return answer("Companies", map("companyList", list));
            }
            case "GET /api/category/home": {
                r.user();
                List<Map<String, Object>> list = new ArrayList<>();
                Map<String, Object> newRelease = null;
                for (Category c : catalogue.categories) {
                    if (c.id.equals(catalogue.newRelease)) newRelease = categoryModel(r, c);
                    else list.add(categoryModel(r, c));
                }
                return answer("Home categories", map("list", list, "newRelease", newRelease));
            }
            case "GET /api/category/list": {
                r.user();
                List<Map<String, Object>> list = new ArrayList<>();
                for (Category c : r.page(catalogue.categories)) list.add(categoryModel(r, c));
                return answer("Categories", map("categoryList", list));
            }
            case "GET /api/category/images": {
                r.user();
                Category cat = category(r.need("categoryId"));
                return answer("Category images", map("images", imageModels(r, cat.images, null)));
            }
            case "GET /api/tag/list": return tags(r);
            case "POST /api/image/search": {
                r.user();
                SearchReq req = r.body.trim().isEmpty() ? null : GSON.fromJson(r.body, SearchReq.class);
                List<Img> all = new ArrayList<>();
                for (Category c : catalogue.categories) all.addAll(c.images);
                return answer("Images", map("images", imageModels(r, all, req == null ? null : req.tagtsList)));
            }
            case "GET /api/watermark/list": {
                User u = r.user();
                return answer("Saved watermarks", map("watermarkList", watermarkModels(r, r.page(u.watermarks))));
            }
            case "POST /api/watermark/save": return saveWatermark(r);
            case "POST /api/watermark/delete": return deleteWatermark(r);
            default: throw new ApiError(404, "No such call: " + call);
        }
    }

    // ---- accounts ----

    private Object[] signup(Req r) {
        String name = r.need("name"), email = r.need("email"), password = r.need("password");
        if (find(email) != null) throw new ApiError(409, "An account with this email already exists");
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.name = name;
        u.email = email;
        u.password = password;
        u.companyId = r.get("companyId");
        u.website = r.get("farmasiCode");
        storeProfilePic(r, u);
        users.put(u.id, u);
        return answer("Signed up successfully", userModel(r, u, newToken(u)));
    }

    private Object[] login(Req r) {
        String email = r.need("email"), password = r.need("password");
        User u = find(email);
        if (u == null || !u.password.equals(password)) throw new ApiError(400, "Invalid email or password");
        u.logins++;
        return answer("Logged in successfully", userModel(r, u, newToken(u)));
    }

    private Object[] forgotPassword(Req r) {
        String email = r.need("email");
        if (find(email) == null) throw new ApiError(404, "No account with this email");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        openOtps.put(key(email), code);
        issuedOtps.put(key(email), code);
        // The answer says the code was sent to the email, but here it only goes to the console and
        // into issuedOtps, where a test reads it through lastOtp.
        System.out.println("One-time code for " + email + ": " + code);
        return answer("A one-time code was sent to " + email, message("A one-time code was sent to " + email));
    }

    private Object[] verifyOtp(Req r) {
        String email = r.need("email"), otp = r.need("otp");
        User u = find(email);
        if (u == null || !otp.equals(openOtps.get(key(email)))) throw new ApiError(400, "Invalid or expired code");
        openOtps.remove(key(email));
        u.resetAllowed = true;
        return answer("Code verified", map("id", u.id));
    }

    private Object[] resetPassword(Req r) {
        String password = r.need("password");
        User u = users.get(r.need("userId"));
        if (u == null) throw new ApiError(404, "No such user");
        if (!u.resetAllowed) throw new ApiError(400, "Please verify the code first");
        u.password = password;
        u.resetAllowed = false;
        return answer("Password reset successfully", message("Password reset successfully"));
    }

    private Object[] subscription(Req r) {
        User u = r.user();
        String purchaseToken = r.get("purchaseToken");
        if (purchaseToken != null && !purchaseToken.trim().isEmpty()) {
            u.purchaseTime = r.num("purchaseTime", -1);
            if (u.purchaseTime < 0) throw new ApiError(400, "purchaseTime is required");
            u.purchaseToken = purchaseToken.trim();
            u.plan = 2;
        } else {
            long plan = r.num("plan", 0);
            if (plan == 2) throw new ApiError(400, "The pro plan needs a purchase");
            if (plan != 1) throw new ApiError(400, "Unknown plan");
            u.plan = 1;
        }
        return answer("Subscription updated", userModel(r, u));
    }

    private Object[] editProfile(Req r) {
        User u = r.user();
        String name = r.need("name"), email = r.need("email");
        User other = find(email);
        if (other != null && other != u) throw new ApiError(409, "An account with this email already exists");
        u.name = name;
        u.email = email;
        if (r.get("farmasiCode") != null) u.website = r.get("farmasiCode");
        storeProfilePic(r, u);
        return answer("Profile updated successfully", userModel(r, u));
    }

    private void storeProfilePic(Req r, User u) {
        Upload pic = r.files.get("image");
        if (pic == null || pic.bytes.length == 0) return;
        if (u.profilePic != null) uploads.remove(u.profilePic);
        u.profilePic = "profile-" + u.id + "-" + (nextId++) + (pic.type.equals("image/png") ? ".png" : ".jpg");
        uploads.put(u.profilePic, pic);
    }

    private String newToken(User u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.id);
        return token;
    }

    private User find(String email) {
        for (User u : users.values()) if (key(u.email).equals(key(email))) return u;
        return null;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private Map<String, Object> userModel(Req r, User u) {
        return userModel(r, u, r.ex.getRequestHeaders().getFirst("Authorization"));
    }

    private Map<String, Object> userModel(Req r, User u, String token) {
        return map("id", u.id, "name", u.name, "email", u.email, "token", token, "website", u.website,
                "profile_pic", r.url(u.profilePic), "subscription_plan", u.plan);
    }

    // ---- catalogue ----

    private Category category(String id) {
        for (Category c : catalogue.categories) if (c.id.equals(id)) return c;
        throw new ApiError(404, "No such category");
    }

    private Map<String, Object> categoryModel(Req r, Category c) {
        return map("id", c.id, "name", c.name, "image", r.url(c.image), "image_thumbnail", r.url(c.image),
                "accessTo", c.accessTo);
    }

    /** The images of the request's access level (-1 or none: all) that carry all the given tags, paged. */
    private List<Map<String, Object>> imageModels(Req r, List<Img> images, List<String> tags) {
        long accessTo = r.num("accessTo", -1);
        List<Img> hits = new ArrayList<>();
        for (Img i : images) {
            if (accessTo != -1 && i.accessTo != accessTo) continue;
            if (tags != null && !lower(i.tags).containsAll(lower(tags))) continue;
            hits.add(i);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Img i : r.page(hits)) {
            list.add(map("id", i.id, "name", i.name, "image", r.url(i.image), "image_thumbnail", r.url(i.thumbnail),
                    "accessTo", i.accessTo));
        }
        return list;
    }

    private static TreeSet<String> lower(List<String> words) {
        TreeSet<String> set = new TreeSet<>();
        if (words != null) for (String w : words) if (w != null) set.add(w.trim().toLowerCase(Locale.ROOT));
        return set;
    }

    private Object[] tags(Req r) {
        r.user();
        String keyword = r.get("keyword") == null ? "" : r.get("keyword").trim().toLowerCase(Locale.ROOT);
        TreeSet<String> all = new TreeSet<>();
        for (Category c : catalogue.categories) for (Img i : c.images) all.addAll(lower(i.tags));
        List<String> hits = new ArrayList<>();
        for (String t : all) if (t.contains(keyword)) hits.add(t);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String t : r.page(hits)) list.add(map("tag", t));
        return answer("Tags", map("tags", list));
    }

    // ---- saved watermarks ----

    private Object[] saveWatermark(Req r) {
        User u = r.user();
        Upload png = r.files.get("image");
        if (png == null || png.bytes.length == 0) throw new ApiError(400, "image is required");
        Watermark w = new Watermark();
        w.id = String.valueOf(nextId++);
        w.image = "watermark-" + w.id + ".png";
        w.thumbnail = "watermark-" + w.id + "-thumb.png";
        Upload thumb = new Upload();
        thumb.bytes = thumbnail(png.bytes);
        thumb.type = thumb.bytes == png.bytes ? png.type : "image/png";
        uploads.put(w.image, png);
        uploads.put(w.thumbnail, thumb);
        u.watermarks.add(0, w);
        return answer("Watermark saved", map("message", "Watermark saved",
                "watermarkList", watermarkModels(r, Collections.singletonList(w))));
    }

    private Object[] deleteWatermark(Req r) {
        User u = r.user();
        String id = r.need("id");
        for (Watermark w : u.watermarks) {
            if (w.id.equals(id)) {
                u.watermarks.remove(w);
                uploads.remove(w.image);
                uploads.remove(w.thumbnail);
                return answer("Watermark deleted", map("message", "Watermark deleted",
                        "watermarkList", watermarkModels(r, u.watermarks)));
            }
        }
        throw new ApiError(404, "No such watermark");
    }

    private List<Map<String, Object>> watermarkModels(Req r, List<Watermark> watermarks) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Watermark w : watermarks) list.add(map("id", w.id, "image", r.url(w.image), "imageThumbnail", r.url(w.thumbnail)));
        return list;
    }

    /** A copy at most 200 px wide; the same bytes when it is already small or not a readable image. */
    private static byte[] thumbnail(byte[] image) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(image));
            if (src == null || src.getWidth() <= 200) return image;
            int h = Math.max(1, src.getHeight() * 200 / src.getWidth());
            BufferedImage dst = new BufferedImage(200, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = dst.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, 200, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return image;
        }
    }

    // ---- helpers ----

    private static Object[] answer(String message, Object data) {
        return new Object[]{message, data};
    }

    private static Map<String, Object> message(String text) {
        return map("message", text);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
