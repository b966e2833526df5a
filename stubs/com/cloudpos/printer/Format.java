/*
 * Stand-in for the terminal platform SDK's print format: named parameters.
 */
package com.cloudpos.printer;

import java.util.HashMap;
import java.util.Map;

public class Format {
    private final Map<String, String> parameters = new HashMap<>();

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }
}
