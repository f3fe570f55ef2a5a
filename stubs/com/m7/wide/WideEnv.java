// Stand-in for the IDE: its environment (refresh, scratch folder, file creation, busy cursor,
// project modifications, type chooser), written from the plug-in's calls.
package com.m7.wide;

import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.webapp.WebApp;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JOptionPane;

public class WideEnv {
    private static final WideEnv ENV = new WideEnv();

    public static WideEnv getEnv() {
        return ENV;
    }

    /** Tells the listeners of tracked files at or below path what changed there. */
    public void refreshPath(File path) {
        FileChangeNotifier.check(path);
    }

    public File getScratchFolder() {
        File dir = new File(System.getProperty("wide.scratch",
            new File(System.getProperty("java.io.tmpdir"), "wide-scratch").getPath()));
        dir.mkdirs();
        return dir;
    }

    public void createFile(File file, InputStream contents) throws IOException {
        file.getParentFile().mkdirs();
        Files.copy(contents, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        refreshPath(file);
    }

    public void runBusy(Runnable runnable) {
        runnable.run();
    }

    public HostProjectMgr getHostProjectMgr() {
        return new HostProjectMgr();
    }

    public DialogManager getDialogManager() {
        return new DialogManager();
    }

    public static class HostProjectMgr {
        public void modifyProject(Runnable runnable) {
            runnable.run();
        }
    }

    public static class DialogManager {
        /** Asks for a class name; null when cancelled. */
        public String chooseType(WebApp webApp, String initialType, String baseType, int flags) {
            if (WizardDialog.driver != null)
                return (String) WizardDialog.driver.answer("chooseType");
            if (GraphicsEnvironment.isHeadless())
                return null;
            return (String) JOptionPane.showInputDialog(null, "Class name:", "Choose a type",
                JOptionPane.QUESTION_MESSAGE, null, null, initialType);
        }
    }
}
