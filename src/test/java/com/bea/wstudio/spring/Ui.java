package com.bea.wstudio.spring;

import com.m7.swing.wizard.WizardDialog;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/** Drives the stand-in's dialogs as a person would, and compiles what the plug-in writes. */
public class Ui {
    /** The components of that type in the container, in the order they were added. */
    public static <T> List<T> find(Container container, Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c))
                result.add(type.cast(c));
            if (c instanceof Container)
                result.addAll(find((Container) c, type));
        }
        return result;
    }

    public static void click(Container container, String text) {
        for (AbstractButton b : find(container, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                b.doClick();
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    public static String pageName(WizardDialog dialog) {
        return dialog.getCurrentPage().getClass().getSimpleName();
    }

    /** javac's exit code for the sources against the class path. */
    public static int compile(List<String> sources, String classPath, String outDir) {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        List<String> args = new ArrayList<String>(List.of("-nowarn", "-proc:none", "-cp", classPath, "-d", outDir));
        args.addAll(sources);
        return javac.run(null, null, null, args.toArray(new String[0]));
    }
}
