/*
 * Signs in against the local ApiServer and checks which annotations come back from the server. One
 * complete annotation is added through the Document. Two raw entries go straight through Client's
 * addannotation command. An entry missing most of its fields is dropped. One with an unparsable
 * rect is kept with no rectangle. Deleting an annotation removes exactly one entry.
 */
package nl.telvevel.ibabsandroid.apidataadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.telvevel.ibabsandroid.Support;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.Point;
import nl.telvevel.ibabsandroid.domain.annotation.Rectangle;
import nl.telvevel.ibabsandroid.domain.document.Document;

/** Annotations travel as JSON with the rectangle, areas and paths nested as JSON text. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationRepositoryTest {

    /**
     * Goes around the model so that hand-written and partly broken JSON reaches the server
     * unchanged. The document's filename decides which list the entry joins.
     */
    private static void add(Document d, String annotation) {
        Map<String, Object> params = new HashMap<>();
        params.put("filename", d.getFilename());
        params.put("annotation", annotation);
        Client.getInstance().executeCommand("addannotation", params);
    }

    @Test
    public void annotationsComeBackAndMalformedEntriesAreSkipped() throws Exception {
        // Signing in comes first, so that the session can load agenda a2 from the server.
        Support.signIn("bram@westdorp.test", "bram1234");
        Document d = App.getSession().getAgenda("a2").getDocuments().get(0);
        Annotation a = new Annotation();
        a.setPageNumber(1);
        a.setRectangle(new Rectangle(0.1, 0.2, 0.3, 0.4));
        a.setAreas(new Rectangle[]{new Rectangle(0.1, 0.2, 0.3, 0.1)});
        a.setPaths(new Point[][]{{new Point(0.1, 0.2), new Point(0.3, 0.4)}});
        a.setPenWidth(1.5);
        a.setColor(new Color("00ff80"));
        a.setContents("stroke");
        // The hash is set before adding so it can be compared with the one that is read back.
        a.setHash(a.createHash());
        d.addAnnotation(a);
        add(d, "{\"annotatieHash\":\"incomplete\"}");
        // This entry is complete except for rect, which is not JSON. Areas and paths are sent as
        // JSON text, nested inside the annotation.
        add(d, "{\"filename\":\"\",\"annotatieHash\":\"badrect\",\"page\":0,\"contents\":\"\",\"markupText\":\"\","
                + "\"title\":\"\",\"penWidth\":0,\"fontName\":\"\",\"fontSize\":0,\"textType\":-1,"
                + "\"textJustification\":0,\"color\":\"ff0000\",\"rect\":\"not json\",\"areas\":\"[]\",\"paths\":\"[]\"}");

        List<Annotation> back = d.getUserAnnotations();
        // Two of the three entries come back, the complete one and badrect. The entry that has
        // only a hash is gone.
        assertEquals(2, back.size());
        Annotation b = back.get(0);
        assertEquals(a.getHash(), b.getHash());
        assertEquals(Integer.valueOf(1), b.getPageNumber());
        assertEquals(0.4, b.getRectangle().getHeight(), 0);
        assertEquals(0.1, b.getAreas()[0].getHeight(), 0);
        assertEquals(0.4, b.getPaths()[0][1].getY(), 0);
        assertEquals(1.5, b.getPenWidth(), 0);
        assertEquals("00ff80", b.getColor().getHexString());
        assertEquals("stroke", b.getContents());
        assertEquals("badrect", back.get(1).getHash());
        // A bad rect leaves the rectangle null, but the entry itself is still returned.
        assertNull(back.get(1).getRectangle());

        d.deleteAnnotation(b);
        assertEquals(1, d.getUserAnnotations().size());
    }
}
