/*
 * Stand-in for the reader's backend (config server, identity server, web API, book file and cover
 * hosts), written from the client's callers: ConfigService, IdentityService, TexidiumApiService
 * and their model classes in data/network. Plain JVM code on NanoHTTPD and Moshi, bound to
 * 127.0.0.1. Users, books and licences come from backend.json in a data folder (see
 * stubs/sample-data/README.md); what the app sends (registrations, devices, categories,
 * annotations, reading locations, returns, shares, redeemed codes) is kept in memory. It grants no
 * licence by itself and redeems only the codes that backend.json lists.
 *
 * Run: java -cp <classes>:<jars> com.lorvilin.books.backend.BackendStandIn [dataFolder] [port]
 * In-process: new BackendStandIn(folder, 0).start() returns the port; stop() ends it.
 */
package com.lorvilin.books.backend;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

public class BackendStandIn {

    static final int FORMAT_EPUB = 1;
    static final int LICENSE_REDEEMED = 2, LICENSE_DESTROYED = 4;
    static final int SYNC_UNMODIFIED = 3, SYNC_DELETED = 4;
    static final int SHARED = 2, NOT_SUBSCRIPTION = 1, SUBSCRIPTION_ACTIVE = 2, SUBSCRIPTION_RESCINDED = 3;
    static final long FILE_LINK_MILLIS = 3600_000L;

    /** Answer of the download link when the holder's download limit is used up. */
    static final Response.IStatus DOWNLOAD_LIMIT = new Response.IStatus() {
        @Override public String getDescription() { return "499 Download Limit Exceeded"; }
        @Override public int getRequestStatus() { return 499; }
    };
    /** Answer of every API call of a user whose data marks them removed: the app deletes their data and signs out. */
    static final Response.IStatus USER_REMOVED = new Response.IStatus() {
        @Override public String getDescription() { return "498 User Removed"; }
        @Override public int getRequestStatus() { return 498; }
    };

    //region data folder (backend.json) and wire shapes (the client's model classes)
    public static class Data {
        public String LatestAppVersion;
        public List<String> UnsupportedAppVersions = new ArrayList<>();
        public long AccessTokenLifetimeSeconds = 3600;
        public List<CategorySeed> DefaultHighlightCategories = new ArrayList<>();
        public List<BookEntry> Books = new ArrayList<>();
        public List<UserEntry> Users = new ArrayList<>();
        public List<RedeemableCode> RedeemableCodes = new ArrayList<>();
    }
    public static class CategorySeed { public String HighlightCategoryName, Colour; }
    public static class BookEntry {
        public int BookId, BookFileVersionId, BookFormat = FORMAT_EPUB;
        public String File, Cover, BookKey = "", IndexKey = "";
        public String TitlePrefix, Title, Subtitle, ShortDescription, EditionStatement, Contributors, PublicationDate,
                ContentPageCount, PublisherOrganizationName, CultureName, CoverImageVersion;
    }
    public static class UserEntry {
        public String Id, Email, Password, FirstName, LastName;
        public boolean Removed;
        public List<Licence> Licences = new ArrayList<>();
    }
    public static class Licence {
        public int BookFileVersionId, LicenseStatus = LICENSE_REDEEMED, RightsProfileType = 1, CopyCharacterLimit, DownloadsUsed;
        public Integer DailyCopyCharacterLimit, DownloadLimit;
        public String LicenseCreatedDateTime, LicenseExpiryDateTime, CustomerOrganizationName,
                TrialPreExpiryMessage, TrialPostExpiryMessage, OptPeriodEndDate;
        public boolean IsTrial;
    }

    /** A book code: the licence that the user who redeems it gets. */
    public static class RedeemableCode extends Licence { public String Code; }
    public static class RedeemedBook {
        public int BookFileVersionId;
        public Detail BookDetail;
    }
    public static class SyncRequest {
        public String LastSyncToken, DeviceId;
        public List<Annotation> Annotations;
        public List<Category> HighlightCategories;
        public List<BookView> LicensedBooks;
    }
    public static class SyncResponse {
        public String SyncToken;
        public List<Book> LicensedBooks = new ArrayList<>();
        public List<Category> HighlightCategories = new ArrayList<>();
        public List<Annotation> Annotations = new ArrayList<>();
    }
    public static class Annotation {
        public String AnnotationId;
        public int SyncStatus;
        public boolean IsConflict;
        public AnnotationDetail AnnotationDetail;
    }
    public static class AnnotationDetail {
        public int AnnotationType, BookFileVersionId, SectionIndex;
        public String ClientModifiedDateTime, Location, Note, TextSnippet, SectionTitle, PageNumber, HighlightCategoryGuid;
    }
    public static class Category {
        public String HighlightCategoryGuid;
        public int SyncStatus;
        public CategoryDetail HighlightCategoryDetail;
    }
    public static class CategoryDetail {
        public String Colour, HighlightCategoryName, SharerName, SharerInitials, SubscriptionCode;
        public int DisplaySequence, SubscriptionStatus = NOT_SUBSCRIPTION, SharingStatus = 1;
        public boolean IsSubscription;
    }
    public static class BookView {
        public int BookFileVersionId, LocalBookStatus, IsInitialSync;
        public ReadingLocation ReadingLocation;
    }
    public static class ReadingLocation { public String ReadingLocation, ReadingLocationDateTime, DeviceFriendlyName; }
    public static class Book {
        public int BookFileVersionId, BookId, LocalBookStatus = 1;
        public boolean IsInitialSync = true;
        public ReadingLocation ReadingLocation;
        public Rights RightsPackage = new Rights();
        public Detail LicensedBookDetail = new Detail();
        public List<Object> IngestionTasks = new ArrayList<>();
    }
    public static class Rights {
        public String BookKey, BookKeyIV = "", IndexKey, LicenseExpiryDateTime;
        public int CopyCharacterLimit, LicenseStatus, RightsProfileType;
        public Integer DailyCopyCharacterLimit;
    }
    public static class Detail {
        public String TitlePrefix, Title, Subtitle, ShortDescription, EditionStatement, Contributors, PublicationDate,
                ContentPageCount, PublisherOrganizationName, CustomerOrganizationName, LicenseCreatedDateTime,
                LicenseExpiryDateTime, TrialPreExpiryMessage, TrialPostExpiryMessage, OptPeriodEndDate, CultureName,
                CoverImageVersion;
        public int BookFormat, LicenseStatus;
        public Boolean IsTrial;
    }
    public static class DownloadLink { public String FileUrl, PdfMetadataUrl, SearchDbUrl, UrlParams, FullUrl, ExpiryDateTime; }
    //endregion

    //region in-memory state
    static class Stored<T> { T item; long rev; boolean deleted; }
    static class Subscription { String ownerId, guid; boolean rescinded; long rev; }
    static class FileGrant { int bookFileVersionId; long expires; }
    static class UserState {
        final Map<String, Stored<Category>> categories = new LinkedHashMap<>();
        final Map<String, Stored<Annotation>> annotations = new LinkedHashMap<>();
        final Map<String, Subscription> subscriptions = new LinkedHashMap<>();   // by the owner's category guid
        final Map<Integer, ReadingLocation> locations = new HashMap<>();
        final Map<Integer, String> returned = new HashMap<>();                   // book version -> time of return
        final Map<Integer, Set<String>> downloadDevices = new HashMap<>();
    }

    private final File dataDir;
    private final int port;
    private final Moshi moshi = new Moshi.Builder().build();
    private final JsonAdapter<Map<String, Object>> mapAdapter =
            moshi.adapter(Types.newParameterizedType(Map.class, String.class, Object.class));
    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    private final List<UserEntry> registered = new ArrayList<>();
    private final Map<String, String> refreshTokens = new HashMap<>();          // token -> user id
    private final Map<String, UserState> states = new HashMap<>();
    private final Map<String, FileGrant> grants = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();                // code -> owner id, category guid
    private final Map<String, String> redeemedCodes = new HashMap<>();          // book code -> user id
    private long rev, deviceCount;
    private Data data;
    private File workDir;
    private NanoHTTPD server;
    //endregion

    public BackendStandIn(File dataDir, int port) {
        this.dataDir = dataDir;
        this.port = port;
        random.nextBytes(signingKey);
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "stubs/sample-data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8086;
        BackendStandIn standIn = new BackendStandIn(dir, port);
        System.out.println("Backend stand-in on " + dir + " at http://127.0.0.1:" + standIn.start() + "/");
        Thread.currentThread().join();
    }

    /** Makes the book files and covers the data folder names but lacks, then listens; returns the port. */
    public int start() throws IOException {
        Data d = loadData();
        for (BookEntry b : d.Books) {
            File f = new File(dataDir, b.File);
            if (!f.exists()) {
                if (b.BookFormat == FORMAT_EPUB) SampleBooks.writeEpub(f, b.Title, b.Contributors);
                else SampleBooks.writePdf(f, b.Title, b.Contributors);
            }
            if (b.Cover != null && !new File(dataDir, b.Cover).exists())
                SampleBooks.writeCover(new File(dataDir, b.Cover), b.BookId);
        }
        workDir = Files.createTempDirectory("backend-standin").toFile();
        server = new NanoHTTPD("127.0.0.1", port) {
            @Override public Response serve(IHTTPSession session) { return handle(session); }
            @Override protected boolean useGzipWhenAccepted(Response r) { return false; }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server.getListeningPort();
    }

    public void stop() {
        if (server != null) server.stop();
        File[] files = workDir == null ? null : workDir.listFiles();
        if (files != null) for (File f : files) f.delete();
        if (workDir != null) workDir.delete();
    }

    private synchronized Response handle(IHTTPSession s) {
        try {
            String body = body(s);
            data = loadData();
            String p = s.getUri().toLowerCase(Locale.ROOT).replaceAll("/+$", "");
            String[] seg = p.split("/");
            Method m = s.getMethod();
            if (m == Method.GET && p.endsWith("/v1/reader/clientconfig")) return clientConfig(s);
            if (m == Method.POST && p.equals("/identity/connect/token")) return token(form(body));
            if (m == Method.GET && seg.length == 4 && seg[1].equals("files")) return bookFile(s, seg[2], seg[3]);
            if (m == Method.GET && seg.length == 4 && seg[1].equals("covers")) return cover(Integer.parseInt(seg[3]));
            if (m == Method.POST && p.equals("/api/user")) return register(form(body));
            if (!p.startsWith("/api/")) return message(Status.NOT_FOUND, "Not found");
            String userId = authenticate(s);
            if (userId == null) return message(Status.UNAUTHORIZED, "Unauthorized");
            if (user(userId).Removed) return message(USER_REMOVED, "User removed");
            String[] a = p.substring(5).split("/");
            if (m == Method.POST && p.equals("/api/devices"))
                return json(Status.OK, Collections.singletonMap("DeviceID", String.valueOf(++deviceCount)));
            if (m == Method.POST && p.equals("/api/licensedbooks/sync")) return sync(userId, body);
            if (m == Method.POST && a.length == 3 && a[0].equals("licensedbooks") && a[1].equals("licensecode"))
                return redeem(userId, s.getUri().split("/")[4]);
            if (m == Method.PUT && a.length == 3 && a[0].equals("licensedbooks") && a[2].equals("returntolibrary"))
                return returnBook(userId, Integer.parseInt(a[1]));
            if (m == Method.GET && a.length == 3 && a[0].equals("licensedbooks"))
                return downloadLink(s, userId, Integer.parseInt(a[1]), a[2]);
            if (m == Method.PUT && p.equals("/api/notesharing/subscribe")) return subscribe(userId, body);
            if (m == Method.GET && a.length == 3 && a[0].equals("dictionary") && a[1].equals("entries"))
                return dictionary(a[2]);
            return message(Status.NOT_FOUND, "Not found");
        } catch (NumberFormatException | com.squareup.moshi.JsonDataException | com.squareup.moshi.JsonEncodingException e) {
            return message(Status.BAD_REQUEST, String.valueOf(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            return message(Status.INTERNAL_ERROR, String.valueOf(e));
        }
    }

    //region config and identity
    private Response clientConfig(IHTTPSession s) {
        String base = base(s), version = s.getParms().get("Version");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("WebApiBaseUrl", base + "api/");
        c.put("IdentityServerBaseUrl", base + "identity/");
        c.put("CloudStorageBaseUrl", base + "files/");
        c.put("ProtectedBookUrl", base + "files/");
        c.put("SmallBookImageUrl", base + "covers/small/{0}");
        c.put("LargeBookImageUrl", base + "covers/large/{0}");
        c.put("ReaderBaseUrl", base + "reader/");
        c.put("SecondsBetweenKeepReaderSession", 300);
        c.put("LatestAppVersion", data.LatestAppVersion != null ? data.LatestAppVersion : version);
        c.put("UpgradeUrl", base + "upgrade");
        c.put("IsCurrentVersionSupported", !data.UnsupportedAppVersions.contains(version));
        c.put("UserGuideBookId", 0);
        return json(Status.OK, c);
    }

    /** OAuth token endpoint: password and refresh_token grants; refresh tokens are single use. */
    private Response token(Map<String, String> form) {
        String grant = form.get("grant_type"), userId;
        if ("password".equals(grant)) {
            UserEntry u = userByEmail(form.get("username"));
            if (u == null || !Objects.equals(u.Password, form.get("password")))
                return oauthError("invalid_grant", "invalid_username_or_password");
            userId = u.Id;
        } else if ("refresh_token".equals(grant)) {
            userId = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (userId == null || user(userId) == null) return oauthError("invalid_grant", null);
        } else {
            return oauthError("unsupported_grant_type", null);
        }
        String refresh = randomHex(32);
        refreshTokens.put(refresh, userId);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("access_token", accessToken(userId));
        t.put("expires_in", data.AccessTokenLifetimeSeconds);
        t.put("token_type", "Bearer");
        t.put("refresh_token", refresh);
        t.put("scope", "KaizenReaderApi offline_access");
        return json(Status.OK, t);
    }

    /**
     * A JWT signed with this run's key. The payload is padded with spaces so that its base64 has
     * no padding and no '-' or '_', and reads the same with the standard and the URL alphabet.
     */
    private String accessToken(String userId) {
        long now = System.currentTimeMillis() / 1000;
        String header = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = null;
        for (int i = 0; payload == null; i++) {
            StringBuilder json = new StringBuilder("{\"sub\":" + moshi.adapter(String.class).toJson(userId)
                    + ",\"iat\":" + now + ",\"exp\":" + (now + data.AccessTokenLifetimeSeconds) + ",\"jti\":\"" + i + "\"");
            while ((json.toString().getBytes(StandardCharsets.UTF_8).length + 1) % 3 != 0) json.append(' ');
            String encoded = base64Url(json.append('}').toString().getBytes(StandardCharsets.UTF_8));
            if (encoded.indexOf('-') < 0 && encoded.indexOf('_') < 0) payload = encoded;
        }
        return header + "." + payload + "." + sign(header + "." + payload);
    }

    /** The user id of a valid, unexpired Bearer token, else null. */
    private String authenticate(IHTTPSession s) {
        String h = s.getHeaders().get("authorization");
        if (h == null || !h.startsWith("Bearer ")) return null;
        String[] parts = h.substring(7).trim().split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8),
                parts[2].getBytes(StandardCharsets.UTF_8))) return null;
        try {
            Map<String, Object> claims = mapAdapter.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            Object sub = claims.get("sub"), exp = claims.get("exp");
            if (!(exp instanceof Number) || ((Number) exp).longValue() * 1000 < System.currentTimeMillis()) return null;
            return sub instanceof String && user((String) sub) != null ? (String) sub : null;
        } catch (Exception e) {
            return null;
        }
    }

    private Response register(Map<String, String> form) {
        UserEntry u = new UserEntry();
        u.Email = trimmed(form.get("Email"));
        u.Password = form.get("Password");
        u.FirstName = trimmed(form.get("FirstName"));
        u.LastName = trimmed(form.get("LastName"));
        if (u.Email.isEmpty() || u.Password == null || u.Password.isEmpty() || u.FirstName.isEmpty() || u.LastName.isEmpty())
            return message(Status.BAD_REQUEST, "Email, Password, FirstName and LastName are required");
        if (userByEmail(u.Email) != null) return message(Status.CONFLICT, "A user with this e-mail address already exists");
        u.Id = UUID.randomUUID().toString();
        registered.add(u);
        return json(Status.OK, Collections.singletonMap("UserId", u.Id));
    }
    //endregion

    //region sync
    private Response sync(String userId, String body) throws IOException {
        SyncRequest req = moshi.adapter(SyncRequest.class).fromJson(body);
        UserState st = state(userId);
        Set<Integer> held = new HashSet<>();
        for (Licence l : licences(userId)) if (book(l.BookFileVersionId) != null) held.add(l.BookFileVersionId);
        long since = -1;
        try {
            since = Long.parseLong(req.LastSyncToken);
        } catch (NumberFormatException e) {
            // no token or not one of ours: everything is sent
        }
        if (req.HighlightCategories != null) for (Category c : req.HighlightCategories) applyCategory(userId, st, c);
        if (req.Annotations != null) for (Annotation a : req.Annotations) applyAnnotation(st, a, held);
        if (req.LicensedBooks != null) for (BookView b : req.LicensedBooks) applyReadingLocation(st, b, held);

        SyncResponse resp = new SyncResponse();
        for (Licence l : licences(userId))
            if (held.contains(l.BookFileVersionId)) resp.LicensedBooks.add(syncBook(st, book(l.BookFileVersionId), l));
        for (Stored<Category> c : st.categories.values())
            if (c.rev > since && !(c.deleted && since < 0)) resp.HighlightCategories.add(withStatus(c));
        for (Subscription sub : st.subscriptions.values()) {
            Stored<Category> shared = state(sub.ownerId).categories.get(sub.guid);
            if (Math.max(sub.rev, shared.rev) > since) resp.HighlightCategories.add(subscribed(sub, shared.item));
        }
        for (Stored<Annotation> a : st.annotations.values())
            if (a.rev > since && !(a.deleted && since < 0) && held.contains(a.item.AnnotationDetail.BookFileVersionId))
                resp.Annotations.add(annotationWithStatus(a));
        // Notes in the categories this user subscribes to; changed notes of those owners that are
        // not (or no longer) in an active subscription go out as deleted.
        Set<String> owners = new HashSet<>();
        for (Subscription sub : st.subscriptions.values()) owners.add(sub.ownerId);
        for (String owner : owners) {
            for (Stored<Annotation> a : state(owner).annotations.values()) {
                Subscription sub = st.subscriptions.get(a.item.AnnotationDetail.HighlightCategoryGuid);
                boolean live = sub != null && !sub.rescinded && !a.deleted && held.contains(a.item.AnnotationDetail.BookFileVersionId);
                if (live && (a.rev > since || sub.rev > since)) resp.Annotations.add(annotationWithStatus(a));
                else if (!live && since >= 0 && a.rev > since) resp.Annotations.add(deletedCopy(a.item));
            }
        }
        resp.SyncToken = String.valueOf(rev);
        return json(Status.OK, resp);
    }

    private void applyCategory(String userId, UserState st, Category c) {
        if (c.HighlightCategoryGuid == null || c.HighlightCategoryDetail == null) return;
        String guid = c.HighlightCategoryGuid;
        if (st.subscriptions.containsKey(guid)) {
            // A subscription is read-only; deleting it on the device ends it.
            if (c.SyncStatus == SYNC_DELETED) st.subscriptions.remove(guid);
            return;
        }
        if (c.HighlightCategoryDetail.IsSubscription) return;
        Stored<Category> old = st.categories.get(guid);
        if (old != null && old.deleted) {
            old.rev = ++rev;   // deleted elsewhere: send the deletion back
            return;
        }
        if (c.SyncStatus == SYNC_DELETED) {
            if (old == null) return;
            stopSharing(old);
            old.deleted = true;
            old.rev = ++rev;
            for (Stored<Annotation> a : st.annotations.values()) {
                if (!a.deleted && guid.equals(a.item.AnnotationDetail.HighlightCategoryGuid)) {
                    a.deleted = true;
                    a.rev = ++rev;
                }
            }
            return;
        }
        CategoryDetail d = c.HighlightCategoryDetail;
        d.IsSubscription = false;
        d.SubscriptionStatus = NOT_SUBSCRIPTION;
        d.SharerName = d.SharerInitials = null;
        d.SubscriptionCode = null;
        if (old != null) {
            if (d.SharingStatus == SHARED) d.SubscriptionCode = old.item.HighlightCategoryDetail.SubscriptionCode;
            else stopSharing(old);
        }
        if (d.SharingStatus == SHARED && d.SubscriptionCode == null) {
            do d.SubscriptionCode = randomCode(); while (codes.containsKey(d.SubscriptionCode));
            codes.put(d.SubscriptionCode, new String[]{userId, guid});
        }
        Stored<Category> s = old != null ? old : new Stored<>();
        s.item = c;
        s.rev = ++rev;
        st.categories.put(guid, s);
    }

    /** Withdraws the category's code; its subscribers get it back rescinded. */
    private void stopSharing(Stored<Category> c) {
        String code = c.item.HighlightCategoryDetail.SubscriptionCode;
        if (code != null) codes.remove(code);
        c.item.HighlightCategoryDetail.SubscriptionCode = null;
        for (UserState other : states.values()) {
            Subscription sub = other.subscriptions.get(c.item.HighlightCategoryGuid);
            if (sub != null && !sub.rescinded) {
                sub.rescinded = true;
                sub.rev = ++rev;
            }
        }
    }

    private void applyAnnotation(UserState st, Annotation a, Set<Integer> held) {
        if (a.AnnotationId == null || a.AnnotationDetail == null) return;
        Stored<Annotation> old = st.annotations.get(a.AnnotationId);
        if (a.SyncStatus == SYNC_DELETED) {
            if (old != null && !old.deleted) {
                old.deleted = true;
                old.rev = ++rev;
            }
            return;
        }
        String guid = a.AnnotationDetail.HighlightCategoryGuid;
        Stored<Category> category = guid == null ? null : st.categories.get(guid);
        if (!held.contains(a.AnnotationDetail.BookFileVersionId) || (guid != null && (category == null || category.deleted)))
            return;
        if (old != null && (old.deleted || isAfter(old.item.AnnotationDetail.ClientModifiedDateTime, a.AnnotationDetail.ClientModifiedDateTime))) {
            old.rev = ++rev;   // the stored version wins: send it back
            return;
        }
        Stored<Annotation> s = old != null ? old : new Stored<>();
        s.item = a;
        s.rev = ++rev;
        st.annotations.put(a.AnnotationId, s);
    }

    private void applyReadingLocation(UserState st, BookView b, Set<Integer> held) {
        ReadingLocation loc = b.ReadingLocation;
        if (!held.contains(b.BookFileVersionId) || loc == null || loc.ReadingLocation == null) return;
        ReadingLocation old = st.locations.get(b.BookFileVersionId);
        if (old == null || isAfter(loc.ReadingLocationDateTime, old.ReadingLocationDateTime))
            st.locations.put(b.BookFileVersionId, loc);
    }

    private Book syncBook(UserState st, BookEntry b, Licence l) {
        String returnedAt = st.returned.get(b.BookFileVersionId);
        int status = returnedAt != null ? LICENSE_DESTROYED : l.LicenseStatus;
        String expiry = returnedAt != null ? returnedAt : l.LicenseExpiryDateTime;
        Book o = new Book();
        o.BookFileVersionId = b.BookFileVersionId;
        o.BookId = b.BookId;
        o.ReadingLocation = st.locations.get(b.BookFileVersionId);
        o.RightsPackage.BookKey = b.BookKey;
        o.RightsPackage.IndexKey = b.IndexKey;
        o.RightsPackage.CopyCharacterLimit = l.CopyCharacterLimit;
        o.RightsPackage.DailyCopyCharacterLimit = l.DailyCopyCharacterLimit;
        o.RightsPackage.LicenseExpiryDateTime = expiry;
        o.RightsPackage.LicenseStatus = status;
        o.RightsPackage.RightsProfileType = l.RightsProfileType;
        Detail d = o.LicensedBookDetail;
        d.TitlePrefix = b.TitlePrefix;
        d.Title = b.Title;
        d.Subtitle = b.Subtitle;
        d.ShortDescription = b.ShortDescription;
        d.EditionStatement = b.EditionStatement;
        d.Contributors = b.Contributors;
        d.PublicationDate = b.PublicationDate;
        d.ContentPageCount = b.ContentPageCount;
        d.BookFormat = b.BookFormat;
        d.PublisherOrganizationName = b.PublisherOrganizationName;
        d.CustomerOrganizationName = l.CustomerOrganizationName;
        d.LicenseStatus = status;
        d.LicenseCreatedDateTime = l.LicenseCreatedDateTime;
        d.LicenseExpiryDateTime = expiry;
        d.IsTrial = l.IsTrial;
        d.TrialPreExpiryMessage = l.TrialPreExpiryMessage;
        d.TrialPostExpiryMessage = l.TrialPostExpiryMessage;
        d.OptPeriodEndDate = l.OptPeriodEndDate;
        d.CultureName = b.CultureName;
        d.CoverImageVersion = b.CoverImageVersion;
        return o;
    }

    private Category withStatus(Stored<Category> c) {
        c.item.SyncStatus = c.deleted ? SYNC_DELETED : SYNC_UNMODIFIED;
        return c.item;
    }

    private Annotation annotationWithStatus(Stored<Annotation> a) {
        a.item.SyncStatus = a.deleted ? SYNC_DELETED : SYNC_UNMODIFIED;
        return a.item;
    }

    private Category subscribed(Subscription sub, Category shared) {
        UserEntry owner = user(sub.ownerId);
        CategoryDetail from = shared.HighlightCategoryDetail, d = new CategoryDetail();
        d.Colour = from.Colour;
        d.HighlightCategoryName = from.HighlightCategoryName;
        d.DisplaySequence = from.DisplaySequence;
        d.IsSubscription = true;
        d.SubscriptionStatus = sub.rescinded ? SUBSCRIPTION_RESCINDED : SUBSCRIPTION_ACTIVE;
        d.SharerName = (trimmed(owner.FirstName) + " " + trimmed(owner.LastName)).trim();
        d.SharerInitials = (initial(owner.FirstName) + initial(owner.LastName)).toUpperCase(Locale.ROOT);
        Category c = new Category();
        c.HighlightCategoryGuid = sub.guid;
        c.SyncStatus = SYNC_UNMODIFIED;
        c.HighlightCategoryDetail = d;
        return c;
    }

    private Annotation deletedCopy(Annotation a) {
        Annotation c = new Annotation();
        c.AnnotationId = a.AnnotationId;
        c.SyncStatus = SYNC_DELETED;
        c.AnnotationDetail = new AnnotationDetail();
        c.AnnotationDetail.AnnotationType = a.AnnotationDetail.AnnotationType;
        c.AnnotationDetail.BookFileVersionId = a.AnnotationDetail.BookFileVersionId;
        return c;
    }

    private Response subscribe(String userId, String body) throws IOException {
        Map<String, Object> req = mapAdapter.fromJson(body);
        String[] shared = codes.get(trimmed((String) req.get("subscribeCode")).toUpperCase(Locale.ROOT));
        if (shared == null) return message(Status.NOT_FOUND, "Subscription code not found");
        UserState st = state(userId);
        Subscription sub = st.subscriptions.get(shared[1]);
        if (shared[0].equals(userId) || (sub != null && !sub.rescinded)) return message(Status.CONFLICT, "Already subscribed");
        if (sub == null) {
            sub = new Subscription();
            sub.ownerId = shared[0];
            sub.guid = shared[1];
            st.subscriptions.put(sub.guid, sub);
        }
        sub.rescinded = false;
        sub.rev = ++rev;
        return message(Status.OK, "Subscribed");
    }
    //endregion

    //region books, files, covers, dictionary
    private Response downloadLink(IHTTPSession s, String userId, int id, String deviceId) {
        Licence l = licence(userId, id);
        BookEntry b = book(id);
        if (l == null || b == null) return message(Status.NOT_FOUND, "Book not found");
        UserState st = state(userId);
        if (!inForce(st, l)) return message(Status.FORBIDDEN, "The licence for this book is not in force");
        Set<String> devices = st.downloadDevices.get(id);
        if (devices == null) st.downloadDevices.put(id, devices = new HashSet<>());
        if (!devices.contains(deviceId) && l.DownloadLimit != null && l.DownloadsUsed + devices.size() >= l.DownloadLimit)
            return message(DOWNLOAD_LIMIT, "Download limit exceeded");
        devices.add(deviceId);
        FileGrant g = new FileGrant();
        g.bookFileVersionId = id;
        g.expires = System.currentTimeMillis() + FILE_LINK_MILLIS;
        String token = randomHex(16);
        grants.put(token, g);
        String url = base(s) + "files/" + token + "/" + id;
        DownloadLink link = new DownloadLink();
        link.FileUrl = link.FullUrl = url + (b.BookFormat == FORMAT_EPUB ? ".epub" : ".pdf");
        link.SearchDbUrl = b.BookFormat == FORMAT_EPUB ? url + ".sql" : null;
        link.UrlParams = "";
        link.ExpiryDateTime = isoTime(g.expires);
        return json(Status.OK, link);
    }

    /** A book code that backend.json lists redeems once, adding its licence to the signed-in user. */
    private Response redeem(String userId, String code) {
        RedeemableCode listed = null;
        for (RedeemableCode c : data.RedeemableCodes) if (c.Code.equals(code) && book(c.BookFileVersionId) != null) listed = c;
        if (listed == null) return message(Status.NOT_FOUND, "Code not found");
        if (redeemedCodes.containsKey(code)) return message(Status.CONFLICT, "Code already redeemed");
        redeemedCodes.put(code, userId);
        RedeemedBook redeemed = new RedeemedBook();
        redeemed.BookFileVersionId = listed.BookFileVersionId;
        redeemed.BookDetail = syncBook(state(userId), book(listed.BookFileVersionId), listed).LicensedBookDetail;
        return json(Status.OK, redeemed);
    }

    private Response returnBook(String userId, int id) {
        Licence l = licence(userId, id);
        if (l == null) return message(Status.NOT_FOUND, "Book not found");
        UserState st = state(userId);
        if (!inForce(st, l)) return message(Status.BAD_REQUEST, "The licence for this book is not in force");
        st.returned.put(id, isoTime(System.currentTimeMillis()));
        return message(Status.OK, "Returned");
    }

    /** The book file or (EPUB) its search index, for a link from downloadLink; honours Range. */
    private Response bookFile(IHTTPSession s, String token, String name) throws Exception {
        FileGrant g = grants.get(token);
        if (g == null || g.expires < System.currentTimeMillis()) return message(Status.FORBIDDEN, "Link expired");
        BookEntry b = book(g.bookFileVersionId);
        boolean epub = b != null && b.BookFormat == FORMAT_EPUB;
        File f;
        if (b == null || !name.startsWith(g.bookFileVersionId + ".")) return message(Status.NOT_FOUND, "Not found");
        else if (name.endsWith(".sql") && epub) f = searchIndex(b);
        else if (name.endsWith(epub ? ".epub" : ".pdf")) f = new File(dataDir, b.File);
        else return message(Status.NOT_FOUND, "Not found");
        String mime = name.endsWith(".sql") ? "application/octet-stream" : epub ? "application/epub+zip" : "application/pdf";
        return fileResponse(f, mime, s.getHeaders().get("range"));
    }

    private File searchIndex(BookEntry b) throws Exception {
        File epub = new File(dataDir, b.File), index = new File(workDir, b.BookFileVersionId + ".sql");
        if (!index.exists() || index.lastModified() < epub.lastModified()) SearchIndex.build(epub, index);
        return index;
    }

    private Response cover(int bookId) throws IOException {
        for (BookEntry b : data.Books) {
            if (b.BookId == bookId && b.Cover != null && new File(dataDir, b.Cover).exists()) {
                boolean jpeg = b.Cover.toLowerCase(Locale.ROOT).matches(".*\\.jpe?g");
                return fileResponse(new File(dataDir, b.Cover), jpeg ? "image/jpeg" : "image/png", null);
            }
        }
        return message(Status.NOT_FOUND, "No cover");
    }

    private Response fileResponse(File f, String mime, String range) throws IOException {
        long length = f.length(), start = 0, end = length - 1;
        if (range != null && range.startsWith("bytes=") && range.contains("-")) {
            String[] r = range.substring(6).split("-", -1);
            start = r[0].trim().isEmpty() ? 0 : Long.parseLong(r[0].trim());
            if (!r[1].trim().isEmpty()) end = Math.min(end, Long.parseLong(r[1].trim()));
            if (start > end) {
                Response bad = NanoHTTPD.newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, NanoHTTPD.MIME_PLAINTEXT, "");
                bad.addHeader("Content-Range", "bytes */" + length);
                return bad;
            }
        } else {
            range = null;
        }
        InputStream in = new FileInputStream(f);
        long skipped = 0;
        while (skipped < start) skipped += in.skip(start - skipped);
        Response r = NanoHTTPD.newFixedLengthResponse(range != null ? Status.PARTIAL_CONTENT : Status.OK, mime, in, end - start + 1);
        r.addHeader("Accept-Ranges", "bytes");
        if (range != null) r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        return r;
    }

    /** dictionary.txt: one entry a line, the word, a tab, the entry as HTML; '#' starts a comment. */
    private Response dictionary(String word) throws IOException {
        File f = new File(dataDir, "dictionary.txt");
        if (f.exists()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                int tab = line.indexOf('\t');
                if (!line.startsWith("#") && tab > 0 && line.substring(0, tab).trim().equalsIgnoreCase(word.trim())) {
                    // The client unquotes the fragment as a JSON string value.
                    String html = moshi.adapter(String.class).toJson(line.substring(tab + 1).trim());
                    return json(Status.OK, Collections.singletonMap("DisplayHtmlFragment", html));
                }
            }
        }
        return message(Status.NOT_FOUND, "No entry for " + word);
    }
    //endregion

    //region helpers
    private Data loadData() throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "backend.json").toPath()), StandardCharsets.UTF_8);
        return moshi.adapter(Data.class).fromJson(text);
    }

    private UserEntry user(String id) {
        for (UserEntry u : data.Users) if (u.Id.equals(id)) return u;
        for (UserEntry u : registered) if (u.Id.equals(id)) return u;
        return null;
    }

    private UserEntry userByEmail(String email) {
        for (UserEntry u : data.Users) if (u.Email.equalsIgnoreCase(trimmed(email))) return u;
        for (UserEntry u : registered) if (u.Email.equalsIgnoreCase(trimmed(email))) return u;
        return null;
    }

    private BookEntry book(int bookFileVersionId) {
        for (BookEntry b : data.Books) if (b.BookFileVersionId == bookFileVersionId) return b;
        return null;
    }

    private Licence licence(String userId, int bookFileVersionId) {
        for (Licence l : licences(userId)) if (l.BookFileVersionId == bookFileVersionId) return l;
        return null;
    }

    /** The user's licences in backend.json, then those of the book codes the user redeemed. */
    private List<Licence> licences(String userId) {
        List<Licence> all = new ArrayList<>(user(userId).Licences);
        for (RedeemableCode c : data.RedeemableCodes) if (userId.equals(redeemedCodes.get(c.Code))) all.add(c);
        return all;
    }

    private boolean inForce(UserState st, Licence l) {
        return !st.returned.containsKey(l.BookFileVersionId) && l.LicenseStatus == LICENSE_REDEEMED
                && (l.LicenseExpiryDateTime == null || l.LicenseExpiryDateTime.isEmpty() || parseTime(l.LicenseExpiryDateTime) > System.currentTimeMillis());
    }

    /** The user's stored data, made on first use with the data folder's default categories. */
    private UserState state(String userId) {
        UserState st = states.get(userId);
        if (st == null) {
            states.put(userId, st = new UserState());
            for (int i = 0; i < data.DefaultHighlightCategories.size(); i++) {
                CategorySeed seed = data.DefaultHighlightCategories.get(i);
                Category c = new Category();
                c.HighlightCategoryGuid = UUID.nameUUIDFromBytes((userId + "/" + i).getBytes(StandardCharsets.UTF_8)).toString();
                c.HighlightCategoryDetail = new CategoryDetail();
                c.HighlightCategoryDetail.HighlightCategoryName = seed.HighlightCategoryName;
                c.HighlightCategoryDetail.Colour = seed.Colour;
                c.HighlightCategoryDetail.DisplaySequence = 10 * (i + 1);
                Stored<Category> s = new Stored<>();
                s.item = c;
                s.rev = ++rev;
                st.categories.put(c.HighlightCategoryGuid, s);
            }
        }
        return st;
    }

    private String base(IHTTPSession s) {
        String host = s.getHeaders().get("host");
        return "http://" + (host != null ? host : "127.0.0.1:" + server.getListeningPort()) + "/";
    }

    private static String body(IHTTPSession s) throws IOException {
        String length = s.getHeaders().get("content-length");
        byte[] b = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
        new DataInputStream(s.getInputStream()).readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private Response json(Response.IStatus status, Object body) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", moshi.adapter(Object.class).toJson(body));
    }

    private Response message(Response.IStatus status, String text) {
        return json(status, Collections.singletonMap("Message", text));
    }

    private Response oauthError(String error, String description) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("error", error);
        if (description != null) e.put("error_description", description);
        return json(Status.BAD_REQUEST, e);
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return base64Url(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String randomCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static String trimmed(String s) {
        return s == null ? "" : s.trim();
    }

    private static String initial(String s) {
        return trimmed(s).isEmpty() ? "" : trimmed(s).substring(0, 1);
    }

    /** True when time a is later than time b (ISO 8601 UTC; a missing time is the earliest). */
    private static boolean isAfter(String a, String b) {
        return a != null && (b == null || parseTime(a) > parseTime(b));
    }

    /** yyyy-MM-ddTHH:mm:ss in UTC, fraction and zone suffix ignored; unparsable gives 0. */
    static long parseTime(String iso) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(iso.length() > 19 ? iso.substring(0, 19) : iso).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static String isoTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
    //endregion
}
