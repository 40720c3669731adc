/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package cbin.expensechart;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "cbin.expensechart.permission.C2D_MESSAGE";
    }
}
