/*
 * Supplies a query element's tag-editor action list, putting a query-method wizard action first
 * when the Spring plugin is enabled, followed by the inherited actions. The action's label comes
 * from the Spring resource bundle. Choosing it builds a wizard for the edited element and opens
 * the wizard dialog only if the wizard's preflight check passes.
 */
package com.bea.wstudio.spring.orm;

import com.bea.wstudio.spring.SpringPlugin;
import com.bea.wstudio.spring.SpringResourceUtil;
import com.bea.wstudio.spring.orm.ui.QueryServiceMethodWizard;
import com.bea.wstudio.spring.resources.ResourceKeys;
import com.m7.swing.wizard.WizardDialog;
import com.m7.wide.jstudio.tags.DefaultTagEditor;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.orm.mapping.QueryElem;
import com.m7.wide.tagedit.TagEditInfo;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Adds a Wizard action to a QueryElem tag to allow
 * the addition of query methods to the Java class.
 */
public class SpringQueryTagEditor extends DefaultTagEditor {
  public SpringQueryTagEditor(DocumentElement elem, TagEditInfo editInfo) {
    super(elem, editInfo);
  }

  /**
   * The plugin's enabled state is read each time the list is built, so the wizard action appears
   * or disappears on the next call.
   */
  public List getActions() {
    List actions = new ArrayList();
    SpringPlugin plugin = (SpringPlugin)getElement().
        getDocument().getWebApp().
        getPlugin("com.m7.webapp.plugin.spring");
    if (plugin.isEnabled()) {
      String label = SpringResourceUtil.getInstance().getMessage(
          ResourceKeys.actionBaseName(),
          "queryMethod.actionTitle");
      Action action = new AbstractAction(label) {
        public void actionPerformed(ActionEvent e) {
          QueryServiceMethodWizard wizard = new QueryServiceMethodWizard(
              (QueryElem)getElement());
          // When preflight returns false no dialog is shown.
          if (wizard.preflight())
            WizardDialog.interact(wizard);
        }
      };
      actions.add(action);
    }
    actions.addAll(super.getActions());
    return actions;
  }
}
