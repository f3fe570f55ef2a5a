// Stand-in for the IDE: a preference page showing a library definition (label, version, jars).
package com.m7.wide.eclipse.library;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class WsLibraryPreferencePage extends JPanel {
    protected abstract WsLibraryConfig getPropertiesConfig();

    /** Host side: builds the page's contents from the library definition. */
    public void createContents() {
        setLayout(new BorderLayout(0, 6));
        WsLibraryConfig config = getPropertiesConfig();
        if (config == null) {
            add(new JLabel("No library definition."), BorderLayout.NORTH);
            return;
        }
        add(new JLabel(config.getLibraryLabel() + " " + config.getVersion()), BorderLayout.NORTH);
        add(new JScrollPane(new JList<>(config.getJars().toArray())), BorderLayout.CENTER);
    }
}
