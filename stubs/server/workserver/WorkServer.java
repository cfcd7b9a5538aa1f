// Replacement work-order server (a stand-in for the real one, which cannot be had here). It speaks
// what the app's rest package sends and reads, from a small seed file (seed.xml beside this
// folder) plus what the app saves while it runs. Device activation is a licence check: it is
// always refused, and any request that carries an activation KEY is answered 401.
package workserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;
import org.mindrot.jbcrypt.BCrypt;

public final class WorkServer
{
    private static final String XML = "application/xml; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private final HttpServer _server;
    private final ExecutorService _executor;
    private final Store _store;
    /** Requests whose path ends with this are answered a second late, as by a busy server (tests set it). */
    public volatile String late;

    private WorkServer(HttpServer server, ExecutorService executor, Store store)
    {
        _server = server;
        _executor = executor;
        _store = store;
    }

    /** Starts on 127.0.0.1 with the seed named by -Dworkserver.seed, else stubs/server/seed.xml. */
    public static WorkServer start(int port) throws IOException
    {
        return start(port, defaultSeed());
    }

    public static WorkServer start(int port, Path seed) throws IOException
    {
        Store store;
        try
        {
            store = Store.load(seed);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException("Cannot read seed " + seed + ": " + e.getMessage(), e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "workserver");
            thread.setDaemon(true);
            return thread;
        });
        WorkServer workServer = new WorkServer(server, executor, store);
        server.createContext("/", workServer::handle);
        server.setExecutor(executor);
        server.start();
        return workServer;
    }

    private static Path defaultSeed()
    {
        String configured = System.getProperty("workserver.seed");
        if (configured != null)
            return Paths.get(configured);
        Path inProject = Paths.get("stubs", "server", "seed.xml");
        return Files.exists(inProject) ? inProject : Paths.get("seed.xml");
    }

    public int port()
    {
        return _server.getAddress().getPort();
    }

    public void stop()
    {
        _server.stop(0);
        _executor.shutdownNow();
    }

    /** Port from the first argument, else -Dworkserver.port, else 8080; runs until killed. */
    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("workserver.port", 8080);
        WorkServer server = start(port);
        System.out.println("Work-order server listening on http://127.0.0.1:" + server.port() + "/");
    }

    //#region Plumbing

    /** An answer that ends the request with a status and a CustomErrorMessage. */
    private static final class Failure extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        final int status;
        final String description;

        Failure(int status, String description)
        {
            super(description);
            this.status = status;
            this.description = description;
        }
    }

    private static Failure notFound()
    {
        return new Failure(404, null);
    }

    /** What a request holds, decoded the way the app encodes it. */
    private static final class Call
    {
        String method;
        List<String> segments = new ArrayList<String>();
        /** Query keys in lower case. */
        Map<String, String> query = new LinkedHashMap<String, String>();
        String body;
        byte[] raw;
        String contentType;
        String appBaseUrl;
        Store.User user;
        HttpExchange exchange;

        String q(String key)
        {
            String value = query.get(key.toLowerCase());
            return value == null || value.isEmpty() ? null : value;
        }

        LinkedHashMap<String, String> bodyProperties()
        {
            Element root = body == null ? null : Xml.parse(body);
            if (root == null)
                throw new Failure(400, "The request body is not XML.");
            LinkedHashMap<String, String> p = Xml.properties(root);
            for (String computed : new String[] { "AutoNumber", "DataUrl", "DocumentAvailable", "ObjectCanBeDeleted", "ObjectCanBeEdited",
                    "BrokenRulesDisplayString", "PropertiesThatAreDynamicallyReadonly", "UserFriendlyUniqueValue" })
                p.remove(computed);
            return p;
        }
    }

    private static final class Answer
    {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, byte[] body)
        {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Answer xml(int status, String xml)
        {
            return new Answer(status, XML, xml.getBytes(StandardCharsets.UTF_8));
        }

        static Answer text(String text)
        {
            return new Answer(200, TEXT, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        if (late != null && exchange.getRequestURI().getPath().endsWith(late))
            java.util.concurrent.locks.LockSupport.parkNanos(1000000000L);
        Answer answer;
        try
        {
            answer = route(read(exchange));
        }
        catch (Failure f)
        {
            LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
            p.put("ApplicationErrorCode", String.valueOf(f.status));
            p.put("Description", f.description);
            answer = Answer.xml(f.status, Xml.item("CustomErrorMessage", p));
        }
        catch (RuntimeException e)
        {
            LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
            p.put("ApplicationErrorCode", "500");
            p.put("Description", "Server error: " + e);
            answer = Answer.xml(500, Xml.item("CustomErrorMessage", p));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(answer.body);
        }
    }

    private Call read(HttpExchange exchange) throws IOException
    {
        Call call = new Call();
        call.exchange = exchange;
        call.method = exchange.getRequestMethod().toUpperCase();
        for (String segment : exchange.getRequestURI().getRawPath().split("/"))
            if (!segment.isEmpty())
                call.segments.add(decode(segment));
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null)
        {
            for (String piece : rawQuery.split("&"))
            {
                int eq = piece.indexOf('=');
                if (eq >= 0)
                    call.query.put(decode(piece.substring(0, eq)).toLowerCase(), decode(piece.substring(eq + 1)));
            }
        }
        try (InputStream in = exchange.getRequestBody())
        {
            call.raw = in.readAllBytes();
        }
        call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // The app's XML names its charset (UTF-8); a body with none, such as an upload, is read
        // as ISO-8859-1, byte for byte.
        String charset = call.contentType == null ? null : Part.parameter(call.contentType, "charset");
        call.body = call.raw.length == 0 ? null : new String(call.raw, charset == null ? StandardCharsets.ISO_8859_1 : java.nio.charset.Charset.forName(charset));
        return call;
    }

    /** %XX escapes only ("+" stays a plus); a broken escape is kept as it is. */
    private static String decode(String text)
    {
        if (text.indexOf('%') < 0)
            return text;
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2)))
            {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            }
            else
                bytes.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c)
    {
        return Character.digit(c, 16) >= 0;
    }

    private Answer route(Call call)
    {
        List<String> s = call.segments;
        if (s.stream().anyMatch(segment -> segment.equalsIgnoreCase("MapServer") || segment.equalsIgnoreCase("GeocodeServer")))
            return map(call);
        int svc = -1;
        for (int i = 0; i < s.size() && svc < 0; i++)
            if (s.get(i).toLowerCase().endsWith(".svc"))
                svc = i;
        if (svc < 0)
            throw notFound();
        String service = s.get(svc);
        String before = svc > 0 ? s.get(svc - 1) : "";
        int prefix = service.equalsIgnoreCase("Shared.svc") && before.equalsIgnoreCase("LookupList") ? 2
                : (before.equalsIgnoreCase("Work") || before.equalsIgnoreCase("Shared") || before.equalsIgnoreCase("GIS")) ? 1 : 0;
        String host = call.exchange.getRequestHeaders().getFirst("Host");
        if (host == null)
            host = "127.0.0.1";
        if (!host.contains(":")) // the app's HTTP client leaves the port out of its Host header
            host += ":" + port();
        call.appBaseUrl = "http://" + host + "/" + String.join("/", s.subList(0, svc - prefix)) + (svc - prefix > 0 ? "/" : "");
        List<String> rest = new ArrayList<String>(s.subList(svc + 1, s.size()));

        // Licence check: no activation key is ever issued, so a request carrying one is refused.
        String authorization = call.exchange.getRequestHeaders().getFirst("SolrerixMobileAuthorization");
        String userId = null;
        if (authorization != null)
        {
            String[] words = authorization.trim().split("\\s+");
            for (int i = 0; i < words.length; i++)
                if (words[i].equals("KEY"))
                    throw new Failure(401, service.equalsIgnoreCase("Users.svc") ? null : "This device is not activated.");
            int at = authorization.indexOf(" USERID ");
            if (at >= 0)
                userId = authorization.substring(at + 8).trim();
        }
        synchronized (_store)
        {
            call.user = _store.current(userId);
            switch (service.toLowerCase())
            {
            case "versioninfo.svc":
                return version(call, rest);
            case "systemsettings.svc":
                return setting(call, rest);
            case "activationactivate.svc":
                throw new Failure(400, "Device activation is refused: this server issues no activation codes.");
            case "activationdeactivate.svc":
                throw new Failure(403, "Device deactivation is refused: no device is activated on this server.");
            case "users.svc":
                return users(call, rest);
            case "shared.svc":
                return streets(call, rest);
            case "workorders.svc":
                return work(call, rest);
            case "documents.svc":
                return documents(call, rest);
            case "maps.svc":
                return maps(call, rest);
            case "mapservices.svc":
                return mapServices(call, rest);
            default:
                throw notFound();
            }
        }
    }

    /** Map server paths: the query is form-encoded ("+" is a space) and the answers are JSON. */
    private Answer map(Call call)
    {
        expect(call, "GET");
        Map<String, String> query = new LinkedHashMap<String, String>();
        String rawQuery = call.exchange.getRequestURI().getRawQuery();
        if (rawQuery != null)
            for (String piece : rawQuery.split("&"))
            {
                int eq = piece.indexOf('=');
                if (eq > 0)
                    query.put(decode(piece.substring(0, eq).replace('+', ' ')).toLowerCase(), decode(piece.substring(eq + 1).replace('+', ' ')));
            }
        String json;
        synchronized (_store)
        {
            try
            {
                json = new MapServer(_store).answer(call.segments, query);
            }
            catch (IllegalArgumentException e)
            {
                throw new Failure(400, e.getMessage());
            }
        }
        return new Answer(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void expect(Call call, String... methods)
    {
        for (String method : methods)
            if (call.method.equals(method))
                return;
        throw new Failure(405, call.method + " is not allowed here.");
    }

    private static boolean is(List<String> rest, String... segments)
    {
        if (rest.size() != segments.length)
            return false;
        for (int i = 0; i < segments.length; i++)
            if (segments[i] != null && !segments[i].equalsIgnoreCase(rest.get(i)))
                return false;
        return true;
    }

    private static Integer number(String text)
    {
        try
        {
            return Integer.valueOf(text);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /** take/skip paging; counts are taken before it. */
    private static <T> List<T> page(Call call, List<T> items)
    {
        int skip = 0;
        int take = Integer.MAX_VALUE;
        try
        {
            if (call.q("skip") != null)
                skip = Math.max(0, Integer.parseInt(call.q("skip").trim()));
            if (call.q("take") != null)
                take = Math.max(0, Integer.parseInt(call.q("take").trim()));
        }
        catch (NumberFormatException e)
        {
            throw new Failure(400, "take and skip must be whole numbers.");
        }
        int from = Math.min(skip, items.size());
        return new ArrayList<T>(items.subList(from, (int) Math.min((long) from + take, items.size())));
    }

    private static boolean startsWith(String value, String prefix)
    {
        return value != null && value.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** Orders rows by the "order by" key (allowed keys given, first one the default). */
    private static void order(Call call, List<Store.Row> rows, String... allowed)
    {
        String key = call.q("order by");
        if (key == null)
            key = allowed[0];
        boolean known = false;
        for (String candidate : allowed)
            known |= candidate.equalsIgnoreCase(key);
        if (!known)
            throw new Failure(400, "Cannot order by " + key + ".");
        final String by = key;
        rows.sort(Comparator.comparing((Store.Row row) -> value(row, by), String.CASE_INSENSITIVE_ORDER));
    }

    private static String value(Store.Row row, String key)
    {
        for (Map.Entry<String, String> entry : row.p.entrySet())
            if (entry.getKey().equalsIgnoreCase(key))
                return entry.getValue() == null ? "" : entry.getValue();
        return "";
    }

    /** Items, or their count when the last segment is $count. */
    private static Answer listOrCount(Call call, boolean count, String itemName, List<? extends Map<String, String>> items)
    {
        expect(call, "GET");
        if (count)
            return Answer.text(String.valueOf(items.size()));
        return Answer.xml(200, Xml.list(itemName, page(call, items)));
    }

    private static List<LinkedHashMap<String, String>> props(List<Store.Row> rows, String... keys)
    {
        List<LinkedHashMap<String, String>> result = new ArrayList<LinkedHashMap<String, String>>();
        for (Store.Row row : rows)
        {
            if (keys.length == 0)
            {
                result.add(row.p);
                continue;
            }
            LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
            for (String key : keys)
                p.put(key, row.get(key));
            result.add(p);
        }
        return result;
    }

    private static String hostUrl(Call call, String value)
    {
        return value == null ? null : value.replace("@host/", call.appBaseUrl.substring(0, call.appBaseUrl.indexOf('/', 7) + 1));
    }

    //#endregion

    //#region Session: version, settings, users

    private Answer version(Call call, List<String> rest)
    {
        expect(call, "GET");
        if (!is(rest, "current"))
            throw notFound();
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        p.put("LatestVersion", _store.settings.getOrDefault("LatestVersion", "7.60"));
        return Answer.xml(200, Xml.item("RESTVersion", p));
    }

    private Answer setting(Call call, List<String> rest)
    {
        expect(call, "GET");
        if (rest.size() != 1 || !_store.settings.containsKey(rest.get(0)))
            throw new Failure(404, "No system setting " + (rest.isEmpty() ? "" : rest.get(0)) + ".");
        return Answer.text(hostUrl(call, _store.settings.get(rest.get(0))));
    }

    private Answer users(Call call, List<String> rest)
    {
        if (rest.size() == 2 && rest.get(1).equalsIgnoreCase("Salt"))
        {
            expect(call, "GET");
            Store.User user = _store.user(rest.get(0));
            if (user == null)
                throw notFound();
            return Answer.text(user.hash.substring(0, 29));
        }
        if (!rest.isEmpty() || !"Validate".equalsIgnoreCase(call.q("Function")))
            throw notFound();
        expect(call, "POST");
        LinkedHashMap<String, String> p = call.bodyProperties();
        Store.User user = _store.user(p.get("Initials"));
        String password = p.get("Password");
        boolean valid;
        if (user == null || password == null)
            valid = false;
        else if (call.q("Salt") != null)
            valid = BCrypt.hashpw(user.hash + call.q("Salt"), user.hash.substring(0, 29)).equals(password);
        else
            valid = BCrypt.checkpw(password, user.hash);
        if (!valid)
            throw notFound();
        _store.currentUser = user.initials;
        LinkedHashMap<String, String> answer = new LinkedHashMap<String, String>();
        answer.put("Initials", user.initials);
        answer.put("Name", user.name);
        return Answer.xml(200, Xml.item("User", answer));
    }

    private Answer streets(Call call, List<String> rest)
    {
        if (rest.isEmpty() || !rest.get(0).equalsIgnoreCase("Street") || rest.size() > 2 || (rest.size() == 2 && !rest.get(1).equals("$count")))
            throw notFound();
        List<Store.Row> rows = new ArrayList<Store.Row>();
        for (Store.Row street : _store.streets)
            if (call.q("startswith") == null || startsWith(street.get("Name"), call.q("startswith")))
                rows.add(street);
        order(call, rows, "Name");
        return listOrCount(call, rest.size() == 2, "StreetName", props(rows, "Name"));
    }

    //#endregion

    //#region Work orders

    private Answer work(Call call, List<String> rest)
    {
        Store.Kind order = Store.KINDS.get("WorkOrder");
        if (!rest.isEmpty())
        {
            String first = rest.get(0);
            if (first.equalsIgnoreCase("$filters") || first.equalsIgnoreCase("$myfilters"))
            {
                if (rest.size() > 2 || (rest.size() == 2 && !rest.get(1).equals("$count")))
                    throw notFound();
                List<Store.Row> rows = _store.filters(first.equalsIgnoreCase("$myfilters") ? call.user : null);
                return listOrCount(call, rest.size() == 2, "ModuleFilter", props(rows, "KeyID", "FilterName", "UserName"));
            }
            if (!first.startsWith("$") && number(first) == null)
                return commanding(call, rest);
        }
        return hierarchical(call, rest, order);
    }

    /** {id}/TaskList/{id}/EmployeeList/... with an optional $command at the end. */
    private Answer hierarchical(Call call, List<String> rest, Store.Kind kind)
    {
        int wo = 0;
        int task = 0;
        int i = 0;
        while (true)
        {
            if (i == rest.size())
                return collection(call, kind, wo, task, null);
            if (rest.get(i).startsWith("$"))
            {
                if (i + 1 != rest.size())
                    throw notFound();
                return collection(call, kind, wo, task, rest.get(i));
            }
            Integer id = number(rest.get(i++));
            if (id == null)
                throw notFound();
            Store.Rec rec = _store.find(kind, wo, task, id);
            if (i == rest.size())
                return item(call, kind, wo, task, id, rec, null);
            if (rest.get(i).startsWith("$"))
            {
                if (i + 1 != rest.size())
                    throw notFound();
                return item(call, kind, wo, task, id, rec, rest.get(i));
            }
            Store.Kind child = Store.child(kind, rest.get(i++), false);
            if (child == null)
                throw notFound();
            if (rec == null)
                throw new Failure(404, kind.name + " " + id + " does not exist.");
            if (kind.parent == null)
                wo = id;
            else
                task = id;
            kind = child;
        }
    }

    private Answer collection(Call call, Store.Kind kind, int wo, int task, String command)
    {
        if (command == null && call.method.equals("POST"))
            return save(call, kind, wo, task, null);
        if (command == null || command.equals("$count"))
        {
            List<Store.Rec> records = _store.list(kind, wo, task);
            if (kind.parent == null && call.q("filterid") != null)
            {
                Store.Row filter = _store.filter(call.q("filterid"));
                if (filter == null)
                    throw new Failure(404, "No filter " + call.q("filterid") + ".");
                records.removeIf(rec -> !Store.matches(filter, rec.p, call.user));
            }
            List<LinkedHashMap<String, String>> items = new ArrayList<LinkedHashMap<String, String>>();
            for (Store.Rec rec : records)
                items.add(view(call, rec.kind, rec.id, rec.p));
            return listOrCount(call, command != null, kind.name, items);
        }
        if (command.equals("$new"))
        {
            expect(call, "GET");
            return Answer.xml(200, Xml.item(kind.name, _store.template(kind, call.user)));
        }
        if (command.equals("$fields"))
            return fields(call, kind);
        if (command.equals("$nonpersistent"))
        {
            expect(call, "POST", "PUT");
            return nonPersistent(call, kind, wo, 0);
        }
        throw notFound();
    }

    private Answer item(Call call, Store.Kind kind, int wo, int task, int id, Store.Rec rec, String command)
    {
        if (command != null && command.equals("$nonpersistent"))
        {
            expect(call, "POST", "PUT");
            return nonPersistent(call, kind, wo, id);
        }
        if (rec == null)
            throw new Failure(404, kind.name + " " + id + " does not exist.");
        if (command != null)
        {
            if (!command.equals("$actionlinks"))
                throw notFound();
            expect(call, "GET");
            return Answer.xml(200, Xml.list("ActionLink", actionLinks(call, rec)));
        }
        switch (call.method)
        {
        case "GET":
            return Answer.xml(200, Xml.item(kind.name, view(call, kind, id, rec.p)));
        case "PUT":
            return save(call, kind, wo, task, rec);
        case "DELETE":
            _store.delete(rec);
            return new Answer(204, TEXT, new byte[0]);
        default:
            throw new Failure(405, call.method + " is not allowed here.");
        }
    }

    /** The record as the app reads it: AutoNumber first, then its values and computed ones. */
    private LinkedHashMap<String, String> view(Call call, Store.Kind kind, int id, Map<String, String> p)
    {
        LinkedHashMap<String, String> view = new LinkedHashMap<String, String>();
        if (id > 0)
            view.put("AutoNumber", String.valueOf(id));
        view.putAll(p);
        if (kind.parent == null && id > 0)
        {
            view.put("DataUrl", call.appBaseUrl + "Documents.svc/" + kind.module + "/" + id + "/");
            view.put("DocumentAvailable", String.valueOf(!_store.documents(kind.module, id).isEmpty()));
        }
        return view;
    }

    /**
     * POST (rec null) or PUT: validate, check the conflict rule unless the app's conflict header
     * resolves it, keep the values and answer the saved object.
     */
    private Answer save(Call call, Store.Kind kind, int wo, int task, Store.Rec rec)
    {
        LinkedHashMap<String, String> p = call.bodyProperties();
        String broken = _store.validate(kind, p);
        if (broken != null)
            throw new Failure(400, broken);
        String conflict = Store.conflict(kind, p, resolutions(call));
        if (conflict != null)
            return Answer.xml(409, saveResponse(conflict));
        boolean created = rec == null;
        if (created)
            rec = _store.create(kind, wo, task, p);
        else
            _store.replace(rec, p);
        return Answer.xml(created ? 201 : 200, Xml.item(kind.name, clearing(call, view(call, kind, rec.id, rec.p))));
    }

    /** The choices named in the app's conflict header ("ConflictId:ChoiceId[,...]"). */
    private static Map<String, String> resolutions(Call call)
    {
        Map<String, String> resolutions = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> header : call.exchange.getRequestHeaders().entrySet())
        {
            if (!header.getKey().toUpperCase().endsWith("CONFLICT"))
                continue;
            for (String value : header.getValue())
                for (String pair : value.split(","))
                {
                    int colon = pair.lastIndexOf(':');
                    if (colon > 0)
                        resolutions.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
                }
        }
        return resolutions;
    }

    private static String saveResponse(String message)
    {
        StringBuilder sb = new StringBuilder("<SaveResponse><Conflicts><ConflictChoice>");
        sb.append("<ConflictId>").append(Store.CONFLICT_ID).append("</ConflictId>");
        sb.append("<ChoiceType>Choice</ChoiceType>");
        sb.append("<Message>").append(Xml.escape(message)).append("</Message>");
        sb.append("<Choices>");
        for (String[] choice : Store.conflictChoices())
            sb.append("<Choice><ChoiceId>").append(choice[0]).append("</ChoiceId><Description>").append(Xml.escape(choice[1])).append("</Description></Choice>");
        return sb.append("</Choices></ConflictChoice></Conflicts></SaveResponse>").toString();
    }

    /** Answers the object with what follows from it, keeping nothing. */
    private Answer nonPersistent(Call call, Store.Kind kind, int wo, int id)
    {
        LinkedHashMap<String, String> p = call.bodyProperties();
        if ("CategoryCode".equalsIgnoreCase(call.q("Property")))
            _store.applyCategoryChange(kind, p);
        _store.fillComputed(kind, p);
        Store.Rec rec = id > 0 ? _store.findAny(kind, id) : null;
        if (rec != null && rec.p.get("WorkOrderNumber") != null)
            p.put("WorkOrderNumber", rec.p.get("WorkOrderNumber"));
        return Answer.xml(200, Xml.item(kind.name, clearing(call, view(call, kind, rec != null ? id : 0, p))));
    }

    /** Values the app sent that the answer no longer holds go back empty, so the app clears them. */
    private static LinkedHashMap<String, String> clearing(Call call, LinkedHashMap<String, String> answer)
    {
        for (String sent : call.bodyProperties().keySet())
            answer.putIfAbsent(sent, "");
        return answer;
    }

    private Answer fields(Call call, Store.Kind kind)
    {
        expect(call, "GET");
        return Answer.xml(200, Xml.list("FieldProperty", props(_store.fields(kind))));
    }

    /** Type-level paths: [WorkOrderTaskList/[EmployeeList/]] then $fields, a code list or assets. */
    private Answer commanding(Call call, List<String> rest)
    {
        Store.Kind kind = Store.KINDS.get("WorkOrder");
        int i = 0;
        while (i < rest.size() && Store.child(kind, rest.get(i), true) != null)
            kind = Store.child(kind, rest.get(i++), true);
        List<String> tail = new ArrayList<String>(rest.subList(i, rest.size()));
        boolean count = !tail.isEmpty() && tail.get(tail.size() - 1).equals("$count");
        if (count)
            tail.remove(tail.size() - 1);
        if (is(tail, "$fields") && !count)
            return fields(call, kind);
        if (kind.name.equals("WorkOrderAsset") && is(tail, "AssetCommonID1", null))
            return genericAssets(call, tail.get(1), count);
        if (is(tail, "CategoryCode"))
            return codes(call, kind, "CategoryCode", null, count);
        if (is(tail, "CategoryCode", null, null))
            return codes(call, kind, tail.get(2), tail.get(1), count);
        if (tail.size() == 1 && !tail.get(0).startsWith("$"))
            return codes(call, kind, tail.get(0), null, count);
        throw notFound();
    }

    private Answer codes(Call call, Store.Kind kind, String property, String category, boolean count)
    {
        if (_store.codeTable(kind, property) == null)
            throw new Failure(404, kind.name + " has no code list for " + property + ".");
        boolean categories = property.equalsIgnoreCase("CategoryCode");
        List<Store.Row> rows = _store.codes(kind, property, category);
        String prefix = call.q("startswith");
        if (prefix != null)
            rows.removeIf(row -> !startsWith(row.get("CodeValue"), prefix) && !startsWith(row.get("TypeValue"), prefix));
        order(call, rows, "CodeValue", "TypeValue");
        return categories ? listOrCount(call, count, "CategoryCodedValue", props(rows, "CodeValue", "TypeValue", "AssetInventoryId", "AssetInventoryDescription"))
                : listOrCount(call, count, "CodedValue", props(rows, "CodeValue", "TypeValue"));
    }

    private Answer genericAssets(Call call, String category, boolean count)
    {
        List<Store.Row> rows = new ArrayList<Store.Row>();
        String prefix = call.q("startswith");
        for (Store.Row asset : _store.assets)
            if (asset.get("Category").equalsIgnoreCase(category) && (prefix == null || startsWith(asset.get("Value2"), prefix) || startsWith(asset.get("Value1"), prefix)))
                rows.add(asset);
        String[] keys = new String[16];
        for (int i = 0; i < 16; i++)
            keys[i] = "Value" + (i + 1);
        String[] allowed = new String[17];
        allowed[0] = "Value2";
        System.arraycopy(keys, 0, allowed, 1, 16);
        order(call, rows, allowed);
        return listOrCount(call, count, "GenericAssetLookup", props(rows, keys));
    }

    private List<LinkedHashMap<String, String>> actionLinks(Call call, Store.Rec rec)
    {
        List<LinkedHashMap<String, String>> links = new ArrayList<LinkedHashMap<String, String>>();
        links.add(link(false, rec.kind.module, "Documents (" + _store.documents(rec.kind.module, rec.id).size() + ")", "GET",
                call.appBaseUrl + "Documents.svc/" + rec.kind.module + "/" + rec.id + "/", true));
        for (Store.Kind kind : Store.KINDS.values())
            if (rec.kind.name.equals(kind.parent))
                links.add(link(true, kind.module, kind.hierarchical.replace("List", "") + "s (" + _store.list(kind, rec.kind.parent == null ? rec.id : rec.wo, rec.kind.parent == null ? 0 : rec.id).size() + ")",
                        "GET", call.appBaseUrl + "Work/WorkOrders.svc/" + (rec.kind.parent == null ? "" : rec.wo + "/TaskList/") + rec.id + "/" + kind.hierarchical + "/", false));
        return links;
    }

    private static LinkedHashMap<String, String> link(boolean child, int module, String name, String operation, String url, boolean document)
    {
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        p.put("IsChild", String.valueOf(child));
        p.put("ModuleID", String.valueOf(module));
        p.put("Name", name);
        p.put("Operation", operation);
        p.put("Url", url);
        p.put("Document", String.valueOf(document));
        return p;
    }

    //#endregion

    //#region Documents

    /**
     * {module}/{record}/: GET lists, POST adds (a Document as XML, e.g. a web link; any other body
     * is an uploaded file, named and described by the FileName and Description query keys or by a
     * multipart form). {module}/{record}/{id}: GET, PUT, DELETE; .../{id}/$file gives the content
     * and .../{id}/$actionlinks/ the links.
     */
    private Answer documents(Call call, List<String> rest)
    {
        if (rest.size() < 2 || number(rest.get(0)) == null || number(rest.get(1)) == null || rest.size() > 4)
            throw notFound();
        int module = number(rest.get(0));
        int record = number(rest.get(1));
        Store.Kind kind = Store.byModule(module);
        if (kind == null || _store.findAny(kind, record) == null)
            throw new Failure(404, "No record " + record + " in module " + module + ".");
        String listUrl = call.appBaseUrl + "Documents.svc/" + module + "/" + record + "/";
        if (rest.size() == 2)
        {
            if (call.method.equals("POST"))
                return addDocument(call, module, record, listUrl);
            expect(call, "GET");
            List<LinkedHashMap<String, String>> items = new ArrayList<LinkedHashMap<String, String>>();
            for (Store.Doc doc : _store.documents(module, record))
                items.add(view(doc, listUrl));
            return Answer.xml(200, Xml.list("Document", page(call, items)));
        }
        Integer id = number(rest.get(2));
        Store.Doc doc = id == null ? null : _store.documents.get(id);
        if (doc == null || doc.module != module || doc.record != record)
            throw new Failure(404, "No document " + rest.get(2) + ".");
        if (rest.size() == 4)
        {
            expect(call, "GET");
            if (rest.get(3).equals("$file"))
            {
                if (doc.content == null)
                    throw new Failure(404, "Document " + doc.id + " is a web link: " + doc.path);
                return new Answer(200, doc.contentType, doc.content);
            }
            if (!rest.get(3).equals("$actionlinks"))
                throw notFound();
            String url = listUrl + doc.id;
            List<LinkedHashMap<String, String>> links = new ArrayList<LinkedHashMap<String, String>>();
            links.add(link(false, module, "Open", "GET", doc.webpage ? doc.path : url + "/$file", true));
            links.add(link(false, module, "Edit", "PUT", url, true));
            links.add(link(false, module, "Delete", "DELETE", url, true));
            return Answer.xml(200, Xml.list("ActionLink", links));
        }
        switch (call.method)
        {
        case "GET":
            return Answer.xml(200, Xml.item("Document", view(doc, listUrl)));
        case "PUT":
            LinkedHashMap<String, String> p = call.bodyProperties();
            if (p.get("Description") != null)
                doc.description = p.get("Description");
            if (doc.webpage && p.get("Path") != null)
                doc.path = p.get("Path");
            doc.modified = LocalDateTime.now().withNano(0);
            return Answer.xml(200, Xml.item("Document", view(doc, listUrl)));
        case "DELETE":
            _store.documents.remove(doc.id);
            return new Answer(204, TEXT, new byte[0]);
        default:
            throw new Failure(405, call.method + " is not allowed here.");
        }
    }

    private Answer addDocument(Call call, int module, int record, String listUrl)
    {
        String type = call.contentType == null ? "" : call.contentType.toLowerCase();
        String description = call.q("Description");
        String name = call.q("FileName");
        byte[] content = call.raw;
        String contentType = call.contentType;
        if (type.startsWith("application/xml") || type.startsWith("text/xml"))
        {
            LinkedHashMap<String, String> p = call.bodyProperties();
            String path = p.get("Path");
            if (path == null || !(path.startsWith("http://") || path.startsWith("https://")))
                throw new Failure(400, "A web link needs a Path starting with http:// or https://.");
            Store.Doc doc = _store.addDocument(module, record);
            doc.webpage = true;
            doc.path = path;
            doc.description = p.get("Description") != null ? p.get("Description") : path;
            return Answer.xml(201, Xml.item("Document", view(doc, listUrl)));
        }
        if (type.startsWith("multipart/form-data"))
        {
            Map<String, Part> parts = multipart(call);
            for (Map.Entry<String, Part> part : parts.entrySet())
            {
                if (part.getValue().fileName != null)
                {
                    name = part.getValue().fileName;
                    content = part.getValue().content;
                    contentType = part.getValue().contentType;
                }
                else if (part.getKey().equalsIgnoreCase("Description"))
                    description = new String(part.getValue().content, StandardCharsets.UTF_8);
            }
        }
        if (name == null)
        {
            String disposition = call.exchange.getRequestHeaders().getFirst("Content-Disposition");
            name = disposition == null ? null : Part.parameter(disposition, "filename");
        }
        if (name == null || content == null || content.length == 0)
            throw new Failure(400, "An upload needs a file name (FileName) and content.");
        String limit = _store.settings.get("MaxDocSizeForUploadInternal");
        if (limit != null && content.length > Long.parseLong(limit) * 1024)
            throw new Failure(413, "The file is larger than " + limit + " KB.");
        Store.Doc doc = _store.addDocument(module, record);
        doc.path = name;
        doc.description = description != null ? description : name;
        doc.content = content;
        doc.contentType = contentType == null || contentType.isEmpty() ? "application/octet-stream" : contentType;
        return Answer.xml(201, Xml.item("Document", view(doc, listUrl)));
    }

    private static LinkedHashMap<String, String> view(Store.Doc doc, String listUrl)
    {
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        p.put("AutoNumber", String.valueOf(doc.id));
        p.put("DataUrl", listUrl + doc.id);
        p.put("Description", doc.description);
        p.put("IsWebpage", String.valueOf(doc.webpage));
        p.put("LastModifiedDate", doc.modified.format(Store.DATE));
        p.put("LastModifiedTime", doc.modified.format(Store.TIME));
        p.put("ObjectCanBeDeleted", "true");
        p.put("ObjectCanBeEdited", "true");
        p.put("Path", doc.path);
        p.put("UserFriendlyUniqueValue", doc.description);
        return p;
    }

    private static final class Part
    {
        String fileName;
        String contentType;
        byte[] content;

        static String parameter(String header, String name)
        {
            for (String piece : header.split(";"))
            {
                String[] kv = piece.trim().split("=", 2);
                if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(name))
                    return kv[1].trim().replaceAll("^\"|\"$", "");
            }
            return null;
        }
    }

    /** A plain multipart/form-data reader (the body is handled as ISO-8859-1, byte for byte). */
    private static Map<String, Part> multipart(Call call)
    {
        String boundary = Part.parameter(call.contentType, "boundary");
        if (boundary == null)
            throw new Failure(400, "The multipart body has no boundary.");
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        String[] pieces = call.body.split("--" + java.util.regex.Pattern.quote(boundary));
        for (String piece : pieces)
        {
            int split = piece.indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String headers = piece.substring(0, split);
            String content = piece.substring(split + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            Part part = new Part();
            String name = null;
            for (String header : headers.split("\r\n"))
            {
                if (header.toLowerCase().startsWith("content-disposition:"))
                {
                    name = Part.parameter(header, "name");
                    part.fileName = Part.parameter(header, "filename");
                }
                else if (header.toLowerCase().startsWith("content-type:"))
                    part.contentType = header.substring(13).trim();
            }
            part.content = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name != null)
                parts.put(name, part);
        }
        return parts;
    }

    //#endregion

    //#region Maps

    private Answer maps(Call call, List<String> rest)
    {
        expect(call, "GET");
        if (rest.isEmpty())
            return Answer.xml(200, Xml.list("MapSetup", mapProps(call, _store.mapSetups)));
        if (is(rest, "$mine"))
        {
            Store.Row mine = null;
            for (Store.Row setup : _store.mapSetups)
                if (setup.get("AutoNumber").equals(call.user.map) || (mine == null && "true".equals(setup.get("DefaultMap"))))
                    mine = setup;
            if (mine == null)
                throw new Failure(404, "No map is set up for " + call.user.initials + ".");
            return Answer.xml(200, Xml.item("MapSetup", mapProps(call, List.of(mine)).get(0)));
        }
        Store.Row setup = byId(_store.mapSetups, rest.get(0));
        if (rest.size() == 1)
            return Answer.xml(200, Xml.item("MapSetup", mapProps(call, List.of(setup)).get(0)));
        if (!is(rest, null, "MapSetupServiceList"))
            throw notFound();
        List<LinkedHashMap<String, String>> services = new ArrayList<LinkedHashMap<String, String>>();
        for (Store.Row service : setup.children)
        {
            LinkedHashMap<String, String> p = new LinkedHashMap<String, String>(service.p);
            p.put("MapID", setup.get("AutoNumber"));
            services.add(p);
        }
        return Answer.xml(200, Xml.list("MapSetupService", services));
    }

    private Answer mapServices(Call call, List<String> rest)
    {
        expect(call, "GET");
        if (rest.isEmpty())
            return Answer.xml(200, Xml.list("MapService", mapProps(call, _store.mapServices)));
        Store.Row service = byId(_store.mapServices, rest.get(0));
        if (rest.size() == 1)
            return Answer.xml(200, Xml.item("MapService", mapProps(call, List.of(service)).get(0)));
        if (!is(rest, null, "MapServiceLayerList"))
            throw notFound();
        return Answer.xml(200, Xml.list("MapServiceDetailLayer", props(service.children)));
    }

    private static Store.Row byId(List<Store.Row> rows, String id)
    {
        for (Store.Row row : rows)
            if (row.get("AutoNumber").equals(id))
                return row;
        throw new Failure(404, "No map item " + id + ".");
    }

    /** Map rows with "@host/" in their URLs pointed at this server. */
    private static List<LinkedHashMap<String, String>> mapProps(Call call, List<Store.Row> rows)
    {
        List<LinkedHashMap<String, String>> result = new ArrayList<LinkedHashMap<String, String>>();
        for (Store.Row row : rows)
        {
            LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> entry : row.p.entrySet())
                p.put(entry.getKey(), hostUrl(call, entry.getValue()));
            result.add(p);
        }
        return result;
    }

    //#endregion
}
