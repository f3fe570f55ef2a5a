// Stand-in for the IDE: a list renderer for URLs, written from the plug-in's calls.
package com.m7.wide.jstudio.util;

import com.m7.util.UrlUtil;
import com.m7.wide.webapp.WebApp;

import java.awt.Component;
import java.net.URL;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Shows a URL relative to the web app's project folder (when relative), else the whole URL. */
public class UrlListRenderer extends DefaultListCellRenderer
{
  private final WebApp mWebApp;
  private final boolean mRelative;

  public UrlListRenderer(WebApp webApp, boolean relative)
  {
    mWebApp = webApp;
    mRelative = relative;
  }

  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus)
  {
    Object shown = value;
    if (value instanceof URL)
    {
      URL url = (URL) value;
      shown = mRelative ? UrlUtil.makeRelative(mWebApp.getProject().getProjectFolderUrl(), url)
          : url.toString();
    }
    return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
  }
}
