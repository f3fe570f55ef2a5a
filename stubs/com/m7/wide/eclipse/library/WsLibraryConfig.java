// Stand-in for the IDE: a library definition, read from the library.properties descriptor of a
// .jarlib folder (version, jars).
package com.m7.wide.eclipse.library;

import com.m7.util.StringUtil;
import com.m7.wide.ConfigException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public class WsLibraryConfig {
    private final String mName;
    private final Properties mDescriptor = new Properties();
    private File mDownloadScratchLocation;
    private String mLabel;

    public WsLibraryConfig(File jarlibDir, String name) throws ConfigException {
        mName = name;
        File descriptor = new File(jarlibDir, "library.properties");
        if (!descriptor.isFile())
            throw new ConfigException("No library definition at " + descriptor);
        try (InputStream in = new FileInputStream(descriptor)) {
            mDescriptor.load(in);
        } catch (IOException e) {
            throw new ConfigException("Cannot read " + descriptor + ": " + e.getMessage());
        }
    }

    public void setDownloadScratchLocation(File location) {
        mDownloadScratchLocation = location;
    }

    public void setLibraryLabel(String label) {
        mLabel = label;
    }

    public String getLibraryLabel() {
        return mLabel != null ? mLabel : mName;
    }

    public String getVersion() {
        return mDescriptor.getProperty("version");
    }

    public List getJars() {
        return StringUtil.strToList(mDescriptor.getProperty("jars", ""), ',', true);
    }
}
