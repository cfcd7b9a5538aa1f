// Replacement work-order server (a stand-in for the real one, which cannot be had here): the data
// read from the seed file, what the app saves while the server runs, and the rules computed from
// them (code types, filters, required fields, codes, the end-before-start conflict).
package workserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Element;

final class Store
{
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'00:00:00");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("'1900-01-01T'HH:mm:ss");

    /** A module type: its parent, its path segments, module id and the dates of its span. */
    static final class Kind
    {
        final String name;
        final String parent;
        final String hierarchical;
        final String commanding;
        final int module;
        final Set<String> categoryFields;
        final String[] span;

        Kind(String name, String parent, String hierarchical, String commanding, int module, String categoryFields, String span)
        {
            this.name = name;
            this.parent = parent;
            this.hierarchical = hierarchical;
            this.commanding = commanding;
            this.module = module;
            this.categoryFields = new HashSet<String>(Arrays.asList(categoryFields.split(" ")));
            this.span = span == null ? null : span.split(" ");
        }
    }

    static final Map<String, Kind> KINDS = new LinkedHashMap<String, Kind>();

    static
    {
        String resource = "ResourceStartDate ResourceStartTime ResourceEndDate ResourceEndTime";
        for (Kind kind : new Kind[] {
                new Kind("WorkOrder", null, "", "", 48, "AssignedCrewCode AssignerCode CauseCode LeadWorkerCode MainTaskCode ProblemCode SupervisorCode", "StartDate StartTime EndDate EndTime"),
                new Kind("WorkOrderTask", "WorkOrder", "TaskList", "WorkOrderTaskList", 12, "TaskCode TaskCrewCode TaskSupervisorCode", "TaskStartDate TaskStartTime TaskEndDate TaskEndTime"),
                new Kind("WorkOrderCheckList", "WorkOrder", "ChecklistList", "WorkOrderCheckListList", 15, "", null),
                new Kind("WorkOrderAsset", "WorkOrder", "AssetList", "WorkOrderAssetList", 14, "", null),
                new Kind("WorkOrderLocation", "WorkOrder", "LocationList", "WorkOrderLocationList", 7, "", null),
                new Kind("WorkOrderEvent", "WorkOrder", "EventList", "WorkOrderEventList", 18, "", null),
                new Kind("CommentLightWeight", "WorkOrder", "CommentList", "CommentList", 20, "", null),
                new Kind("Employee", "WorkOrderTask", "EmployeeList", "EmployeeList", 26, "ResourceCode", resource),
                new Kind("Material", "WorkOrderTask", "MaterialList", "MaterialList", 27, "ResourceCode", resource),
                new Kind("Fluid", "WorkOrderTask", "FluidList", "FluidList", 28, "ResourceCode", resource),
                new Kind("Equipment", "WorkOrderTask", "EquipmentList", "EquipmentList", 29, "ResourceCode", resource),
                new Kind("Contractor", "WorkOrderTask", "ContractorList", "ContractorList", 30, "ResourceCode", resource) })
            KINDS.put(kind.name, kind);
    }

    static Kind child(Kind parent, String segment, boolean commanding)
    {
        for (Kind kind : KINDS.values())
            if (parent.name.equals(kind.parent) && segment.equalsIgnoreCase(commanding ? kind.commanding : kind.hierarchical))
                return kind;
        return null;
    }

    static Kind byModule(int module)
    {
        for (Kind kind : KINDS.values())
            if (kind.module == module)
                return kind;
        return null;
    }

    /** A saved module record; wo and task are its ancestors' AutoNumbers (0 when none). */
    static final class Rec
    {
        final Kind kind;
        final int id;
        final int wo;
        final int task;
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();

        Rec(Kind kind, int id, int wo, int task)
        {
            this.kind = kind;
            this.id = id;
            this.wo = wo;
            this.task = task;
        }
    }

    static final class User
    {
        String initials;
        String name;
        String code;
        String hash;
        String map;
    }

    static final class Doc
    {
        int id;
        int module;
        int record;
        String description;
        String path;
        boolean webpage;
        LocalDateTime modified;
        byte[] content;
        String contentType;
    }

    /** A row of the plain lists (codes, categories, streets, assets, filters, GIS objects). */
    static final class Row
    {
        final LinkedHashMap<String, String> p;
        final List<Row> children = new ArrayList<Row>();

        Row(LinkedHashMap<String, String> p)
        {
            this.p = p;
        }

        String get(String key)
        {
            return p.get(key);
        }
    }

    final List<User> users = new ArrayList<User>();
    final Map<String, String> settings = new LinkedHashMap<String, String>();
    /** Code tables keyed "Kind.Property". */
    final Map<String, List<Row>> codes = new HashMap<String, List<Row>>();
    final List<Row> categories = new ArrayList<Row>();
    final List<Row> streets = new ArrayList<Row>();
    final List<Row> assets = new ArrayList<Row>();
    final Map<String, List<Row>> fields = new HashMap<String, List<Row>>();
    final Map<String, Row> defaults = new HashMap<String, Row>();
    final List<Row> filters = new ArrayList<Row>();
    final List<Row> mapSetups = new ArrayList<Row>();
    final List<Row> mapServices = new ArrayList<Row>();
    final List<Row> mapLayers = new ArrayList<Row>();
    final List<Row> features = new ArrayList<Row>();
    final List<Row> addresses = new ArrayList<Row>();
    final Map<String, TreeMap<Integer, Rec>> records = new HashMap<String, TreeMap<Integer, Rec>>();
    final TreeMap<Integer, Doc> documents = new TreeMap<Integer, Doc>();
    String currentUser;

    static Store load(Path seed) throws Exception
    {
        Element root = Xml.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        if (root == null)
            throw new IllegalArgumentException("Seed file is not well-formed XML: " + seed);
        Store store = new Store();
        for (Kind kind : KINDS.values())
            store.records.put(kind.name, new TreeMap<Integer, Rec>());
        for (Element e : Xml.children(root))
        {
            LinkedHashMap<String, String> a = Xml.attributes(e);
            switch (e.getNodeName())
            {
            case "User":
                User user = new User();
                user.initials = a.get("Initials");
                user.name = a.get("Name");
                user.code = a.get("Code");
                user.hash = a.get("PasswordHash");
                user.map = a.get("MapSetup");
                store.users.add(user);
                break;
            case "Setting":
                store.settings.put(a.get("Name"), e.getTextContent().trim());
                break;
            case "Codes":
                // For="Kind.Property ..." names each code field that offers these codes.
                for (String use : a.get("For").split(" "))
                {
                    List<Row> table = store.codes.computeIfAbsent(use, k -> new ArrayList<Row>());
                    for (Element code : Xml.children(e))
                        table.add(new Row(Xml.attributes(code)));
                }
                break;
            case "Category":
                store.categories.add(new Row(a));
                break;
            case "Street":
                store.streets.add(new Row(a));
                break;
            case "Asset":
                store.assets.add(new Row(a));
                break;
            case "MapLayer":
                store.mapLayers.add(new Row(a));
                break;
            case "Feature":
                store.features.add(new Row(a));
                break;
            case "Address":
                store.addresses.add(new Row(a));
                break;
            case "Fields":
                List<Row> list = store.fields.computeIfAbsent(a.get("Kind"), k -> new ArrayList<Row>());
                for (Element field : Xml.children(e))
                {
                    Row row = new Row(Xml.attributes(field));
                    if ("CodeForCodeType".equals(row.get("FieldType")) && row.get("TypePropertyForCode") == null)
                        row.p.put("TypePropertyForCode", row.get("PropertyName").replaceFirst("Code$", "Type"));
                    list.add(row);
                }
                break;
            case "Defaults":
                store.defaults.put(a.remove("Kind"), new Row(a));
                break;
            case "Filter":
                store.filters.add(new Row(a));
                break;
            case "MapSetup":
            case "MapService":
                Row row = new Row(a);
                for (Element child : Xml.children(e))
                    row.children.add(new Row(Xml.attributes(child)));
                (e.getNodeName().equals("MapSetup") ? store.mapSetups : store.mapServices).add(row);
                break;
            case "Document":
                Doc doc = new Doc();
                doc.id = Integer.parseInt(a.get("AutoNumber"));
                doc.module = Integer.parseInt(a.get("Module"));
                doc.record = Integer.parseInt(a.get("Record"));
                doc.description = a.get("Description");
                doc.path = a.get("Path");
                doc.webpage = Boolean.parseBoolean(a.get("IsWebpage"));
                doc.modified = LocalDateTime.parse(a.get("LastModified"));
                if (!doc.webpage)
                {
                    doc.content = e.getTextContent().trim().getBytes(StandardCharsets.UTF_8);
                    doc.contentType = "text/plain; charset=utf-8";
                }
                store.documents.put(doc.id, doc);
                break;
            default:
                Kind kind = KINDS.get(e.getNodeName());
                if (kind == null || kind.parent != null)
                    throw new IllegalArgumentException("Unknown seed element " + e.getNodeName());
                store.loadRecord(e, kind, 0, 0);
            }
        }
        for (TreeMap<Integer, Rec> table : store.records.values())
            for (Rec rec : table.values())
                store.fillComputed(rec.kind, rec.p);
        return store;
    }

    private void loadRecord(Element e, Kind kind, int wo, int task)
    {
        LinkedHashMap<String, String> a = Xml.attributes(e);
        Rec rec = new Rec(kind, Integer.parseInt(a.remove("AutoNumber")), wo, task);
        rec.p.putAll(a);
        records.get(kind.name).put(rec.id, rec);
        for (Element child : Xml.children(e))
        {
            Kind childKind = KINDS.get(child.getNodeName());
            if (childKind == null || !kind.name.equals(childKind.parent))
                throw new IllegalArgumentException("Unexpected " + child.getNodeName() + " under " + kind.name);
            loadRecord(child, childKind, kind.parent == null ? rec.id : wo, kind.parent == null ? 0 : rec.id);
        }
    }

    //#region Users

    User user(String initials)
    {
        if (initials == null)
            return null;
        for (User user : users)
            if (user.initials.equalsIgnoreCase(initials.trim()))
                return user;
        return null;
    }

    /** The user named by the request, else the last one who logged in, else the first seeded one. */
    User current(String fromHeader)
    {
        User user = user(fromHeader);
        if (user == null)
            user = user(currentUser);
        return user != null ? user : users.get(0);
    }

    //#endregion

    //#region Module records

    List<Rec> list(Kind kind, int wo, int task)
    {
        List<Rec> result = new ArrayList<Rec>();
        for (Rec rec : records.get(kind.name).values())
            if (rec.wo == wo && rec.task == task)
                result.add(rec);
        return result;
    }

    Rec find(Kind kind, int wo, int task, int id)
    {
        Rec rec = records.get(kind.name).get(id);
        return rec != null && rec.wo == wo && rec.task == task ? rec : null;
    }

    Rec findAny(Kind kind, int id)
    {
        return records.get(kind.name).get(id);
    }

    Rec create(Kind kind, int wo, int task, Map<String, String> properties)
    {
        TreeMap<Integer, Rec> table = records.get(kind.name);
        Rec rec = new Rec(kind, table.isEmpty() ? 1 : table.lastKey() + 1, wo, task);
        rec.p.putAll(properties);
        if (kind.parent == null)
            rec.p.put("WorkOrderNumber", String.format("WO%d-%05d", LocalDate.now().getYear(), rec.id));
        fillComputed(kind, rec.p);
        table.put(rec.id, rec);
        return rec;
    }

    void replace(Rec rec, Map<String, String> properties)
    {
        String number = rec.p.get("WorkOrderNumber");
        rec.p = new LinkedHashMap<String, String>(properties);
        if (rec.kind.parent == null)
            rec.p.put("WorkOrderNumber", number);
        fillComputed(rec.kind, rec.p);
    }

    void delete(Rec rec)
    {
        records.get(rec.kind.name).remove(rec.id);
        for (Kind kind : KINDS.values())
            if (rec.kind.name.equals(kind.parent))
                for (Rec child : new ArrayList<Rec>(records.get(kind.name).values()))
                    if ((rec.kind.parent == null ? child.wo : child.task) == rec.id)
                        delete(child);
        documents.values().removeIf(doc -> doc.module == rec.kind.module && doc.record == rec.id);
    }

    /** A template for a new record: the seeded defaults, with @today, @now and @user filled in. */
    LinkedHashMap<String, String> template(Kind kind, User user)
    {
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        Row row = defaults.get(kind.name);
        if (row != null)
            for (Map.Entry<String, String> entry : row.p.entrySet())
            {
                String value = entry.getValue();
                LocalDateTime now = LocalDateTime.now();
                if (value.equals("@today"))
                    value = now.format(DATE);
                else if (value.equals("@now"))
                    value = now.format(TIME);
                else if (value.equals("@user"))
                    value = user.initials;
                p.put(entry.getKey(), value);
            }
        fillComputed(kind, p);
        return p;
    }

    //#endregion

    //#region Fields and codes

    List<Row> fields(Kind kind)
    {
        List<Row> list = fields.get(kind.name);
        return list != null ? list : new ArrayList<Row>();
    }

    Row field(Kind kind, String property)
    {
        for (Row field : fields(kind))
            if (field.get("PropertyName").equals(property))
                return field;
        return null;
    }

    /** The code table behind a code property, or null when the property has none. */
    List<Row> codeTable(Kind kind, String property)
    {
        if (property.equalsIgnoreCase("CategoryCode"))
            return categories;
        return codes.get(kind.name + "." + property);
    }

    Row code(Kind kind, String property, String value)
    {
        List<Row> table = codeTable(kind, property);
        if (table != null && value != null)
            for (Row code : table)
                if (code.get("CodeValue").equalsIgnoreCase(value))
                    return code;
        return null;
    }

    /** The codes offered for a property; a category keeps its own codes and those of no category. */
    List<Row> codes(Kind kind, String property, String category)
    {
        List<Row> result = new ArrayList<Row>();
        List<Row> table = codeTable(kind, property);
        if (table != null)
            for (Row code : table)
                if (category == null || code.get("Category") == null || code.get("Category").equalsIgnoreCase(category))
                    result.add(code);
        return result;
    }

    /**
     * Fills each code's type from its table (clearing it for an empty code), a resource's cost
     * from its code (when not given) and its total cost, and the asset values that follow from
     * the category and the linked asset.
     */
    void fillComputed(Kind kind, Map<String, String> p)
    {
        for (Row field : fields(kind))
        {
            String typeProperty = field.get("TypePropertyForCode");
            if (typeProperty == null)
                continue;
            Row code = code(kind, field.get("PropertyName"), p.get(field.get("PropertyName")));
            if (code != null)
                p.put(typeProperty, code.get("TypeValue"));
            else if (p.get(field.get("PropertyName")) == null)
                p.remove(typeProperty);
        }
        Row resource = code(kind, "ResourceCode", p.get("ResourceCode"));
        String costProperty = kind.name.equals("Equipment") ? "DefaultUnitCost" : "UnitCost";
        if (resource != null && resource.get("Cost") != null && field(kind, costProperty) != null)
            p.putIfAbsent(costProperty, resource.get("Cost"));
        if (field(kind, "TotalCost") != null)
        {
            try
            {
                double total = Double.parseDouble(p.get("Units")) * Double.parseDouble(p.get(costProperty));
                p.put("TotalCost", String.valueOf(Math.round(total * 100) / 100.0));
            }
            catch (NullPointerException | NumberFormatException e)
            {
                p.remove("TotalCost");
            }
        }
        if (kind.name.equals("WorkOrderAsset"))
        {
            Row category = code(kind, "CategoryCode", p.get("CategoryCode"));
            if (category != null && p.get("AssetInventoryID") == null)
                p.put("AssetInventoryID", category.get("AssetInventoryId"));
            Row asset = category == null ? null : asset(category.get("CodeValue"), p.get("AssetLinkingID"));
            if (asset != null)
            {
                p.put("AssetCommonID1", asset.get("Value2"));
                p.putIfAbsent("AssetDescription1", asset.get("Value3"));
                p.putIfAbsent("AssetDescription2", asset.get("Value4"));
                p.put("ObjectType", asset.get("Value5"));
            }
        }
    }

    /**
     * After a category change, category-dependant codes that the new category does not offer are
     * cleared (with their types).
     */
    void applyCategoryChange(Kind kind, Map<String, String> p)
    {
        String category = p.get("CategoryCode");
        for (String property : kind.categoryFields)
        {
            String value = p.get(property);
            if (value == null || category == null)
                continue;
            boolean offered = false;
            for (Row code : codes(kind, property, category))
                offered |= code.get("CodeValue").equalsIgnoreCase(value);
            if (!offered)
            {
                p.remove(property);
                Row field = field(kind, property);
                if (field != null && field.get("TypePropertyForCode") != null)
                    p.remove(field.get("TypePropertyForCode"));
            }
        }
    }

    Row asset(String category, String linkingId)
    {
        for (Row asset : assets)
            if (asset.get("Category").equalsIgnoreCase(category) && asset.get("Value1").equals(linkingId))
                return asset;
        return null;
    }

    /**
     * Required fields must be filled, codes must come from their tables, and numbers must be
     * numbers. Returns the first broken rule, or null.
     */
    String validate(Kind kind, Map<String, String> p)
    {
        for (Row field : fields(kind))
        {
            String property = field.get("PropertyName");
            String value = p.get(property);
            String display = field.get("DisplayName");
            if (value == null)
            {
                if ("true".equals(field.get("Required")))
                    return display + " is required.";
                continue;
            }
            String type = field.get("FieldType");
            if (type.equals("CodeForCodeType") && codeTable(kind, property) != null && code(kind, property, value) == null)
                return "'" + value + "' is not a valid " + display + ".";
            if (type.equals("Double") || type.equals("Integer"))
            {
                String number = value.replace(',', '.');
                try
                {
                    double d = Double.parseDouble(number);
                    if (field.get("MinRange") != null && d < Double.parseDouble(field.get("MinRange")))
                        return display + " must be at least " + field.get("MinRange") + ".";
                    if (field.get("MaxRange") != null && d > Double.parseDouble(field.get("MaxRange")))
                        return display + " must be at most " + field.get("MaxRange") + ".";
                    if (type.equals("Integer") && d != Math.rint(d))
                        return display + " must be a whole number.";
                }
                catch (NumberFormatException e)
                {
                    return display + " must be a number.";
                }
                p.put(property, number);
            }
        }
        return null;
    }

    //#endregion

    //#region The conflict rule

    static final String CONFLICT_ID = "EndBeforeStart";

    /**
     * A record whose end (date and time) lies before its start is a conflict. The choices are
     * UseStart (end := start), ClearEnd (end removed) and Keep (saved as entered). Returns the
     * conflict message, or null when there is none or it is resolved (resolutions are applied to p).
     */
    static String conflict(Kind kind, Map<String, String> p, Map<String, String> resolutions)
    {
        if (kind.span == null)
            return null;
        LocalDateTime start = moment(p.get(kind.span[0]), p.get(kind.span[1]));
        LocalDateTime end = moment(p.get(kind.span[2]), p.get(kind.span[3]));
        if (start == null || end == null || !end.isBefore(start))
            return null;
        String choice = resolutions.get(CONFLICT_ID);
        if ("UseStart".equals(choice))
        {
            p.put(kind.span[2], p.get(kind.span[0]));
            if (p.get(kind.span[1]) != null)
                p.put(kind.span[3], p.get(kind.span[1]));
            else
                p.remove(kind.span[3]);
            return null;
        }
        if ("ClearEnd".equals(choice))
        {
            p.remove(kind.span[2]);
            p.remove(kind.span[3]);
            return null;
        }
        if ("Keep".equals(choice))
            return null;
        return "The end (" + end.toString().replace('T', ' ') + ") is before the start (" + start.toString().replace('T', ' ') + ").";
    }

    static String[][] conflictChoices()
    {
        return new String[][] { { "UseStart", "Set the end to the start" }, { "ClearEnd", "Clear the end date and time" }, { "Keep", "Save it as entered" } };
    }

    /** The date part of a date value joined with the time part of a time value. */
    static LocalDateTime moment(String date, String time)
    {
        try
        {
            if (date == null || date.length() < 10)
                return null;
            LocalDate day = LocalDate.parse(date.substring(0, 10));
            if (time == null || time.length() < 19)
                return day.atStartOfDay();
            return day.atTime(java.time.LocalTime.parse(time.substring(11, 19)));
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    //#endregion

    //#region Filters

    List<Row> filters(User mine)
    {
        List<Row> result = new ArrayList<Row>();
        for (Row filter : filters)
            if (mine == null || mine.initials.equalsIgnoreCase(filter.get("UserName")))
                result.add(filter);
        return result;
    }

    Row filter(String keyId)
    {
        for (Row filter : filters)
            if (filter.get("KeyID").equals(keyId))
                return filter;
        return null;
    }

    /**
     * A filter's Criteria is "Property=Value" or "Property!=Value" terms joined by ";" (all must
     * hold); an empty value means empty, and "@me" means the current user's code.
     */
    static boolean matches(Row filter, Map<String, String> p, User user)
    {
        String criteria = filter.get("Criteria");
        if (criteria == null || criteria.isEmpty())
            return true;
        for (String term : criteria.split(";"))
        {
            boolean negate = term.contains("!=");
            String[] parts = term.split("!?=", 2);
            String expected = parts[1].trim().equals("@me") ? user.code : parts[1].trim();
            String actual = p.get(parts[0].trim());
            boolean equal = expected.isEmpty() ? actual == null || actual.isEmpty() : expected.equalsIgnoreCase(actual);
            if (equal == negate)
                return false;
        }
        return true;
    }

    //#endregion

    //#region Documents

    List<Doc> documents(int module, int record)
    {
        List<Doc> result = new ArrayList<Doc>();
        for (Doc doc : documents.values())
            if (doc.module == module && doc.record == record)
                result.add(doc);
        return result;
    }

    Doc addDocument(int module, int record)
    {
        Doc doc = new Doc();
        doc.id = documents.isEmpty() ? 1 : documents.lastKey() + 1;
        doc.module = module;
        doc.record = record;
        doc.modified = LocalDateTime.now().withNano(0);
        documents.put(doc.id, doc);
        return doc;
    }

    //#endregion
}
