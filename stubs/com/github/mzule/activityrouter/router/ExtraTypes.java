// Small replacement for ActivityRouter: how a route's URL parameters become extras: which names are
// int or boolean extras (the others stay strings), and the transfer map that renames a URL parameter
// to another extra name.
package com.github.mzule.activityrouter.router;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ExtraTypes {

    public static final int STRING = -1;
    public static final int INT = 1;
    public static final int BOOL = 3;

    private final Set<String> intExtra = new HashSet<>();
    private final Set<String> booleanExtra = new HashSet<>();
    private Map<String, String> transfer;

    public void setIntExtra(String[] names) {
        intExtra.clear();
        if (names != null) {
            intExtra.addAll(Arrays.asList(names));
        }
    }

    public void setBooleanExtra(String[] names) {
        booleanExtra.clear();
        if (names != null) {
            booleanExtra.addAll(Arrays.asList(names));
        }
    }

    /** URL parameter name to extra name; null keeps every name. */
    public void setTransfer(Map<String, String> transfer) {
        this.transfer = transfer;
    }

    /** The extra name a URL parameter is put under. */
    public String transfer(String name) {
        if (transfer != null && transfer.containsKey(name)) {
            return transfer.get(name);
        }
        return name;
    }

    /** INT, BOOL or STRING for an extra name. */
    public int getType(String name) {
        if (intExtra.contains(name)) {
            return INT;
        }
        if (booleanExtra.contains(name)) {
            return BOOL;
        }
        // Names outside both sets stay strings. ActivityRouter's ExtraTypes also types long,
        // short, float, double, byte and char extras, which this stub reads as strings.
        return STRING;
    }
}
