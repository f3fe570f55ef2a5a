/*
 * Adds a query method to a service interface and its implementing class by running a Velocity
 * template for each and merging the generated source into the existing class. generate calls
 * addMethod twice, interface first and then class, reporting each as one of two progress steps.
 * addMethod sets the target class name before the template runs. The template reads the other
 * public getters from this object, which it sees as generator, so those getters answer for
 * whichever class is being generated at that moment.
 */
package com.bea.wstudio.spring.orm;

import com.bea.wstudio.spring.SpringResourceUtil;
import com.bea.wstudio.spring.resources.ResourceKeys;
import com.m7.util.ObjectUtil;
import com.m7.util.StringUtil;
import com.m7.wide.ITaskProgress;
import com.m7.wide.eclipse.Util;
import com.m7.wide.eclipse.javasrc.AutoGenJavaSrcMerger;
import com.m7.wide.orm.mapping.QueryElem;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.io.StringWriter;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.eclipse.jdt.core.IJavaProject;

public class QueryServiceMethodGenerator {
	private QueryElem mQueryTag;
	private File mDefaultTemplatesDir;
	private File mOverridingTemplatesDir;
	private ORMProperties.Association mAssociation;
	private String mMethodName;
	private String[] mParamTypes;
	private boolean mIsReturnList;
	
	/**
	 * Fully qualified name of the class currently being generated; set by addMethod and read by
	 * getPackageName and getClassName during the template merge.
	 */
	private String mClassName;
	
	public QueryServiceMethodGenerator(
		QueryElem queryTag, 
		File defaultTemplatesDir, 
		File overridingTemplatesDir, 
		ORMProperties.Association association, 
		String methodName, 
		String[] paramTypes, 
		boolean isReturnList
	) {
		mQueryTag = queryTag;
		mDefaultTemplatesDir = defaultTemplatesDir;
		mOverridingTemplatesDir = overridingTemplatesDir;
		mAssociation = association;
		mMethodName = methodName;
		mParamTypes = paramTypes;
		mIsReturnList = isReturnList;
	}
	
	public void generate(ITaskProgress progressMonitor) throws Exception {
		progressMonitor.start("", 2);
		progressMonitor.setMessage(
			SpringResourceUtil.getInstance().getMessage(
				ResourceKeys.actionBaseName(),
				"updating", 
				mAssociation.getServiceInterfaceName()
			)
		);
		addMethod(true);
		progressMonitor.tasksCompleted(1);
		progressMonitor.setMessage(
			SpringResourceUtil.getInstance().getMessage(
				ResourceKeys.actionBaseName(),
				"updating", 
				mAssociation.getServiceClassName()
			)
		);
		addMethod(false);
		progressMonitor.tasksCompleted(1);
	}
	
	private void addMethod(boolean isInterface) throws Exception {
		String templFileName;
		if (isInterface) {
			templFileName = "IQueryMethod.java.vm";
			mClassName = mAssociation.getServiceInterfaceName();
		}
		else {
			templFileName = "QueryMethod.java.vm";
			mClassName = mAssociation.getServiceClassName();
		}
		
		// The overriding directory is checked per file, so an override may replace just one of the
		// two templates.
		File templDir = getTemplateDirectory(templFileName);
		File templFile = new File(templDir, templFileName);
		
		if (!templFile.exists()) {
			throw new Exception(
				"The Velocity template file '" + templFileName + 
				"' could not be found in the directory '" + templDir + '\''
			);
		}
		
		// Initialize Velocity
		// This will use the "file.resource.loader" resource loader, and the property
		// "file.resource.loader.path" will be the directory that contains the templates
		Properties vep = new Properties();
		// Points Velocity's file loader at the chosen directory so the template name below
		// resolves inside it; a fresh engine per call lets the two calls use different
		// directories.
		vep.setProperty("file.resource.loader.path", templDir.getAbsolutePath());
		VelocityEngine ve = new VelocityEngine();
		ve.init(vep);
		
		// Execute the generator template and perform a merge (don't write the code yet)
		VelocityContext  context = new VelocityContext();
		context.put("generator", this);
		StringWriter  w = new StringWriter();
		// Renders into memory only; the target source is not touched until the merger runs.
		ve.mergeTemplate(templFileName, context, w);
		
		String newSrcStr = w.toString();
		
		// Merge the new code with the current source
		WebApp webApp = mQueryTag.getDocument().getWebApp();
		IJavaProject project = Util.getJavaProjectFromWebApp(webApp);
		AutoGenJavaSrcMerger merger = 
			new AutoGenJavaSrcMerger(
				project, 
				mClassName, 
				newSrcStr.toCharArray()
			);
		// Asks the merger to remove existing methods sharing a generated method's name.
		merger.setRemoveSameNameMethods(true);
		merger.merge();
	}
	
	/*
	 * Helper method -- returns the overriding templates directory if it
	 * contains the given file, otherwise the default templates directory
	 */ 
	private File getTemplateDirectory(String fileName) {
		if (mOverridingTemplatesDir != null
				&& new File(mOverridingTemplatesDir, fileName).exists()) {
			return mOverridingTemplatesDir;
		}
		else {
			return mDefaultTemplatesDir;
		}
	}
	
	/**
	 * Returns an empty string instead of null for a class with no package.
	 */
	public String getPackageName() {
		String name = ObjectUtil.getPackageName(mClassName);
		if (name == null) {
			name = "";
		}
		return name;
	}
	
	public String getClassName() {
		return ObjectUtil.getClassName(mClassName);
	}
	
	public String getMethodName() {
		return mMethodName;
	}
	
	public String getEntityClassName() {
		return ObjectUtil.getClassName(mQueryTag.getEntity().getBeanClassName());
	}
	
	public String getQueryName() {
		return mQueryTag.getQueryName();
	}
	
	public boolean isJDK1_5() {
		WebApp webApp = mQueryTag.getDocument().getWebApp();
		return Util.isJDK1_5(Util.getJavaProjectFromWebApp(webApp));
	}
	
	public boolean isReturnList() {
		return mIsReturnList;
	}
	
	/**
	 * With JDK 1.5 the list type is parameterised by the entity's class name from
	 * ObjectUtil.getClassName, e.g. List<Customer>; otherwise the raw List type is used.
	 */
	public String getListResultName() {
		if (isJDK1_5()) {
			return "List<" + getEntityClassName() + ">";
		}
		else {
			return "List";
		}
	}
	
	/**
	 * Pairs each parameter type with the query's parameter name at the same index, e.g. types
	 * String, int and names name, age give String name, int age; the query must supply at least as
	 * many names as there are types.
	 */
	public String getMethodDeclarationParamsStr() {
		if (mParamTypes.length == 0) {
			return "";
		}
		
		String[] paramNames = mQueryTag.getParamNames();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < mParamTypes.length; i++) {
			if (i != 0) {
				buffer.append(", ");
			}
			buffer.append(mParamTypes[i]);
			buffer.append(' ');
			buffer.append(paramNames[i]);
		}
		return buffer.toString();
	}
	
	/**
	 * Builds the argument list for the DAO's named-query call: the quoted query name, then, if
	 * there are parameters, an array of quoted parameter names and an array of argument values,
	 * each value passed through ORMClassGenerator.wrapPrimitive with its declared type.
	 */
	public String getFindByNamedQueryParamsStr() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(StringUtil.doubleQuote(getQueryName()));
		if (mParamTypes.length != 0) {
			buffer.append(", new String[] {");
			String[] paramNames = mQueryTag.getParamNames();
			for (int i = 0; i < paramNames.length; i++) {
				if (i != 0) {
					buffer.append(", ");
				}
				buffer.append(StringUtil.doubleQuote(paramNames[i]));
			}
			buffer.append('}');
			buffer.append(", new Object[] {");
			for (int i = 0; i < mParamTypes.length; i++) {
				if (i != 0) {
					buffer.append(", ");
				}
				buffer.append(
					ORMClassGenerator.wrapPrimitive(
						mParamTypes[i], 
						paramNames[i]
					)
				);
			}
			buffer.append('}');
		}
		return buffer.toString();
	}
	
	/**
	 * Builds the DAO getter name by putting get before the association's DAO property name, which
	 * is always dao, after StringUtil.initUpper.
	 */
	public String getDaoGetter() {
		return "get" + StringUtil.initUpper(mAssociation.getDaoPropertyName());
	}
	
	/**
	 * Hands the template ObjectUtil.getClassName of the association's exception class, which
	 * defaults to java.lang.Exception.
	 */
	public String getExceptionClassName() {
		return ObjectUtil.getClassName(mAssociation.getExceptionClassName());
	}
}
