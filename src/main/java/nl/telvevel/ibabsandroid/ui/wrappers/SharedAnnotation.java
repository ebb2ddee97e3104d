package nl.telvevel.ibabsandroid.ui.wrappers;

import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.employee.Employee;

/**
 * An employee whose annotations are shown, with the colour of that employee's row.
 */
public class SharedAnnotation {
    private int mColor;
    private Employee mEmployee;

    public SharedAnnotation(int color, Employee employee) {
        mColor = color;
        mEmployee = employee;
    }

    public Employee getEmployee() { return mEmployee; }

    public Color getColor() {
        return new Color(android.graphics.Color.red(mColor), android.graphics.Color.green(mColor),
                android.graphics.Color.blue(mColor));
    }
}
