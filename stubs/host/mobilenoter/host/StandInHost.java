/*
 * Stand-in for the two sync servers the app talks to, which can't be had here:
 *  - the desktop host (a WCF SOAP 1.1 service on http://<host>:41982/Temporary_Listen_Addresses/MNWIFI,
 *    SOAPAction http://tempuri.org/<Contract>/<Method>), and
 *  - the cloud service (.asmx, SOAPAction http://tempuri.org/<Method>):
 *    http://notesync.example/ws_2_0/MainSyncService.asmx and
 *    http://service.example/ws_2_0/MessengerService.asmx (point those names at 127.0.0.1 with
 *    the JVM's -Djdk.net.hosts.file).
 * Both answer from one folder tree: root/<notebook>/[<section group>/...]<section>/<page>/.
 * A page folder holds index.html or page.xml (plus search_content.txt, tag_summary.xml, Inserted/,
 * Media/, Image/, Ink/ ...); a folder with a sub-folder that is not a page is a section group;
 * any other folder is a section. Ids are name-based UUIDs of the path below root; times are the
 * newest modification time in a folder's subtree. Names are sorted, hidden folders skipped.
 * Only the JDK is used; it listens on 127.0.0.1 only.
 *
 * Run: java stubs/host/mobilenoter/host/StandInHost.java <folder> <lanKey> [<cloudUser> <cloudPassword> [<lanPort> [<cloudPort>]]]
 * A port of 0 or less, or no cloud user, leaves that server off.
 */
package mobilenoter.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StandInHost {
    public static final int LAN_PORT = 41982;
    public static final int CLOUD_PORT = 80;
    public static final String LAN_PATH = "/Temporary_Listen_Addresses/MNWIFI";
    public static final int CHUNK_SIZE = 16384;

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENTITY_NS = "http://schemas.datacontract.org/2004/07/MobileNoter.PCClient.WiFiService.Entity";
    private static final long TICKS_OFFSET_MS = 62135596800000L;
    private static final int[][] COLORS = {{145, 186, 174}, {246, 183, 85}, {186, 206, 121}, {138, 168, 228}, {255, 216, 111}, {238, 149, 151}};
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'").withZone(ZoneOffset.UTC);

    private final File root;
    private final String lanKey, user, password;
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stand-in-host");
        t.setDaemon(true);
        return t;
    });
    /** Zipped pages being read (content id or page id -> zip) and uploads being written. */
    private final Map<String, byte[]> contents = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> uploads = new HashMap<>();

    private StandInHost(File root, String lanKey, String user, String password) {
        this.root = root;
        this.lanKey = lanKey;
        this.user = user;
        this.password = password;
    }

    /** Starts the host (port 41982) and the cloud service (port 80) on folder. */
    public static StandInHost start(File folder, String lanKey, String user, String password) throws IOException {
        return start(folder, lanKey, user, password, LAN_PORT, CLOUD_PORT);
    }

    /** Starts the servers whose port is above 0 (the cloud one only with a user). */
    public static StandInHost start(File folder, String lanKey, String user, String password, int lanPort, int cloudPort) throws IOException {
        if (!folder.isDirectory()) {
            throw new IOException("not a folder: " + folder);
        }
        StandInHost host = new StandInHost(folder.getAbsoluteFile(), lanKey, user, password);
        try {
            if (lanPort > 0) {
                host.listen(lanPort, LAN_PATH, host::lan);
            }
            if (cloudPort > 0 && user != null) {
                host.listen(cloudPort, "/ws_2_0/", host::cloud);
            }
        } catch (IOException e) {
            host.stop();
            throw e;
        }
        return host;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: StandInHost <folder> <lanKey> [<cloudUser> <cloudPassword> [<lanPort> [<cloudPort>]]]");
            System.exit(2);
        }
        int lanPort = args.length > 4 ? Integer.parseInt(args[4]) : LAN_PORT;
        int cloudPort = args.length > 5 ? Integer.parseInt(args[5]) : CLOUD_PORT;
        start(new File(args[0]), args[1], args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null, lanPort, cloudPort);
        System.out.println("stand-in host on " + args[0] + (lanPort > 0 ? ", LAN http://127.0.0.1:" + lanPort + LAN_PATH : "")
                + (cloudPort > 0 && args.length > 3 ? ", cloud http://127.0.0.1:" + cloudPort + "/ws_2_0/*.asmx" : ""));
    }

    // ---- HTTP ----

    private interface Handler {
        /** Answers the SOAP call whose Body element is call: {status, body}. */
        Object[] handle(String method, Element call) throws Exception;
    }

    private void listen(int port, String path, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.createContext(path, exchange -> serve(exchange, handler));
        server.setExecutor(executor);
        server.start();
        servers.add(server);
    }

    private void serve(HttpExchange exchange, Handler handler) throws IOException {
        try {
            Object[] answer;
            try {
                Element call = parseCall(exchange.getRequestBody());
                synchronized (this) {
                    answer = handler.handle(call.getLocalName(), call);
                }
            } catch (Exception e) {
                answer = new Object[] {500, fault(String.valueOf(e.getMessage()))};
            }
            byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders((Integer) answer[0], body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private static Element parseCall(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
        return firstElement(child(envelope, "Body"));
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The first child element of parent whose local name is name (any case), or null. */
    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equalsIgnoreCase(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String arg(Element call, String name) {
        Element e = child(call, name);
        return e == null ? null : e.getTextContent().trim();
    }

    // ---- LAN host (WCF) ----

    private Object[] lan(String method, Element call) throws Exception {
        String result;
        try {
            if (!"CompletePageUpload".equals(method) && !lanKey.equals(arg(call, "uid"))) {
                throw new SoapError("This device is not paired with the host: the key does not match");
            }
            result = "<a:RequestedObject>" + lanResult(method, call) + "</a:RequestedObject>";
        } catch (Exception e) {
            result = "<a:Error><a:Message>" + esc(String.valueOf(e.getMessage())) + "</a:Message></a:Error><a:RequestedObject i:nil=\"true\"/>";
        }
        return new Object[] {200, "<s:Envelope xmlns:s=\"" + SOAP_NS + "\"><s:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><"
                + method + "Result xmlns:a=\"" + ENTITY_NS + "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" + result
                + "</" + method + "Result></" + method + "Response></s:Body></s:Envelope>"};
    }

    private String lanResult(String method, Element call) throws Exception {
        StringBuilder out = new StringBuilder();
        switch (method) {
            case "ValidateClient":
                return "true";
            case "GetNotebooksList":
                for (File notebook : subfolders(root)) {
                    out.append("<a:NotebookInfo>").append(notebookFields(notebook, "a:")).append("</a:NotebookInfo>");
                }
                return out.toString();
            case "GetSectionsList":
                for (Object[] s : sections(notebook(arg(call, "notebookId")))) {
                    out.append("<a:SectionInfo>").append(sectionFields(s, "a:")).append("</a:SectionInfo>");
                }
                return out.toString();
            case "GetPagesList": {
                File section = section(arg(call, "sectionId"));
                for (File page : pages(section)) {
                    out.append("<a:PageInfo>").append(pageFields(page, section, "a:", false)).append("</a:PageInfo>");
                }
                return out.toString();
            }
            case "GetContent": {
                byte[] zip = zip(page(arg(call, "itemID")));
                String contentId = UUID.randomUUID().toString().toUpperCase();
                contents.put(contentId, zip);
                return tag("a:ChunksCount", chunks(zip)) + tag("a:ContentID", contentId);
            }
            case "GetDataChunk":
                return chunk(contents.get(arg(call, "contentID")), arg(call, "chunkNumber"));
            case "StartWriteContent": {
                String contentId = UUID.randomUUID().toString().toUpperCase();
                uploads.put(contentId, new ByteArrayOutputStream());
                return contentId;
            }
            case "WriteChunkData":
                append(arg(call, "contentID"), arg(call, "data"));
                return "true";
            case "CompletePageUpload": {
                Element page = child(call, "page");
                String name = arg(page, "Name");
                if (name != null && name.startsWith("<![CDATA[") && name.endsWith("]]>")) {
                    name = name.substring(9, name.length() - 3);
                }
                writePage(arg(call, "contentId"), arg(page, "OnenoteId"), arg(page, "SectionId"), name, time(arg(page, "LastModifiedTime"), 0));
                return "true";
            }
            default:
                throw new SoapError("Unknown method " + method);
        }
    }

    // ---- cloud service (asmx) ----

    private Object[] cloud(String method, Element call) throws Exception {
        boolean ok = user.equals(arg(call, "login")) && password.equals(decode(arg(call, "password")));
        String result;
        if ("ValidateClient".equals(method)) {
            result = tag("IsSuccess", ok) + (ok ? "" : tag("Message", "Wrong login or password"));
        } else if (!ok) {
            return new Object[] {500, fault("Wrong login or password")};
        } else {
            result = cloudResult(method, call);
        }
        return new Object[] {200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
                + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
                + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + result + "</" + method + "Result></"
                + method + "Response></soap:Body></soap:Envelope>"};
    }

    private String cloudResult(String method, Element call) throws Exception {
        StringBuilder out = new StringBuilder();
        String itemId = arg(call, "itemID");
        switch (method) {
            case "GetNotebooksFullList":
                for (File notebook : subfolders(root)) {
                    out.append("<Notebook>").append(notebookFields(notebook, "")).append(tag("State", "Unchanged"))
                            .append(tag("Version", "1")).append("</Notebook>");
                }
                return out.toString();
            case "GetSectionList":
                for (Object[] s : sections(notebook(arg(call, "notebookId")))) {
                    out.append("<Section>").append(sectionFields(s, "")).append(tag("State", "Unchanged"))
                            .append(tag("Version", "1")).append("</Section>");
                }
                return out.toString();
            case "GetPagesList": {
                File section = section(arg(call, "onSectionId"));
                for (File page : pages(section)) {
                    out.append("<Page>").append(pageFields(page, section, "", true)).append("</Page>");
                }
                return out.toString();
            }
            case "ReadContent": {
                byte[] zip = zip(page(itemId));
                contents.put(itemId, zip);
                return tag("ChunksCount", chunks(zip)) + tag("IsEncryptedByChunks", false);
            }
            case "ReadChunkData":
                return chunk(contents.get(itemId), arg(call, "chunkNumber"));
            case "StartWriteContent":
                uploads.put(itemId, new ByteArrayOutputStream());
                return "true";
            case "WriteChunkData":
                append(itemId, arg(call, "data"));
                return "true";
            case "FinishWriteContent":
                return String.valueOf(uploads.containsKey(itemId));
            case "WritePageChanges": {
                Element page = child(call, "page");
                String id = arg(page, "OnenoteId");
                long ticks = parseLong(arg(page, "LastModifiedTimeTicks"));
                writePage(id, id, arg(page, "SectionId"), arg(page, "Name"), time(arg(page, "LastModifiedTime"), ticks));
                return "true";
            }
            case "BeginSync":
            case "EndSync":
                return "true";
            default:
                throw new SoapError("Unknown method " + method);
        }
    }

    private static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + esc(message) + "</faultstring><detail/></soap:Fault></soap:Body></soap:Envelope>";
    }

    // ---- the folder tree ----

    private static final class SoapError extends Exception {
        SoapError(String message) {
            super(message);
        }
    }

    private static boolean isPage(File dir) {
        return new File(dir, "index.html").isFile() || new File(dir, "page.xml").isFile();
    }

    private static boolean isGroup(File dir) {
        if (isPage(dir)) {
            return false;
        }
        for (File sub : subfolders(dir)) {
            if (!isPage(sub)) {
                return true;
            }
        }
        return false;
    }

    private static File[] subfolders(File dir) {
        File[] dirs = dir.listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
        if (dirs == null) {
            return new File[0];
        }
        Arrays.sort(dirs);
        return dirs;
    }

    private static List<File> pages(File section) {
        List<File> pages = new ArrayList<>();
        for (File sub : subfolders(section)) {
            if (isPage(sub)) {
                pages.add(sub);
            }
        }
        return pages;
    }

    /** The section groups and sections of a notebook in pre-order: {folder, level}. */
    private static List<Object[]> sections(File notebook) {
        List<Object[]> out = new ArrayList<>();
        addSections(notebook, 0, out);
        return out;
    }

    private static void addSections(File dir, int level, List<Object[]> out) {
        for (File sub : subfolders(dir)) {
            if (!isPage(sub)) {
                out.add(new Object[] {sub, level});
                if (isGroup(sub)) {
                    addSections(sub, level + 1, out);
                }
            }
        }
    }

    /** The OnenoteId the host gives a notebook, section (group) or page folder. */
    private String idOf(File dir) {
        String rel = root.toPath().relativize(dir.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
        return UUID.nameUUIDFromBytes(rel.getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
    }

    private File notebook(String id) throws SoapError {
        for (File notebook : subfolders(root)) {
            if (idOf(notebook).equals(id)) {
                return notebook;
            }
        }
        throw new SoapError("Notebook not found: " + id);
    }

    private File section(String id) throws SoapError {
        for (File notebook : subfolders(root)) {
            for (Object[] s : sections(notebook)) {
                if (idOf((File) s[0]).equals(id) && !isGroup((File) s[0])) {
                    return (File) s[0];
                }
            }
        }
        throw new SoapError("Section not found: " + id);
    }

    private File findPage(String id) {
        for (File notebook : subfolders(root)) {
            for (Object[] s : sections(notebook)) {
                for (File page : pages((File) s[0])) {
                    if (idOf(page).equals(id)) {
                        return page;
                    }
                }
            }
        }
        return null;
    }

    private File page(String id) throws SoapError {
        File page = findPage(id);
        if (page == null) {
            throw new SoapError("Page not found: " + id);
        }
        return page;
    }

    /** The newest modification time in the subtree of f. */
    private static long mtime(File f) {
        long t = f.lastModified();
        File[] files = f.listFiles();
        if (files != null) {
            for (File sub : files) {
                t = Math.max(t, mtime(sub));
            }
        }
        return t;
    }

    private static int countPages(File dir) {
        int n = 0;
        for (File sub : subfolders(dir)) {
            n += isPage(sub) ? 1 : countPages(sub);
        }
        return n;
    }

    private String common(File dir, String p) {
        long ms = mtime(dir);
        return tag(p + "LastModifiedTime", ISO.format(Instant.ofEpochMilli(ms))) + tag(p + "LastModifiedTimeTicks", (ms + TICKS_OFFSET_MS) * 10000L)
                + tag(p + "Name", dir.getName()) + tag(p + "OnenoteId", idOf(dir));
    }

    private String colors(File dir, String p, boolean group) {
        int[] c = group ? new int[] {-1, -1, -1} : COLORS[Math.floorMod(idOf(dir).hashCode(), COLORS.length)];
        return tag(p + "ColorB", c[2]) + tag(p + "ColorG", c[1]) + tag(p + "ColorR", c[0]);
    }

    private String notebookFields(File notebook, String p) {
        int sectionsCount = 0;
        for (Object[] s : sections(notebook)) {
            sectionsCount += isGroup((File) s[0]) ? 0 : 1;
        }
        return colors(notebook, p, false) + common(notebook, p) + tag(p + "OrderNum", Arrays.asList(subfolders(root)).indexOf(notebook))
                + tag(p + "PagesCount", countPages(notebook)) + tag(p + "SectionsCount", sectionsCount);
    }

    private String sectionFields(Object[] s, String p) {
        File section = (File) s[0];
        File notebook = section;
        while (!notebook.getParentFile().equals(root)) {
            notebook = notebook.getParentFile();
        }
        return colors(section, p, isGroup(section)) + common(section, p) + tag(p + "Level", s[1]) + tag(p + "NotebookId", idOf(notebook))
                + tag(p + "OrderNum", orderOf(notebook, section)) + tag(p + "PagesCount", countPages(section));
    }

    private static int orderOf(File notebook, File section) {
        List<Object[]> all = sections(notebook);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i)[0].equals(section)) {
                return i;
            }
        }
        return -1;
    }

    private String pageFields(File page, File section, String p, boolean cloud) {
        String fields = common(page, p) + tag(p + "SectionId", idOf(section)) + tag(p + "OrderNum", pages(section).indexOf(page)) + tag(p + "IsSubpage", 0);
        if (cloud) {
            long size = 0;
            for (File f : files(page)) {
                size += f.length();
            }
            fields += tag("State", "Unchanged") + tag("Size", size) + tag("IsBroken", false) + tag("Version", "1");
        }
        return fields;
    }

    // ---- content: zip, chunks, upload ----

    private static List<File> files(File dir) {
        List<File> out = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) {
                    out.addAll(files(f));
                } else {
                    out.add(f);
                }
            }
        }
        return out;
    }

    private static byte[] zip(File page) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : files(page)) {
                zip.putNextEntry(new ZipEntry(page.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/')));
                Files.copy(f.toPath(), zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static int chunks(byte[] zip) {
        return (zip.length + CHUNK_SIZE - 1) / CHUNK_SIZE;
    }

    private static String chunk(byte[] zip, String number) {
        int from = (int) parseLong(number) * CHUNK_SIZE;
        return Base64.getEncoder().encodeToString(Arrays.copyOfRange(zip, from, Math.min(zip.length, from + CHUNK_SIZE)));
    }

    private void append(String contentId, String data) {
        uploads.get(contentId).writeBytes(Base64.getMimeDecoder().decode(data));
    }

    /**
     * Unpacks the finished upload into the page folder (a new one in the section if there is none)
     * and, as a desktop host indexes the page it receives, writes its search_content.txt from the
     * page's index.html: the page's name on the first line, then its text.
     */
    private void writePage(String contentId, String pageId, String sectionId, String name, long time) throws Exception {
        ByteArrayOutputStream upload = uploads.remove(contentId);
        File page = findPage(pageId);
        if (page == null) {
            String folder = (name == null || name.trim().isEmpty() ? "Page" : name.trim()).replaceAll("[\\\\/:*?\"<>|]", "_");
            page = new File(section(sectionId), folder);
            for (int i = 2; page.exists(); i++) {
                page = new File(page.getParentFile(), folder + " " + i);
            }
        }
        if (upload != null) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.toByteArray()))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String entry = e.getName().replace('\\', '/');
                    if (e.isDirectory()) {
                        continue;
                    }
                    if (!entry.contains("/") && entry.toLowerCase().endsWith(".html")) {
                        entry = "index.html";
                    }
                    File target = new File(page, entry);
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        zip.transferTo(out);
                    }
                }
            }
            String text = new String(Files.readAllBytes(new File(page, "index.html").toPath()), StandardCharsets.UTF_8)
                    .replaceAll("(?is)<head.*?</head>|<script.*?</script>|<[^>]*>", " ")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
            Files.write(new File(page, "search_content.txt").toPath(),
                    (page.getName() + "\n" + text.replaceAll("\\s+", " ").trim() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        if (!page.isDirectory()) {
            throw new SoapError("Nothing uploaded for page " + pageId);
        }
        for (File f : files(page)) {
            f.setLastModified(time);
        }
        setDirTimes(page, time);
    }

    private static void setDirTimes(File dir, long time) {
        for (File sub : subfolders(dir)) {
            setDirTimes(sub, time);
        }
        dir.setLastModified(time);
    }

    // ---- small helpers ----

    /** The .NET ticks given, else the ISO time. */
    private static long time(String iso, long ticks) {
        return ticks > 0 ? ticks / 10000L - TICKS_OFFSET_MS : OffsetDateTime.parse(iso).toInstant().toEpochMilli();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static String tag(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
