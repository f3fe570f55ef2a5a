// Stand-in for the IDE: the default tag editor (actions offered on a document element), written from the plug-in's calls.
package com.m7.wide.jstudio.tags;

import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.tagedit.TagEditInfo;

import java.util.ArrayList;
import java.util.List;

/** Edits a document element; offers no actions of its own. */
public class DefaultTagEditor
{
  private final DocumentElement mElement;

  public DefaultTagEditor(DocumentElement elem, TagEditInfo editInfo)
  {
    mElement = elem;
  }

  public DocumentElement getElement()
  {
    return mElement;
  }

  /** The actions (javax.swing.Action) offered on the element: none by default. */
  public List getActions()
  {
    return new ArrayList();
  }
}
