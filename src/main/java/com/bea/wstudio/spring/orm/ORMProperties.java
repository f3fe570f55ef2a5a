/*
 * Stores Spring ORM service associations and the beans file URI as flat project properties and
 * rebuilds them as Association objects. Each association is spread over keys of the form
 * spring.orm.service.<service>.<part>, where part is entities, classes or exception.
 * getAssociations groups these keys by service name through ServiceProperty, and set writes them
 * back the same way through ServiceProperty.addProjectProperties before saving the project file.
 * Associations missing any required part are dropped on read.
 */
package com.bea.wstudio.spring.orm;

import com.m7.util.StringUtil;
import com.m7.wide.project.ProjectProperties;
import com.m7.wide.webapp.WebApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 *  Reads and writes the Spring ORM service associations and the beans file URI
 *  stored in the project properties.
 */
public class ORMProperties {

	/**
	 * Web app whose project holds the properties; every read and write goes through its project.
	 */
	private WebApp mWebApp;
	
	/**
	 * Every association key starts with this prefix, followed by the service name, a dot and the
	 * part name.
	 */
	private static final String SERVICE_PROP_PREFIX = "spring.orm.service.";
	private static final String BEANS_FILE = "spring.orm.beansFile";
	
	public ORMProperties(WebApp webApp) {
		mWebApp = webApp;
	}
	
	public WebApp getWebApp() {
		return mWebApp;
	}
	
	public List/*<Association>*/ getAssociations() {
		// A TreeMap keyed by service name collects the parts of each service, so the result comes
		// out sorted by service name whatever order the properties arrive in.
		Map associationMap = new TreeMap();
		Map allProperties = mWebApp.getProject().getProjectProperties().getAllProperties();
		Iterator it = allProperties.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			String key = (String)entry.getKey();
			if (key.startsWith(SERVICE_PROP_PREFIX)) {
				String value = (String)entry.getValue();
				// Splits the key into service name and part name, e.g.
				// spring.orm.service.customerService.classes gives customerService and classes.
				ServiceProperty sp = new ServiceProperty(key, value);
				Association association = 
					(Association)associationMap.get(sp.mServiceName);
				if (association == null) {
					association = new Association(sp.mServiceName);
					associationMap.put(sp.mServiceName, association);
				}
				// Each property fills in only its own part, so one association is built up over
				// several loop passes.
				sp.updateAssociation(association);
			}
		}
		
		// Convert the map to a list and drop invalid associations
		List result = new ArrayList(associationMap.size());
		it = associationMap.values().iterator();
		while (it.hasNext()) {
			Association association = (Association)it.next();
			// An association missing entities or any of the four class names is left out, so
			// callers never receive a half-filled one.
			if (association.isValid()) {
				result.add(association);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the first valid association, in service-name order, whose entity set contains the
	 * class name, or null if none does; all properties are reread on each call.
	 */
	public Association getEntityAssociation(String className) {
		List associations = getAssociations();
		int n = associations.size();
		for (int i = 0; i < n; i++) {
			Association a = (Association)associations.get(i);
			if (a.getEntityClassNames().contains(className)) {
				return a;
			}
		}
		return null;
	}
	
	public String getBeansFileUri() {
		return mWebApp.getProject().getProperty(BEANS_FILE);
	}
	
	public void set(List/*<Association>*/ associations, String beansFileUri) throws IOException {
		ProjectProperties pp = 
			mWebApp.getProject().getProjectProperties();

		// All old service keys are cleared first so that services absent from the new list do not
		// remain in the project.
		Iterator it = pp.getAllProperties().keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			if (key.startsWith(SERVICE_PROP_PREFIX)) {
				pp.remove(key);
			}
		}
		
		it = associations.iterator();
		while (it.hasNext()) {
			Association a = (Association)it.next();
			ServiceProperty.addProjectProperties(a, pp);
		}
		
		// This only sets the property; the project file on disk changes with the save call after
		// it.
		pp.set(BEANS_FILE, beansFileUri);
		
		mWebApp.getProject().saveProjectFile();
	}
	
	/**
	 * In-memory form of one service's association: the service name, its entity classes, the four
	 * service and DAO class names and an optional exception class.
	 */
	public static class Association implements Cloneable {

		/*
		 * Basic properties (entity, service)
		 */

		private String mServiceName;
		private Set mEntityClassNames;

		/*
		 * Class information
		 */
		private String mServiceInterface;
		private String mServiceClass;
		private String mDaoInterface;
		private String mDaoClass;

		/*
		 * Exception class name
		 */
		private String mExceptionClass;

		public Association() {
		}

		public Association(String service) {
			this();
			mServiceName = service;
		}

		public String getServiceName() {
			return mServiceName;
		}

		public void setServiceName(String serviceName) {
			mServiceName = serviceName;
		}

		/**
		 * Returns the stored set itself, or the immutable empty set when none was set, so adding
		 * to the result of an unset association fails.
		 */
		public Set/*<String>*/ getEntityClassNames() {
			if (mEntityClassNames == null) {
				return Collections.EMPTY_SET;
			}
			else {
				return mEntityClassNames;
			}
		}

		/**
		 * Copies into a TreeSet, so later changes to the caller's set do not show here and the
		 * names are kept sorted.
		 */
		public void setEntityClassNames(Set entityNames) {
			mEntityClassNames = new TreeSet(entityNames);
		}

		public String getServiceInterfaceName() {
			return (mServiceInterface);
		}

		public void setServiceInterfaceName(String interfaceName) {
			mServiceInterface = interfaceName;
		}

		public String getServiceClassName() {
			return (mServiceClass);
		}

		public void setServiceClassName(String className) {
			mServiceClass = className;
		}

		public String getDaoInterfaceName() {
			return (mDaoInterface);
		}

		public void setDaoInterfaceName(String interfaceName) {
			mDaoInterface = interfaceName;
		}

		public String getDaoClassName() {
			return (mDaoClass);
		}

		public void setDaoClassName(String className) {
			mDaoClass = className;
		}

		public String getDaoPropertyName() {
			return "dao";
		}
		
		/**
		 * Falls back to java.lang.Exception when no exception class was set, so this never returns
		 * null.
		 */
		public String getExceptionClassName() {
			if (mExceptionClass == null) {
				return "java.lang.Exception";
			}
			else {
				return mExceptionClass;
			}
		}

		public void setExceptionClassName(String exClassName) {
			mExceptionClass = exClassName;
		}
		
		/**
		 * Strips any Service suffix and appends Service, e.g. customerService and customer both
		 * give customerService.
		 */
		public String getDefaultServiceProxyBeanId() {
			return getServiceNameNoSuffix(getServiceName()) + "Service";
		}
		
		/**
		 * Used by getAssociations to drop incomplete associations; the exception class is not
		 * required.
		 */
		private boolean isValid() {
			return mServiceName != null
				&& mEntityClassNames != null && !mEntityClassNames.isEmpty()
				&& mServiceInterface != null
				&& mServiceClass != null
				&& mDaoInterface != null
				&& mDaoClass != null;
		}
		
		public static String getServiceNameNoSuffix(String serviceBeanId) {
			/*
			 * If ID ends with "Service" (case-insensitive), chop it off
			 */
			final String SERVICE = "service";
			// The length test keeps an ID that is just Service, in any case, unchanged instead of
			// returning an empty string; e.g. OrderSERVICE gives Order.
			if (serviceBeanId.length() > SERVICE.length()
				&& serviceBeanId.toLowerCase().endsWith(SERVICE)) {
				
				return serviceBeanId.substring(
					0, 
					serviceBeanId.length() - SERVICE.length()
				);
			}

			// No suffix.
			else {
				return serviceBeanId;
			}
		}
		
		public Object clone() {
			try {
				// Object.clone makes a shallow copy, so the clone shares the same entity set
				// object with the original.
				return super.clone();
			}
			catch (CloneNotSupportedException ex) {
				// Should never happen
				return null;
			}
		}

	}

	/**
	 * Parses one spring.orm.service property into a service name, a part name and its raw value,
	 * and writes an association back out as such properties.
	 */
	private static class ServiceProperty {

		private String mServiceName;
		private String mKey;
		private String mValue;

		public ServiceProperty(String key, String value) {

			assert (key.startsWith(SERVICE_PROP_PREFIX));

			List l = 
				StringUtil.strToList(
					key.substring(SERVICE_PROP_PREFIX.length()),
					'.'
			);

			// Key must be name.propname
			assert (l.size() == 2);

			mServiceName = (String)l.get(0);
			mKey = (String)l.get(1);
			mValue = value;
		}

		public void updateAssociation(Association assoc) {
			assert (mKey != null);

			if (mKey.equals("entities")) {
				// A missing entity list becomes an empty set, which later makes the association
				// invalid.
				List l = StringUtil.strToList(mValue, ',', true);
				if (l == null) {
					l = Collections.EMPTY_LIST;
				}
				assoc.setEntityClassNames(new HashSet(l));
			}
			else if (mKey.equals("classes")) {
				List l = StringUtil.strToList(mValue, ',', true);
				// The classes value holds four comma-separated names in the order service
				// interface, service class, DAO interface, DAO class, the same order
				// addProjectProperties writes them.
				assert (l != null && l.size() == 4);
				assoc.setServiceInterfaceName((String)l.get(0));
				assoc.setServiceClassName((String)l.get(1));
				assoc.setDaoInterfaceName((String)l.get(2));
				assoc.setDaoClassName((String)l.get(3));
			}
			else if (mKey.equals("exception")) {
				assoc.setExceptionClassName(mValue);
			}
			else {
				// Any other part name fails only when assertions are enabled; otherwise it is
				// ignored.
				assert (false);
			}
		}

		public static void addProjectProperties(Association assoc, ProjectProperties pp) {
			// Builds keys such as spring.orm.service.customerService.entities, matching what the
			// constructor splits apart.
			String prefix = SERVICE_PROP_PREFIX + assoc.getServiceName() + '.';

			pp.set(
				prefix + "entities",
				StringUtil.listToStr(assoc.getEntityClassNames(), ", ")
			);

			pp.set(
				prefix + "classes",
				assoc.getServiceInterfaceName() + ", " + assoc.getServiceClassName() + ", "
					+ assoc.getDaoInterfaceName() + ", " + assoc.getDaoClassName()
			);

			// Since getExceptionClassName never returns null, an exception key is written for
			// every association, holding java.lang.Exception when none was set.
			if (assoc.getExceptionClassName() != null) {
				pp.set(
					prefix + "exception",
					assoc.getExceptionClassName()
				);
			}
		}
	}
	
// *******************************************************************************
// Default bean ids *******************************************************************************

	public static String getDefaultTransactionProxyId() {
		return "baseTransactionProxy";
	}
	
	public static String getDefaultTransactionManagerId() {
		return "transactionManager";
	}
	
	public static String getDefaultJpaEntityManagerFactoryId() {
		return "entityManagerFactory";
	}
	
	/**
	 * Used by SpringHibernateBeans as the base for a unique session factory bean ID.
	 */
	public static String getDefaultHibSessionFactoryId() {
		return "sessionFactory";
	}
}
