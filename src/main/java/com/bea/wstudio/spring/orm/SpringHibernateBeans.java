/*
 * Manages the Hibernate session factory bean in a Spring beans document and ties other ORM beans
 * to it. The session factory and transaction manager class names are picked from the Hibernate
 * version reported by the web app's Hibernate plugin. The factory's hibernateProperties map is
 * read through getHibProperties and edited through setHibPropertyValue. Transaction manager and
 * DAO beans built by the superclass get a sessionFactory reference, with the factory bean created
 * first if the document lacks one.
 */
package com.bea.wstudio.spring.orm;

import com.bea.wstudio.spring.beans.SpringBeanElem;
import com.bea.wstudio.spring.beans.SpringBeanPropertyElem;
import com.bea.wstudio.spring.beans.SpringBeansDoc;
import com.m7.wide.hibernate.HibernatePlugin;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpringHibernateBeans extends SpringORMBeans {
	/**
	 * The _3 names are used when the plugin reports a Hibernate version of 2 or higher; the _2
	 * names otherwise.
	 */
	private static final String SESSION_FACTORY_CLASS_3 =
		"org.springframework.orm.hibernate3.LocalSessionFactoryBean";
	private static final String SESSION_FACTORY_CLASS_2 =
		"org.springframework.orm.hibernate.LocalSessionFactoryBean";

// *******************************************************************************	
	
	private static final String TRANSACTION_MANAGER_CLASS_3 =
		"org.springframework.orm.hibernate3.HibernateTransactionManager";
	private static final String TRANSACTION_MANAGER_CLASS_2 =
		"org.springframework.orm.hibernate.HibernateTransactionManager";

// *******************************************************************************
	
	public SpringHibernateBeans(SpringBeansDoc document) {
		super(document);
	}

// *******************************************************************************
	
	/**
	 * Return the bean element wrapping the Hibernate SessionFactory,
	 * optionally creating it if it doesn't exist
	 */
	public SpringBeanElem getSessionFactory(boolean create) {
		String sfClassName = getSessionFactoryClassName();
		// When several beans have the factory class, the first one is used.
		List beans = getDocument().getBeansByClass(sfClassName, SpringBeansDoc.SAME_CLASS);
		if (!beans.isEmpty()) {
			return (SpringBeanElem)beans.get(0);
		}
		
		// No factory bean
		if (!create) {
			return null;
		}
		
		// A new bean gets an ID built from sessionFactory and made unique in the document, then is
		// appended at the end of the beans parent; the element returned by the insert is what the
		// caller gets.
		SpringBeanElem bean =
			(SpringBeanElem)getDocument().createTagElement(
				null,
				"bean"
			);
		
		// Add some defaults.
		bean.setId(
			getDocument().getUniqueBeanId(
				ORMProperties.getDefaultHibSessionFactoryId()
			)
		);
		bean.setBeanClassName(sfClassName);
		
		// Insert it into the file
		return (SpringBeanElem)XmlDocumentUtil.insertTag(
			bean,
			getDocument().getBeansParent(),
			null // Insert at end
		);
	}
	
	/**
	 * Returns null when there is no session factory, no hibernateProperties block or no such key;
	 * never creates the factory.
	 */
	public String getHibPropertyValue(String propertyName) {
		return (String)getHibProperties().get(propertyName);
	}
	
	public void setHibPropertyValue(String propertyName, String value) {
		// The session factory bean is created even when the value is null and there is nothing to
		// remove.
		SpringBeanElem sfBean = getSessionFactory(true);
		
		SpringBeanPropertyElem propsTag = 
			(SpringBeanPropertyElem)sfBean.getBeanProperty("hibernateProperties");
		if (propsTag != null) {
			Map map = propsTag.getMapValue();
			if (value != null) {
				map.put(propertyName, value);
			}
			else {
				map.remove(propertyName);
			}
			// Writing the edited map back is what stores the change in the tag.
			propsTag.setMapValue(map);
		}
		
		// No props block. Need to create it
		else if (value != null) {
			propsTag = 
				(SpringBeanPropertyElem)getDocument().createTagElement(
					null,
					"property"
				);
			propsTag.setBeanPropertyName("hibernateProperties");
			Map map = new HashMap(1);
			map.put(propertyName, value);
			propsTag.setMapValue(map);
			XmlDocumentUtil.insertTag(propsTag, sfBean, null);
		}
	}
	
	public Map getHibProperties() {
		SpringBeanElem sfBean = getSessionFactory(false);
		if (sfBean != null) {
			SpringBeanPropertyElem propsTag = 
				(SpringBeanPropertyElem)sfBean.getBeanProperty("hibernateProperties");
			if (propsTag != null) {
				return propsTag.getMapValue();
			}
		}
		
		// No session factory / hibernate props
		return Collections.EMPTY_MAP;
	}
	
// *******************************************************************************
// Class name lookups and overridden methods
	
	private String getSessionFactoryClassName() {
		HibernatePlugin hibPlugin = 
			(HibernatePlugin)getDocument().getWebApp().getPlugin("com.m7.webapp.plugin.hibernate");
		return hibPlugin.getHibernateVersion() >= 2
			? SESSION_FACTORY_CLASS_3 : SESSION_FACTORY_CLASS_2;
	}
    
	protected String getTransactionManagerClassName() {
		HibernatePlugin hibPlugin = 
			(HibernatePlugin)getDocument().getWebApp().getPlugin("com.m7.webapp.plugin.hibernate");
		return hibPlugin.getHibernateVersion() >= 2
			? TRANSACTION_MANAGER_CLASS_3 : TRANSACTION_MANAGER_CLASS_2;
	}
	
	/**
	 * The superclass builds the manager bean; here it gets a sessionFactory reference to the
	 * factory bean's ID, creating the factory if it is missing.
	 */
	public SpringBeanElem createTransactionManager(String beanId) {
		SpringBeanElem trMgr = super.createTransactionManager(beanId);
		SpringBeanElem sfBean = getSessionFactory(true);
		trMgr.addRefProperty("sessionFactory", sfBean.getId());
		return trMgr;
	}
	
    /**
     * Same wiring as createTransactionManager, applied to a DAO bean of the given class.
     */
    public SpringBeanElem createDaoBean(String className) {
    	SpringBeanElem dao = super.createDaoBean(className);
		SpringBeanElem sfBean = getSessionFactory(true);
		dao.addRefProperty("sessionFactory", sfBean.getId());
		return dao;
    }
}
