// Stand-in for the IDE: the base of the New wizards, written from the plug-in's calls.
package com.m7.wide.jstudio.newwizards;

import com.m7.swing.wizard.Wizard;
import com.m7.wide.webapp.WebApp;
import com.m7.wide.webapp.WebAppPlugin;

/** A wizard creating artifacts in a web app, on behalf of one web app plug-in type. */
public abstract class NewArtifactWizard extends Wizard
{
  private WebApp mWebApp;

  public NewArtifactWizard(WebApp webApp)
  {
    mWebApp = webApp;
  }

  public WebApp getWebApp()
  {
    return mWebApp;
  }

  /** Host side: set when the wizard is started from the New menu. */
  public void setWebApp(WebApp webApp)
  {
    mWebApp = webApp;
  }

  /** The web app plug-in type the wizard works for. */
  public abstract String getPluginType();

  public WebAppPlugin getPlugin()
  {
    return getWebApp().getPlugin(getPluginType());
  }
}
