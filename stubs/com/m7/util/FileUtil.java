// Stand-in for the IDE: file helpers, written from the plug-in's calls.
package com.m7.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileUtil {
    /** A file: URL; folders end in '/'. */
    public static URL getFileUrl(File file) {
        try {
            return file.toPath().toAbsolutePath().normalize().toFile().toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(file.toString(), e);
        }
    }

    public static String readTextFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void writeTextFile(File file, String text) throws IOException {
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The path of file relative to the folder base, with '/'. */
    public static String getRelative(File base, File file) {
        Path b = base.toPath().toAbsolutePath().normalize();
        Path f = file.toPath().toAbsolutePath().normalize();
        return b.relativize(f).toString().replace(File.separatorChar, '/');
    }
}
