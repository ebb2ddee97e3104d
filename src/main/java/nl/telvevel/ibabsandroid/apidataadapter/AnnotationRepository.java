/*
 * Keeps a document's annotations in step with the server, naming the document by its filename in
 * every request. create, update and delete turn an Annotation into JSON through convertAnnotation
 * and send it as a command through the shared Client singleton. The read methods all go through
 * getFileAnnotations, one request per call with no caching, and parse the answer into the user's
 * own annotations and the annotations others shared, keyed by Employee. The rectangle, areas and
 * paths travel as JSON text nested inside the annotation object, so convertAnnotation and
 * parseAnnotation must stay in step.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.AnnotationList;
import nl.telvevel.ibabsandroid.domain.annotation.AnnotationRepositoryInterface;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.DocumentAnnotations;
import nl.telvevel.ibabsandroid.domain.annotation.Point;
import nl.telvevel.ibabsandroid.domain.annotation.Rectangle;
import nl.telvevel.ibabsandroid.domain.annotation.SharedAnnotations;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.employee.Employee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationRepository implements AnnotationRepositoryInterface {

    /**
     * Held under the interface type and created eagerly; getInstance is package-private.
     */
    private static AnnotationRepositoryInterface instance = new AnnotationRepository();

    static AnnotationRepositoryInterface getInstance() {
        return instance;
    }

    @Override
    public Object getById(String id) {
        return null;
    }

    @Override
    public List getAll() {
        return null;
    }

    @Override
    public void create(Document document, Annotation annotation) {
        Map<String, Object> params = new HashMap<>();
        params.put("filename", document.getFilename());
        // The annotation goes as JSON text, not as a nested object.
        params.put("annotation", convertAnnotation(annotation).toString());
        Client.getInstance().executeCommand("addannotation", params);
    }

    @Override
    public void update(Document document, Annotation original, Annotation replacement) {
        Map<String, Object> params = new HashMap<>();

        params.put("filename", document.getFilename());
/*

* The original annotation can be null

*/

        String json = null;
        if (original != null) {
            json = convertAnnotation(original).toString();
        }
        params.put("oldAnnotation",json);
        params.put("newAnnotation", convertAnnotation(replacement).toString());
        Client.getInstance().executeCommand("modifyannotation", params);
    }

    @Override
    public void delete(Document document, Annotation annotation) {
        Map<String, Object> params = new HashMap<>();
        params.put("filename", document.getFilename());
        params.put("annotation", convertAnnotation(annotation));
        Client.getInstance().executeCommand("deleteannotation", params);
    }

    /**
     * Serializes every field of the annotation. rect, areas and paths are stored as JSON strings,
     * which parseAnnotation reads back with getString. Null areas or paths are written as an empty
     * array "[]".
     */
    private JSONObject convertAnnotation(Annotation annotation) {
        JSONObject object;

        try {
            object = new JSONObject();

            object.put("filename", annotation.getFilename());
            object.put("annotatieHash", annotation.getHash());
            object.put("page", annotation.getPageNumber());
            object.put("rect", convertRectangle(annotation.getRectangle()).toString());
            object.put("color", annotation.getColor().getHexString());
            object.put("contents", annotation.getContents());
            object.put("title", annotation.getTitle());
            object.put("fontName", annotation.getFontName());
            object.put("fontSize", annotation.getFontSize());
            object.put("textJustification", annotation.getTextJustification());
            object.put("textType", annotation.getTextType());
            object.put("markupText", annotation.getMarkupText());

            // Each area is added as an object and the array is turned into text once: two areas
            // become one string like "[{...},{...}]".
            JSONArray areas = new JSONArray();
            if (annotation.getAreas() != null) {
                for (Rectangle rectangle : annotation.getAreas()) {
                    areas.put(convertRectangle(rectangle));
                }
            }
            object.put("areas", areas.toString());

            object.put("penWidth", annotation.getPenWidth());

            // Paths become an array of point arrays; for example, one stroke of two points is
            // [[{"x":..,"y":..},{"x":..,"y":..}]].
            JSONArray pathArrays = new JSONArray();
            if (annotation.getPaths() != null) {
                for (Point[] path : annotation.getPaths()) {
                    JSONArray points = new JSONArray();
                    for (Point point : path) {
                        points.put(convertPoint(point));
                    }
                    pathArrays.put(points);
                }
            }
            object.put("paths", pathArrays.toString());
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Unlike convertAnnotation, a put failure here leaves a partially filled object rather than
     * null.
     */
    private JSONObject convertRectangle(Rectangle rectangle) {
        JSONObject object = new JSONObject();
        try {
            object.put("x", rectangle.getX());
            object.put("y", rectangle.getY());
            object.put("width", rectangle.getWidth());
            object.put("height", rectangle.getHeight());
        } catch (JSONException ex) {
            System.out.println(ex.getMessage());
        }
        return object;
    }

    private JSONObject convertPoint(Point point) {
        JSONObject object = new JSONObject();
        try {
            object.put("x", point.getX());
            object.put("y", point.getY());
        } catch (JSONException ex) {
            System.out.println(ex.getMessage());
        }
        return object;
    }

    /**
     * Each public read method calls this afresh, so each makes its own "fileannotations" request.
     */
    private JSONObject getFileAnnotations(Document document) {
        Map<String, Object> params = new HashMap<>();
        params.put("filename", document.getFilename());
        return Client.getInstance().executeCommand("fileannotations", params);
    }

    @Override
    public DocumentAnnotations getDocumentAnnotations(Document document) {
        // Starts from an empty DocumentAnnotations that is returned even on a null answer or a
        // parse error. An error after the first setter leaves the earlier parts set.
        DocumentAnnotations annotations = new DocumentAnnotations();

        JSONObject json = getFileAnnotations(document);

        if (json != null) {
            try {
                // When "annotations" is null or missing, the shared annotations and shared-with
                // lists are skipped as well.
                if (!json.isNull("annotations")) {
                    JSONArray items = json.getJSONArray("annotations");
                    Helper.executeMethod("setAnnotations", annotations, parseAnnotations(items), List.class);

                    items = json.getJSONArray("sharedAnnotations");
                    Helper.executeMethod("setSharedAnnotations", annotations, getSharedAnnotations(items));

                    Helper.executeMethod("setSharedWithUserIds", annotations, Helper.getStringList(json.getJSONArray("sharedWithUserList")), List.class);
                    Helper.executeMethod("setSharedWithGroupIds", annotations, Helper.getStringList(json.getJSONArray("sharedWithGroupList")), List.class);
                }

            } catch (JSONException ex) {
                System.out.println(ex.getMessage());
            }
        }
        return annotations;
    }

    @Override
    public void shareAnnotations(Document document, List<String> userIds, List<String> groupIds) {
        // Both id lists are sent as JSON text under "medewerkerIds" and "groupIds".
        String user = Helper.stringListToJson(userIds);
        String group = Helper.stringListToJson(groupIds);
        Map<String, Object> params = new HashMap<>();
        params.put("filename", document.getFilename());
        params.put("medewerkerIds", user);
        params.put("groupIds", group);
        Client.getInstance().executeCommand("sharefileannotations", params);
    }

    @Override
    public List<Annotation> getUserAnnotationsForDocument(Document document) {
        List<Annotation> list;

        JSONObject json = getFileAnnotations(document);
        // A null answer gives an empty list, but an answer without a readable "annotations" array
        // gives null.
        if (json == null) {
            list = new ArrayList<Annotation>();
        } else {
            try {
                JSONArray items = json.getJSONArray("annotations");
                list = parseAnnotations(items);
            } catch (JSONException ex) {
                System.out.println(ex.getMessage());
                list = null;
            }
        }
        return list;
    }

    @Override
    public List<Annotation> getUserAnnotationsForDocument(Document document, Employee user) {
        // The map's keys are freshly parsed Employee objects, so the user is matched by id while
        // scanning rather than by key lookup. Null means that user shared nothing for this
        // document.
        SharedAnnotations map = getSharedAnnotations(document);
        for (Employee e : map.keySet()) {
            if (e.getId().equals(user.getId())) {
                return map.get(e);
            }
        }
        return null;
    }

    @Override
    public List<Employee> getSharedByUsers(Document document) {

        // Returns an empty list when the answer is null or malformed, since getSharedAnnotations
        // never returns null.
        SharedAnnotations map = getSharedAnnotations(document);
        List<Employee> list = new ArrayList<Employee>();
        for (Employee e : map.keySet())
        {
            list.add(e);
        }
        return list;
    }

    /**
     * Never returns null: both a null answer and a parse error give an empty SharedAnnotations.
     */
    @Override
    public SharedAnnotations getSharedAnnotations(Document document) {
        SharedAnnotations annotations;

        JSONObject json = getFileAnnotations(document);
        if (json == null) {
            annotations = new SharedAnnotations();
        } else {
            try {
                JSONArray items = json.getJSONArray("sharedAnnotations");
                annotations = getSharedAnnotations(items);
            } catch (JSONException ex) {
                System.out.println(ex.getMessage());
                annotations = new SharedAnnotations();
            }
        }
        return annotations;
    }

    /**
     * Each entry pairs a "Medewerker" object with its "Annotations" array. An entry lacking either
     * throws out of the whole method, unlike bad annotations inside it, which are skipped.
     */
    private SharedAnnotations getSharedAnnotations(JSONArray items) throws JSONException {
        SharedAnnotations map = new SharedAnnotations();

        for (int i = 0; i < items.length(); i++) {
            JSONObject sharedJson = items.getJSONObject(i);
            Employee e = EmployeeRepository.parseJson(sharedJson.getJSONObject("Medewerker"));
            AnnotationList annotationList = new AnnotationList(parseAnnotations(sharedJson.getJSONArray("Annotations")));
            map.put(e, annotationList);
        }

        return map;
    }

    /**
     * Skips entries that fail to parse: with three annotations where the second lacks "page", the
     * list holds the first and third.
     */
    private List<Annotation> parseAnnotations(JSONArray items) {
        List<Annotation> list = new ArrayList<Annotation>();

        for (int i = 0; i < items.length(); i++) {
            Annotation annotation = null;
            // A failure in getJSONObject is caught here, and failures inside the object are caught
            // in parseAnnotation; both end as a skipped entry.
            try {
                annotation = parseAnnotation(items.getJSONObject(i));
            } catch (JSONException ex) {
                System.out.println(ex.getMessage());
            }
            if (annotation != null) {
                list.add(annotation);
            }
        }

        return list;
    }

    /**
     * Every scalar key is required, and one missing key drops the whole annotation. A bad rect,
     * areas or paths string only leaves that field null.
     */
    private Annotation parseAnnotation(JSONObject json) {
        Annotation annotation;

        try {
            annotation = new Annotation();

            Helper.executeMethod("setFilename", annotation, json.getString("filename"));
            Helper.executeMethod("setHash", annotation, json.getString("annotatieHash"));
            Helper.executeMethod("setPageNumber",annotation, json.getInt("page"));
            Helper.executeMethod("setContents",annotation, json.getString("contents"));
            Helper.executeMethod("setMarkupText",annotation, json.getString("markupText"));
            Helper.executeMethod("setTitle",annotation, json.getString("title"));
            Helper.executeMethod("setPenWidth",annotation, json.getDouble("penWidth"));
            Helper.executeMethod("setFontName",annotation, json.getString("fontName"));
            Helper.executeMethod("setFontSize",annotation, json.getDouble("fontSize"));
            Helper.executeMethod("setTextType",annotation, json.getInt("textType"));
            Helper.executeMethod("setTextJustification",annotation, json.getInt("textJustification"));
            // The color is rebuilt from the text written by getHexString in convertAnnotation.
            Helper.executeMethod("setColor",annotation, new Color(json.getString("color")));
            // These three pass their parameter type explicitly, since the parsed value can be null
            // and then has no class of its own.
            Helper.executeMethod("setRectangle",annotation, parseRectangle(json.getString("rect")), Rectangle.class);
            Helper.executeMethod("setAreas",annotation, parseAreas(json.getString("areas")), Rectangle[].class);
            Helper.executeMethod("setPaths",annotation, parsePaths(json.getString("paths")), Point[][].class);
        } catch (JSONException ex) {
            System.out.println(ex.getMessage());
            annotation = null;
        }

        return annotation;
    }

    /**
     * Parses the text into an object first; malformed text gives null, as does a missing
     * coordinate in the object overload.
     */
    private Rectangle parseRectangle(String json) {
        Rectangle rectangle;

        try {
            JSONObject rectJson = new JSONObject(json);
            rectangle = parseRectangle(rectJson);
        } catch (JSONException ex) {
            System.out.println(ex.getMessage());
            rectangle = null;
        }

        return rectangle;
    }

    private Rectangle parseRectangle(JSONObject json) {
        Rectangle rectangle;

        try {
            rectangle = new Rectangle();
            rectangle.set(json.getDouble("x"), json.getDouble("y"), json.getDouble("width"), json.getDouble("height"));
        } catch (JSONException ex) {
            System.out.println(ex.getMessage());
            rectangle = null;
        }
        return rectangle;
    }

    /**
     * A rectangle missing a coordinate is kept as a null element, so indexes follow the JSON
     * array. A non-object entry or malformed text makes the whole result null.
     */
    private Rectangle[] parseAreas(String json) {
        Rectangle[] rectangles;

        try {
            JSONArray jsonItems = new JSONArray(json);
            ArrayList<Rectangle> items = new ArrayList<>();
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject rectJson = jsonItems.getJSONObject(i);
                Rectangle rectangle = parseRectangle(rectJson);
                items.add(rectangle);
            }
            rectangles = items.toArray(new Rectangle[items.size()]);
        } catch (JSONException ex) {
            System.out.println(ex.getMessage());
            rectangles = null;
        }
        return rectangles;
    }

/*

* The nested json arrays require some for loops to convert this
* to our arraylists

*/

    private Point[][] parsePaths(String json) {
        // Unlike parseAreas, points that fail are dropped, and a path left empty is dropped too:
        // [[{"x":1}],[{"x":1,"y":2}]] gives one path of one point, so path indexes can shift.
        Point[][] points;
        try {
            ArrayList<Point[]> paths = new ArrayList<>();
            JSONArray pathsJson = new JSONArray(json);
            for (int i = 0;i < pathsJson.length();i++) {
                JSONArray jsonItems = pathsJson.getJSONArray(i);
                ArrayList<Point> path = new ArrayList<>();
                for (int n = 0;n < jsonItems.length();n++) {
                    Point point = parsePoint(jsonItems.getJSONObject(n));
                    if (point != null) {
                        path.add(point);
                    }
                }
                if (path.size() > 0) {
                    paths.add(path.toArray(new Point[path.size()]));
                }
            }
            // The second dimension stays unset here because toArray fills the rows with the
            // existing point arrays.
            points = paths.toArray(new Point[paths.size()][]);
        } catch (JSONException ex) {
            System.out.println(ex.getMessage());
            points = null;
        }
        return points;
    }

    /**
     * A missing or non-numeric coordinate gives null, which parsePaths filters out.
     */
    private Point parsePoint(JSONObject json) {
        Point point;
        try {
            point = new Point();
            point.set(json.getDouble("x"), json.getDouble("y"));
        } catch (JSONException ex) {
            System.out.println(ex.getMessage());
            point = null;
        }
        return point;
    }
}
