// Stand-in for the IDE: an underlined Swing label, written from the plug-in's calls.
package com.m7.swing;

import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.JLabel;

/** A label whose text is underlined. */
public class UnderlineLabel extends JLabel
{
  public UnderlineLabel(String text)
  {
    super(text);
    setFont(getFont().deriveFont(Map.of(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON)));
  }
}
