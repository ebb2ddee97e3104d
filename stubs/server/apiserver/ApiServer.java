// Stand-in for the meeting API server that the app talks to (it can't be had here): a small
// HTTP server on loopback. Every call is a form POST with site, emailaddress, password and cmd;
// each answer is computed from the seed (seed.json beside this file) and from what the server
// was sent since it started (notes, annotations, shares), kept in memory.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    /** How many meetings one komendeoverleggen / voorgaandeoverleggen answer holds at most. */
    static final int MEETINGS_PER_ANSWER = 4;

    private final JSONObject mSites;
    private final Date mToday;
    private final HttpServer mServer;
    /** Notes by site|email|agendapunt_id. */
    private final Map<String, String> mNotes = new HashMap<>();
    /** Annotations by site|email|filename, then by annotatieHash. */
    private final Map<String, Map<String, JSONObject>> mAnnotations = new HashMap<>();
    /** Shares by site|email|filename: {users:[ids], groups:[ids]}. */
    private final Map<String, JSONObject> mShares = new HashMap<>();

    public ApiServer(int port) throws IOException, JSONException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            mSites = seed.getJSONObject("sites");
            JSONObject data = seed.getJSONObject("data");
            for (java.util.Iterator<String> s = mSites.keys(); s.hasNext(); ) {
                JSONObject site = mSites.getJSONObject(s.next());
                for (java.util.Iterator<String> k = data.keys(); k.hasNext(); ) {
                    String key = k.next();
                    site.put(key, data.get(key));
                }
            }
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        mToday = c.getTime();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api", this::handleCommand);
        mServer.createContext("/docs/", this::handleDownload);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = new ApiServer(port);
        server.start();
        System.out.println("API stand-in at " + server.getApiUrl());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getApiUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api";
    }

    /** The signed-in user: its site, seed entry and employee. */
    private static class Caller {
        String siteName;
        JSONObject site;
        JSONObject user;
        String employeeId;

        String key(String rest) {
            return siteName + "|" + user.optString("email") + "|" + rest;
        }
    }

    private Caller authenticate(Map<String, String> form) throws JSONException {
        JSONObject site = mSites.optJSONObject(String.valueOf(form.get("site")));
        if (site == null) {
            return null;
        }
        JSONArray users = site.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("email").equals(form.get("emailaddress"))
                    && u.getString("password").equals(form.get("password"))) {
                Caller c = new Caller();
                c.siteName = form.get("site");
                c.site = site;
                c.user = u;
                c.employeeId = u.getString("employee");
                return c;
            }
        }
        return null;
    }

    private void handleCommand(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = readForm(exchange);
            Caller caller = authenticate(form);
            String cmd = String.valueOf(form.get("cmd"));
            if (caller == null) {
                if (cmd.equals("site")) {
                    send(exchange, 200, new JSONObject().put("status", new JSONObject().put("code", "300")
                            .put("message", "unknown site, e-mail address or password")));
                } else {
                    send(exchange, 401, new JSONObject().put("error", "not signed in"));
                }
                return;
            }
            JSONObject answer = answer(caller, cmd, form, exchange);
            if (answer == null) {
                send(exchange, 400, new JSONObject().put("error", "unknown command " + cmd));
            } else {
                send(exchange, 200, answer.put("status", new JSONObject().put("code", "100")));
            }
        } catch (Exception e) {
            byte[] body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }
    }

    private JSONObject answer(Caller c, String cmd, Map<String, String> form, HttpExchange exchange)
            throws Exception {
        switch (cmd) {
            case "site": {
                String host = exchange.getLocalAddress().getAddress().getHostAddress();
                return new JSONObject().put("site", new JSONObject()
                        .put("site_id", c.site.getString("site_id"))
                        .put("site", c.siteName)
                        .put("documentpath", "http://" + host + ":" + mServer.getAddress().getPort() + "/docs/")
                        .put("documentSearch", false));
            }
            case "agendatypes":
                return new JSONObject().put("agendatypes", c.site.getJSONArray("agendatypes"));
            case "agendas": {
                JSONArray list = new JSONArray();
                for (JSONObject a : agendas(c)) {
                    if (a.getString("agendatype").equals(form.get("agendatype"))) {
                        list.put(new JSONObject().put("id", a.getString("id"))
                                .put("vergaderdatum", new SimpleDateFormat("dd-MM-yyyy").format(dateOf(a))));
                    }
                }
                return new JSONObject().put("agendas", list);
            }
            case "agenda": {
                JSONObject a = agenda(c, form.get("gaagendacode"));
                return a == null ? new JSONObject() : new JSONObject().put("agenda", agendaJson(c, a));
            }
            case "saveagendapuntnotitie":
                mNotes.put(c.key(form.get("agendapuntId")), form.get("notitie"));
                return new JSONObject();
            case "komendeoverleggen":
            case "voorgaandeoverleggen":
                return meetings(c, cmd.equals("komendeoverleggen"), form.get("vergaderdatum"));
            case "agendaauthorization": {
                if (agenda(c, form.get("agenda_id")) == null) {
                    return new JSONObject().put("error", "unknown agenda");
                }
                JSONArray groups = new JSONArray();
                JSONArray seedGroups = c.site.getJSONArray("groups");
                for (int i = 0; i < seedGroups.length(); i++) {
                    JSONObject g = seedGroups.getJSONObject(i);
                    groups.put(new JSONObject().put("id", g.getString("id")).put("Omschrijving", g.getString("Omschrijving")));
                }
                JSONArray users = new JSONArray();
                JSONArray employees = c.site.getJSONArray("employees");
                for (int i = 0; i < employees.length(); i++) {
                    if (!employees.getJSONObject(i).getString("Id").equals(c.employeeId)) {
                        users.put(employees.getJSONObject(i));
                    }
                }
                return new JSONObject().put("groups", groups).put("allUsers", users);
            }
            case "getfoldertree":
                return new JSONObject().put("root", folderJson(c, c.user.getJSONObject("folders"), true));
            case "fileannotations":
                return fileAnnotations(c, form.get("filename"));
            case "addannotation": {
                JSONObject n = new JSONObject(form.get("annotation"));
                annotations(c.key(form.get("filename"))).put(n.getString("annotatieHash"), n);
                return new JSONObject();
            }
            case "modifyannotation": {
                Map<String, JSONObject> stored = annotations(c.key(form.get("filename")));
                String old = form.get("oldAnnotation");
                if (old != null && !old.equals("null")) {
                    stored.remove(new JSONObject(old).getString("annotatieHash"));
                }
                JSONObject n = new JSONObject(form.get("newAnnotation"));
                stored.put(n.getString("annotatieHash"), n);
                return new JSONObject();
            }
            case "deleteannotation":
                annotations(c.key(form.get("filename")))
                        .remove(new JSONObject(form.get("annotation")).getString("annotatieHash"));
                return new JSONObject();
            case "sharefileannotations":
                mShares.put(c.key(form.get("filename")), new JSONObject()
                        .put("users", new JSONArray(form.get("medewerkerIds")))
                        .put("groups", new JSONArray(form.get("groupIds"))));
                return new JSONObject();
            default:
                return null;
        }
    }

    private List<JSONObject> agendas(Caller c) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = c.site.getJSONArray("agendas");
        for (int i = 0; i < all.length(); i++) {
            list.add(all.getJSONObject(i));
        }
        list.sort((a, b) -> dateOf(a).compareTo(dateOf(b)));
        return list;
    }

    private JSONObject agenda(Caller c, String id) throws JSONException {
        for (JSONObject a : agendas(c)) {
            if (a.getString("id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    private Date dateOf(JSONObject agenda) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mToday);
        cal.add(Calendar.DAY_OF_MONTH, agenda.optInt("day"));
        return cal.getTime();
    }

    private String typeName(Caller c, String typeId) throws JSONException {
        JSONArray types = c.site.getJSONArray("agendatypes");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("agendatype_id").equals(typeId)) {
                return types.getJSONObject(i).getString("agendatype");
            }
        }
        return "";
    }

    private JSONObject agendaJson(Caller c, JSONObject a) throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray seedItems = a.getJSONArray("agendapunten");
        for (int i = 0; i < seedItems.length(); i++) {
            items.put(itemJson(c, seedItems.getJSONObject(i), i + 1));
        }
        return new JSONObject()
                .put("id", a.getString("id"))
                .put("vergaderdatum", new SimpleDateFormat("dd-MM-yyyy").format(dateOf(a)))
                .put("begintijd", a.getString("begintijd"))
                .put("eindtijd", a.getString("eindtijd"))
                .put("locatieomschrijving", a.getString("locatie"))
                .put("voorzitteromschrijving", a.getString("voorzitter"))
                .put("toelichting", a.getString("toelichting"))
                .put("bundel", a.isNull("bundel") ? JSONObject.NULL : documentJson(c, a.getString("bundel"), 0))
                .put("medewerker_documenten", documentsJson(c, a.getJSONArray("medewerker_documenten")))
                .put("documenten", documentsJson(c, a.getJSONArray("documenten")))
                .put("agendatype", a.getString("agendatype"))
                .put("agendatypebeschrijving", typeName(c, a.getString("agendatype")))
                .put("agendapunten", items);
    }

    private JSONObject itemJson(Caller c, JSONObject item, int index) throws JSONException {
        String note = mNotes.get(c.key(item.getString("agendapunt_id")));
        return new JSONObject()
                .put("agendapunt_id", item.getString("agendapunt_id"))
                .put("agendapunt", item.getString("agendapunt"))
                .put("onderwerp", item.getString("onderwerp"))
                .put("besluit", item.getString("besluit"))
                .put("volgnummer", index)
                .put("toelichting", item.getString("toelichting"))
                .put("vertrouwelijk", item.getBoolean("vertrouwelijk"))
                .put("notitie", note == null ? "" : note)
                .put("documenten", documentsJson(c, item.getJSONArray("documenten")));
    }

    private JSONArray documentsJson(Caller c, JSONArray ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            list.put(documentJson(c, ids.getString(i), i + 1));
        }
        return list;
    }

    private JSONObject documentJson(Caller c, String id, int index) throws JSONException {
        JSONObject d = c.site.getJSONObject("documents").getJSONObject(id);
        String filename = d.getString("locatie");
        byte[] file = fileBytes(d);
        return new JSONObject()
                .put("document_id", id)
                .put("originalId", d.getString("originalId"))
                .put("document_titel", d.getString("document_titel"))
                .put("locatie", filename)
                .put("grootte", file == null ? 0 : file.length)
                .put("volgnummer", index)
                .put("vertrouwelijk", d.getBoolean("vertrouwelijk"))
                .put("annotatie_count", annotations(c.key(filename)).size())
                .put("shared_annotatie_count", sharedWith(c, filename).size());
    }

    private JSONObject folderJson(Caller c, JSONObject folder, boolean root) throws JSONException {
        JSONArray folders = new JSONArray();
        JSONArray sub = folder.getJSONArray("Folders");
        for (int i = 0; i < sub.length(); i++) {
            folders.put(folderJson(c, sub.getJSONObject(i), false));
        }
        return new JSONObject()
                .put("id", folder.getString("id"))
                .put("FolderNaam", folder.getString("FolderNaam"))
                .put("IsRootFolder", root)
                .put("ReadOnly", folder.getBoolean("ReadOnly"))
                .put("Folders", folders)
                .put("Documents", documentsJson(c, folder.getJSONArray("Documents")));
    }

    /** Meetings on or after {@code day} (the first ones), or on or before it (the last ones), oldest first. */
    private JSONObject meetings(Caller c, boolean upcoming, String day) throws Exception {
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(day);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : agendas(c)) {
            if (upcoming ? !dateOf(a).before(date) : !dateOf(a).after(date)) {
                found.add(a);
            }
        }
        if (found.size() > MEETINGS_PER_ANSWER) {
            found = upcoming ? found.subList(0, MEETINGS_PER_ANSWER)
                    : found.subList(found.size() - MEETINGS_PER_ANSWER, found.size());
        }
        JSONArray list = new JSONArray();
        for (JSONObject a : found) {
            list.put(new JSONObject()
                    .put("agenda", agendaJson(c, a))
                    .put("medewerkers", a.getString("medewerkers"))
                    .put("agendapunt", itemJson(c, a.getJSONArray("agendapunten").getJSONObject(0), 1)));
        }
        return new JSONObject().put("overleggen", list);
    }

    private Map<String, JSONObject> annotations(String key) {
        return mAnnotations.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    /** Annotations on {@code filename} that other users of the site share with the caller. */
    private List<JSONObject> sharedWith(Caller c, String filename) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray users = c.site.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject other = users.getJSONObject(i);
            String key = c.siteName + "|" + other.getString("email") + "|" + filename;
            JSONObject share = mShares.get(key);
            if (other == c.user || share == null || !sharesWith(c, share)) {
                continue;
            }
            JSONArray own = new JSONArray(annotations(key).values());
            if (own.length() > 0) {
                list.add(new JSONObject().put("Medewerker", employee(c, other.getString("employee")))
                        .put("Annotations", own));
            }
        }
        return list;
    }

    private boolean sharesWith(Caller c, JSONObject share) throws JSONException {
        if (contains(share.getJSONArray("users"), c.employeeId)) {
            return true;
        }
        JSONArray groups = c.site.getJSONArray("groups");
        for (int g = 0; g < groups.length(); g++) {
            JSONObject group = groups.getJSONObject(g);
            if (contains(share.getJSONArray("groups"), group.getString("id"))
                    && contains(group.getJSONArray("members"), c.employeeId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject employee(Caller c, String id) throws JSONException {
        JSONArray employees = c.site.getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            if (employees.getJSONObject(i).getString("Id").equals(id)) {
                return employees.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject fileAnnotations(Caller c, String filename) throws JSONException {
        JSONObject share = mShares.get(c.key(filename));
        return new JSONObject()
                .put("annotations", new JSONArray(annotations(c.key(filename)).values()))
                .put("sharedAnnotations", new JSONArray(sharedWith(c, filename)))
                .put("sharedWithUserList", share == null ? new JSONArray() : share.getJSONArray("users"))
                .put("sharedWithGroupList", share == null ? new JSONArray() : share.getJSONArray("groups"));
    }

    /** POST to documentpath + document id, with the credentials, answers the file's bytes. */
    private void handleDownload(HttpExchange exchange) throws IOException {
        try {
            Caller c = authenticate(readForm(exchange));
            String id = exchange.getRequestURI().getPath().substring("/docs/".length());
            JSONObject d = c == null ? null : c.site.getJSONObject("documents").optJSONObject(id);
            byte[] body = d == null ? null : fileBytes(d);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    private final Map<String, byte[]> mFiles = new HashMap<>();

    /** A document's file: a PDF with the seed's lines on its pages, the seed's text, or none. */
    private synchronized byte[] fileBytes(JSONObject d) throws JSONException {
        String name = d.getString("locatie");
        byte[] bytes = mFiles.get(name);
        if (bytes == null && (d.has("pages") || d.has("text"))) {
            bytes = d.has("pages") ? pdf(d.getJSONArray("pages")) : d.getString("text").getBytes(StandardCharsets.UTF_8);
            mFiles.put(name, bytes);
        }
        return bytes;
    }

    private static byte[] pdf(JSONArray pages) throws JSONException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int p = 0; p < pages.length(); p++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                JSONArray lines = pages.getJSONArray(p);
                try (PDPageContentStream s = new PDPageContentStream(doc, page)) {
                    s.beginText();
                    s.setFont(font, 14);
                    s.newLineAtOffset(72, 770);
                    for (int i = 0; i < lines.length(); i++) {
                        s.showText(lines.getString(i));
                        s.newLineAtOffset(0, -24);
                    }
                    s.endText();
                }
            }
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
