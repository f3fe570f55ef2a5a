// Stand-in for the IDE: Swing helpers, written from the plug-in's calls.
package com.m7.util;

import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SwingUtil
{
  /** A button with small margins. */
  public static JButton createCompactButton(String label)
  {
    JButton button = new JButton(label);
    button.setMargin(new Insets(1, 4, 1, 4));
    return button;
  }

  /** Calls l.textChanged(field's text) on every change of the field's text. */
  public static void addTextFieldListener(final JTextField field, final TextFieldListener l)
  {
    field.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        l.textChanged(field.getText());
      }

      public void removeUpdate(DocumentEvent e)
      {
        l.textChanged(field.getText());
      }

      public void changedUpdate(DocumentEvent e)
      {
        l.textChanged(field.getText());
      }
    });
  }

  /** A non-editable, transparent HTML pane (links fire hyperlink events). */
  public static JTextPane createHtmlPane(String html)
  {
    JTextPane pane = new JTextPane();
    pane.setContentType("text/html");
    pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE); // the label font
    pane.setFont(UIManager.getFont("Label.font"));
    pane.setText(html);
    pane.setEditable(false);
    pane.setOpaque(false);
    return pane;
  }
}
