// Stand-in for the IDE: the project properties, a Java properties file in the project folder.
package com.m7.wide.project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ProjectProperties {
    private final File mFile;
    private final Properties mProperties = new Properties();

    ProjectProperties(File file) {
        mFile = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                mProperties.load(in);
            } catch (IOException e) {
                System.err.println("WARNING " + file + ": " + e);
            }
        }
    }

    /** A copy of all properties. */
    public Map getAllProperties() {
        return new TreeMap<>(mProperties);
    }

    public String get(String name) {
        return mProperties.getProperty(name);
    }

    /** A null value removes the property. */
    public void set(String name, String value) {
        if (value == null)
            mProperties.remove(name);
        else
            mProperties.setProperty(name, value);
    }

    public void remove(String name) {
        mProperties.remove(name);
    }

    void save() throws IOException {
        try (OutputStream out = new FileOutputStream(mFile)) {
            mProperties.store(out, null);
        }
    }
}
