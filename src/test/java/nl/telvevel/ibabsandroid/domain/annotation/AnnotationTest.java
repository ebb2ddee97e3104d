/*
 * Tests the hash an annotation computes from its page number and rectangle.
 */
package nl.telvevel.ibabsandroid.domain.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AnnotationTest {
    private static Annotation on(int page, double x) {
        Annotation a = new Annotation();
        a.setPageNumber(page);
        a.setRectangle(new Rectangle(x, 0.5, 0.25, 1));
        return a;
    }

    /** The hash is the page plus the rectangle to four decimals; no rectangle, no hash. */
    @Test
    public void hashComparesPageAndRectangleToFourDecimals() {
        // 0.12345 and 0.12349 both become 1234, so digits past the fourth are cut off rather than
        // rounded.
        assertEquals(on(2, 0.12345).createHash(), on(2, 0.12349).createHash());
        // The rectangle (0.12345, 0.5, 0.25, 1) on page 2 gives the text
        // 2-x1234-y5000-w2500-h10000, which is what gets hashed with MD5.
        assertEquals(on(2, 0.12345).MD5("2-x1234-y5000-w2500-h10000"), on(2, 0.12345).createHash());
        assertNotEquals(on(2, 0.1234).createHash(), on(2, 0.1235).createHash());
        assertNotEquals(on(2, 0.1234).createHash(), on(3, 0.1234).createHash());
        assertEquals("", new Annotation().createHash());
    }
}
