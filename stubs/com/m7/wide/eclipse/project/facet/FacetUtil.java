// Stand-in for the IDE: facet installation helpers.
package com.m7.wide.eclipse.project.facet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FacetUtil {
    /** True only while the new web project wizard runs. */
    public static boolean NewWebProjectWizard_New = false;

    /**
     * Copies the files into destDir. An existing target is kept unless overwrite, and is added,
     * target to source, to the returned map: the map passed in, or a new one.
     */
    public static Map copyFiles(List files, File destDir, Map skipped, boolean overwrite) throws IOException {
        Map result = skipped != null ? skipped : new LinkedHashMap();
        destDir.mkdirs();
        for (Iterator iter = files.iterator(); iter.hasNext();) {
            File file = (File) iter.next();
            File target = new File(destDir, file.getName());
            if (target.exists() && !overwrite)
                result.put(target, file);
            else
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return result;
    }
}
