package com.bea.wstudio.spring.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that represents all the beans in the project. Instances of this class
 * are created on demand.
 *  
 */
public class CompoundSpringBeans
{
  private List mDocuments;
  private List mBeans;

  public CompoundSpringBeans(List documents)
  {
    // Null is rejected only when assertions are enabled.
    assert documents != null;
    // The list is stored as given, not copied.
    mDocuments = documents;
  }

  /**
   * @return List of spring beans documents
   */
  public List getDocuments()
  {
    return mDocuments;
  }

  /**
   * @return List of all beans contained in all the documents accessed through
   *         this class
   */
  public List getBeans()
  {
    // Built once in document order; later changes to the documents are not reflected.
    if(mBeans == null)
    {
      mBeans = new ArrayList();
      int n = mDocuments.size();
      for(int i = 0; i < n; i++)
      {
        SpringBeansDoc document = (SpringBeansDoc)mDocuments.get(i);
        mBeans.addAll(document.getBeans());
      }
    }
    return mBeans;
  }
}
