package com.bea.wstudio.spring.beans;

import com.bea.wstudio.spring.orm.SpringHibernateBeans;
import com.bea.wstudio.spring.orm.SpringJPABeans;
import com.m7.wide.eclipse.Util;
import com.m7.wide.eclipse.util.EclipseTypeUtil;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.orm.config.ORMConfigDoc;
import com.m7.wide.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;

/**
 * Document model for a Spring beans XML file. The bean list is cached only while the document is
 * read-only.
 */
public class SpringBeansDoc extends ORMConfigDoc
{

    //add flags here
    public static final int SAME_CLASS = 1; //return only same class names
    public static final int SUBCLASSES_ONLY = 4; //return only subclasses
    public static final int ABSTRACT_ONLY = 16; //return only abstract bean defs

    private List<SpringBeanElem> mBeans;
    private SpringJPABeans mJPABeans;
    private SpringHibernateBeans mHibernateBeans;
    
    
    public SpringBeansDoc(DocumentMetaData metaData, WebApp webApp) 
    {
        super(metaData, webApp);
    }
    
    public List<SpringBeanElem> getBeans()
    {
        if (mBeans != null)
        {
            return mBeans;
        }
        
        List<SpringBeanElem> beans = ElementIteratorUtil.getTags("bean", getBeansParent(), SpringBeanElem.class);
        // An editable document can change after this call, so a cached list could go stale. It is
        // only kept when read-only.
        if (isReadOnly())
            mBeans = beans;

        return beans;
    }
    
    public TagElem getBeansParent()
    {
        return getContentRootTag();
    }
    
    public static final String DOC_TYPE = "text/xml/spring-beans";

    
    public SpringBeanElem getBeanById(String id)
    {
        // id must not be null. Beans without an id never match. When ids repeat, the first bean in
        // document order is returned.
        List<SpringBeanElem> beans = getBeans();
        Iterator<SpringBeanElem> iter = beans.iterator();
        while (iter.hasNext())
        {
            SpringBeanElem bean = iter.next();
            if (id.equals(bean.getId()))
                return bean;
        }
        return null;
    }
    
    /**
     * Gets beans based on class name
     * 
     * @param className The class/interface to match against (probably some base class of the actual class being requested)
     * @param flags SAME_CLASS to ensure the class name exactly matches; 
     * SUBCLASSES_ONLY to match classes that are valid for the given class/interface; 
     * ABSTRACT_ONLY to ensure that only abstract bean defs are returned. 
     * 
     * Without ABSTRACT_ONLY, matching abstract bean defs are replaced by the beans naming them as parent.
     */
    public List<SpringBeanElem> getBeansByClass(String className, int flags) 
    {
        // At least one of SAME_CLASS or SUBCLASSES_ONLY must be set. If both are set, SAME_CLASS
        // wins.
        assert((flags & (SAME_CLASS| SUBCLASSES_ONLY)) != 0); 
        List<SpringBeanElem> result = new ArrayList<SpringBeanElem>();
        List<SpringBeanElem> beans = getBeans();
        IJavaProject jProject = null;
        for(SpringBeanElem bean: beans)
        {
            // With ABSTRACT_ONLY, every non-abstract bean is skipped before any class check.
            if ((flags & ABSTRACT_ONLY) != 0 && !bean.isAbstract())
            {
                continue;
            }

            String beanClassName = bean.getBeanClassName();
            // Beans with no class (for example, children that inherit it from a parent) are never
            // matched directly.
            if (beanClassName == null || beanClassName.length() == 0)
                continue;

            boolean addIt;
            if ((flags & SAME_CLASS) != 0)
            {
                addIt = className.equals(beanClassName);
            }
            else
            {
                // if not same class, then at least check subclass
                if (jProject == null)
                {
                    // Looked up at most once per call, and only if some bean reaches the subtype
                    // check.
                    jProject = Util.getJavaProjectFromWebApp(getWebApp());
                }

                addIt = EclipseTypeUtil.isValidType(jProject, beanClassName, className);
            }
            
            if (addIt)
                result.add(bean);
        }

        // this doesn't account for multiple levels of abstract types: 
        // only the direct children of an abstract bean are added
        if ((flags & ABSTRACT_ONLY) == 0)
        {
            // Walks backwards so that replacing entry i with its children shifts only entries
            // already visited. Inserted children are not re-examined.
            for (int i = result.size()-1; i >= 0; --i)
            {
                SpringBeanElem bean = result.get(i);
                if (bean.isAbstract())
                {
                    result.remove(i);
                    String parentId = bean.getId();
                    // Children are taken from all beans, not just the matches, and their own class
                    // is not checked.
                    result.addAll(i, getSubclasses(parentId, beans));
                }
            }
        }

        return result;
    }

    /**
     * Returns beans whose properties point to refClassName
     */
    public List<SpringBeanElem> getBeansByClassAndRef(String className, String propName, String refClassName)
    {
        // Only exact class matches are considered. A bean survives only if propName refers to a
        // bean whose class is exactly refClassName.
        List<SpringBeanElem> result = getBeansByClass(className, SAME_CLASS);
        Iterator<SpringBeanElem> iter = result.iterator();
        while (iter.hasNext())
        {
            SpringBeanElem bean = iter.next();
            SpringBeanPropertyElem prop = (SpringBeanPropertyElem)bean.getBeanProperty(propName);
            if (prop != null)
            {
                SpringBeanElem refBean = prop.getRefBean();
                // check for same classname
                if (refBean != null && refClassName.equals(refBean.getBeanClassName()))
                    continue;
            }
            iter.remove();
        }
        return result;
    }

    public SpringJPABeans getJPABeans()
    {
        if (mJPABeans == null)
            mJPABeans = new SpringJPABeans(this);
        return mJPABeans;
    }

    public SpringHibernateBeans getHibernateBeans()
    {
        if (mHibernateBeans == null)
            mHibernateBeans = new SpringHibernateBeans(this);
        return mHibernateBeans;
    }


    @Override
    protected List doValidate()
    {
        // Always reports no problems.
        return Collections.EMPTY_LIST;//There's no validator for spring Beans.
    }

    public String getUniqueBeanId(String desiredId)
    {
        // If "dataSource" and "dataSource2" are taken, this returns "dataSource3". The suffix is
        // always appended to desiredId, never to an earlier attempt.
        String result = desiredId;
        int i = 2;
        while (getBeanById(result) != null)
            result = desiredId + i++;
        return result;
    }

    private List getSubclasses(String parentId, List beans)
    {
        List result = new ArrayList();
        Iterator iter = beans.iterator();
        while (iter.hasNext())
        {
            SpringBeanElem bean = (SpringBeanElem)iter.next();
            if (parentId.equals(bean.getParentId()))
                result.add(bean);
        }
        return result;
    }
    
    /**
     * ORM properties are always read and written through the Hibernate beans, never the JPA ones.
     */
    public String getORMPropertyValue(String name)
    {
        return getHibernateBeans().getHibPropertyValue(name);
    }
    
    public void setORMPropertyValue(String name, String value)
    {
        getHibernateBeans().setHibPropertyValue(name, value);
    }

}
