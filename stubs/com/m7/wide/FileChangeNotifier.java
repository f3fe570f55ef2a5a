// Stand-in for the IDE: tells listeners of tracked files that were created, changed or deleted
// since last seen; checked when a path is refreshed.
package com.m7.wide;

import com.m7.util.UrlUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileChangeNotifier {
    public static final int CREATED = 1;
    public static final int CHANGED = 2;
    public static final int DELETED = 3;

    public interface ChangeListener {
        void fileChanged(URL url, int changeKind);
    }

    private static final Map<String, Tracked> TRACKED = new LinkedHashMap<>();

    public static synchronized void track(URL url, ChangeListener listener) {
        TRACKED.computeIfAbsent(url.toString(), k -> new Tracked(url)).listeners.add(listener);
    }

    /** Checks every tracked file at or below path and tells the listeners of each that changed. */
    static void check(File path) {
        String prefix = path.getAbsoluteFile().toPath().normalize().toString();
        List<Runnable> events = new ArrayList<>();
        synchronized (FileChangeNotifier.class) {
            for (Tracked tracked : TRACKED.values()) {
                if (!tracked.file.toPath().startsWith(prefix))
                    continue;
                long stamp = stamp(tracked.file);
                if (stamp == tracked.stamp)
                    continue;
                int kind = tracked.stamp == -1 ? CREATED : stamp == -1 ? DELETED : CHANGED;
                tracked.stamp = stamp;
                for (ChangeListener l : new ArrayList<>(tracked.listeners))
                    events.add(() -> l.fileChanged(tracked.url, kind));
            }
        }
        events.forEach(Runnable::run);
    }

    private static long stamp(File file) {
        return file.exists() ? file.lastModified() * 31 + file.length() : -1;
    }

    private static class Tracked {
        final URL url;
        final File file;
        final Set<ChangeListener> listeners = new LinkedHashSet<>();
        long stamp;

        Tracked(URL url) {
            this.url = url;
            this.file = UrlUtil.getUrlFile(url).getAbsoluteFile();
            this.stamp = stamp(file);
        }
    }
}
