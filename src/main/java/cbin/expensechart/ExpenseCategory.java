/*
 * Keeps a process-wide registry of expense category names, each with an icon resource id, and
 * wraps one registered name in each instance. The static list keeps insertion order for display,
 * while the map supplies icons and decides which names are valid. setCategory and the constructor
 * reject any name not in the map, and a named default category is listed last by getCategoryNames.
 */
package cbin.expensechart;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpenseCategory {

    private String category;
    /**
     * Both static collections are shared by all instances; addCategory and removeCategory keep
     * them in step.
     */
    private static List<String>             categoryList     = new ArrayList<String>();
    private static HashMap<String, Integer> categoryIconMap  = new HashMap<String, Integer>();
    private static String                   defaultCategory  = "";

    /**
     * Seven fixed colors, each parsed from a #RRGGBB string into a packed ARGB int.
     */
    public static final int[] categoryColors = {
            // Category icon colors
            Color.parseColor("#65BF96"),
            Color.parseColor("#28C9ED"),
            Color.parseColor("#EDDB6A"),
            Color.parseColor("#DB8383"),
            Color.parseColor("#AD90CE"),
            Color.parseColor("#E886B2"),
            Color.parseColor("#D6BC8D")
    };

    public static void addCategory(String category, int icon) {
        // Re-adding an existing name keeps its place in the list and only replaces its icon.
        if (!categoryList.contains(category)) {
            categoryList.add(category);
        }
        categoryIconMap.put(category, icon);
    }

    public static void removeCategory(String category) {
        if (categoryList.contains(category)) { categoryList.remove(category); }
        categoryIconMap.remove(category);
    }

    public static void setDefaultCategory(String category) { defaultCategory = category; }

    /**
     * The map value is unboxed to int, so a name missing from the map throws NullPointerException.
     */
    public static int getCategoryIconId(String category) { return categoryIconMap.get(category); }

    // Returns the category names with the default category moved to the end
    public static String[] getCategoryNames() {
        // Reorders categoryList itself; a default that was never added or was removed stays out.
        if (categoryList.remove(defaultCategory)) {
            categoryList.add(defaultCategory);
        }
        // The array is a copy of the reordered list, so changing it does not touch the registry.
        String[] categoryNames = new String[categoryList.size()];
        for (int i = 0; i < categoryList.size(); i++) {
            categoryNames[i] = categoryList.get(i);
        }
        return categoryNames;
    }

    public String getCategory() {
        return category;
    }
    public void setCategory(String category) throws IllegalArgumentException{
        if (!categoryIconMap.containsKey(category)) {
            throw new IllegalArgumentException("The expense category does not exist: " + category);
        }
        this.category = category;
    }

    public int getIconId() {
        // The name was checked at construction, but a later removeCategory takes it out of the
        // map, and this lookup then fails as in getCategoryIconId.
        return categoryIconMap.get(category);
    }

    public ExpenseCategory(String category) throws IllegalArgumentException {
        setCategory(category);
    }

}
