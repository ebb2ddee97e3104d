package nl.telvevel.ibabsandroid.application;

/**
 * The IOFactory creates some input/output related objects.
 */
public class IOFactory extends DefaultIOFactory {
}
