/*
 * Generates one Java source file per call from a Velocity template, choosing the template by which
 * of an association's class names is requested and preferring an overriding template directory.
 * The generator puts itself into the Velocity context as "generator", so its public getters and
 * the nested entity wrapper supply the template's data. They read mClassName and mAssociation,
 * which generateClass sets before merging. An existing target file is merged with the new source,
 * and a missing one is created. getServiceProxyBeanId only works after the shared ORMBeansUpdater
 * has loaded the beans document.
 */
package com.bea.wstudio.spring.orm;

import com.bea.wstudio.spring.SpringPlugin;
import com.m7.util.ObjectUtil;
import com.m7.util.StringUtil;
import com.m7.util.TypeUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.eclipse.Util;
import com.m7.wide.eclipse.javasrc.AutoGenJavaSrcMerger;
import com.m7.wide.ejb3p.EJB3ORMProvider;
import com.m7.wide.javasrc.JavaSrcUriResolver;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.artifacts.EntityArtifact;
import com.m7.wide.orm.artifacts.EntityArtifactUtil;
import com.m7.wide.orm.importschema.GrammarUtil;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.EntityPropertyElem;
import com.m7.wide.webapp.DataType;
import com.m7.wide.webapp.WebApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.eclipse.jdt.core.IJavaProject;

/**
 * This generates a service or DAO interface or implementation class
 * from a Velocity template.
 */
public class ORMClassGenerator
{
    /**
     * Both provider values are compared with equals against what getOrmProvider returns.
     */
    public static final String JPA = "JPA";
    public static final String HIBERNATE = "Hibernate";

    private SpringPlugin mPlugin;
    private File mDefaultTemplatesDir;
    private File mOverridingTemplatesDir;
    private URL mBeansFileUrl;
    private ORMBeansUpdater mBeansUpdater;
    private String mClassName;
    private ORMProperties.Association mAssociation;
    private JavaSrcUriResolver mJavaSrcResolver;

    /**
     * Caches EntityElem by qualified entity class name. Lookups that find no artifact are not
     * stored, so they are retried on the next call.
     */
    private Map mEntityTagsMap = new HashMap();

    public ORMClassGenerator( SpringPlugin plugin,
                              File defaultTemplatesDir, File overridingTemplatesDir,
                              URL beansFileUrl, ORMBeansUpdater beansUpdater )
    {
        mPlugin = plugin;
        mDefaultTemplatesDir = defaultTemplatesDir;
        mOverridingTemplatesDir = overridingTemplatesDir;
        mBeansFileUrl = beansFileUrl;
        mBeansUpdater = beansUpdater;
    }

    /**
     * The result is JPA only when the ORM plugin's provider is an EJB3ORMProvider; every other
     * provider maps to Hibernate.
     */
    public static String getOrmProvider( WebApp webApp )
    {
        ORMPlugin ormPlugin = ( ORMPlugin )webApp.getPlugin( "com.m7.webapp.plugin.orm" );

        if ( ormPlugin.getORMProvider() instanceof EJB3ORMProvider )
            return JPA;
        else
            return HIBERNATE;
    }

    public void generateClass( String className, ORMProperties.Association assoc )
        throws Exception
    {
        WebApp webApp = mPlugin.getWebApp();

        String templFileName;
        // The names are tested in order, and a class matching none of the first three is treated
        // as the DAO implementation, which is only checked by the assertion.
        if ( className.equals( assoc.getDaoInterfaceName() ))
            templFileName = "IDao.java.vm";
        else if ( className.equals( assoc.getServiceInterfaceName() ))
            templFileName = "IService.java.vm";
        else if ( className.equals( assoc.getServiceClassName() ))
            templFileName = "SpringService.java.vm";
        else
        {
            assert className.equals( assoc.getDaoClassName() );
            if ( getOrmProvider().equals( JPA ))
                templFileName = "JpaDao.java.vm";
            else
                templFileName = "HibernateDao.java.vm";
        }

        // Now get the Velocity template object.
        File templDir = getTemplateDirectory( templFileName );

        File templFile = new File( templDir, templFileName );

        // A missing template produces a message naming the file and directory instead of a
        // Velocity loading error.
        if ( !templFile.exists() )
        {
            throw new Exception( "The Velocity template file '" + templFileName +
                                  "' could not be found in the directory '" + templDir + '\'' );
        }

        // These must be set before mergeTemplate, because the template's calls back into this
        // object read them.
        mClassName = className;
        mAssociation = assoc;

        // Merge the template file.
        Properties vep = new Properties();
        // Pointing the file loader at the chosen directory lets mergeTemplate find the template by
        // its bare file name.
        vep.setProperty( "file.resource.loader.path", templDir.getAbsolutePath() );

        // A fresh engine is created and initialised on each call, since the loader path can differ
        // per template.
        VelocityEngine ve = new VelocityEngine();
        ve.init( vep );

        VelocityContext context = new VelocityContext();
        context.put( "generator", this );

        StringWriter w = new StringWriter();

        ve.mergeTemplate( templFileName, context, w );

        // The package folder is resolved after merging. If it does not exist, an exception is
        // thrown and no file is written.
        File packageFolder = getPackageFolder();
        if ( packageFolder == null )
            throw new Exception( "The package \"" + getPackageName() + "\" does not exist." );

        String newSrcStr = w.toString();
        // The file takes the simple class name, so com.example.dao.OrderDao becomes OrderDao.java
        // inside the resolved package folder.
        File javaFile = new File( packageFolder, ObjectUtil.getClassName( className ) + ".java" );

        // An existing source file is not overwritten. AutoGenJavaSrcMerger merges the generated
        // text into it using the project and the qualified class name.
        if ( javaFile.exists() )
        {
            IJavaProject project = Util.getJavaProjectFromWebApp( webApp );
            AutoGenJavaSrcMerger merger = new AutoGenJavaSrcMerger(
                project, mClassName, newSrcStr.toCharArray() );

            merger.merge();
        }
        else
        {
            // getBytes uses the platform's default character encoding.
            InputStream stream = new ByteArrayInputStream( w.toString().getBytes() );
            WideEnv.getEnv().createFile( javaFile, stream );
        }
    }

    /**
     * The override is checked per file, so one template can be overridden while the others still
     * come from the default directory.
     */
    private File getTemplateDirectory( String fileName )
    {
        if ( mOverridingTemplatesDir != null )
        {
            if ( new File( mOverridingTemplatesDir, fileName ).exists() )
                return mOverridingTemplatesDir;
        }

        return mDefaultTemplatesDir;
    }

    /**
     * For a primitive type, returns a constructor call on its wrapper class, named as
     * TypeUtil.unQualifyImplicit gives it. Any other type name leaves the variable name unchanged.
     */
    public static String wrapPrimitive( String typeName, String varName )
    {
        if ( TypeUtil.isPrimitive( typeName ))
        {
            String wrapperClass = TypeUtil.primitiveToClass( typeName );
            String qClassName = TypeUtil.unQualifyImplicit( wrapperClass );
            return "new " + qClassName + '(' + varName + ')';
        }

        return varName;
    }

    ///////////////////////////////////////////////////////////////////////////
    // ORM Class Generator Methods for the Velocity Templates
    ///////////////////////////////////////////////////////////////////////////

    public String getOrmProvider()
    {
        return getOrmProvider( mPlugin.getWebApp() );
    }

    /**
     * A class in the default package gives an empty string rather than null, so templates can use
     * the value directly.
     */
    public String getPackageName()
    {
        String name = ObjectUtil.getPackageName( mClassName );
        if ( name == null )
            name = "";

        return name;
    }

    public String getClassName()
    {
        return ObjectUtil.getClassName( mClassName );
    }

    public String getDaoInterfaceName()
    {
        return ObjectUtil.getClassName( mAssociation.getDaoInterfaceName() );
    }

    public String getServiceInterfaceName()
    {
        return ObjectUtil.getClassName( mAssociation.getServiceInterfaceName() );
    }

    public String getExceptionClassName()
    {
        return ObjectUtil.getClassName( mAssociation.getExceptionClassName() );
    }

    public String getDaoPropertyName()
    {
        return mAssociation.getDaoPropertyName();
    }

    public String getDaoGetter()
    {
        return "get" + StringUtil.initUpper( getDaoPropertyName() );
    }

    public String getDaoSetter()
    {
        return "set" + StringUtil.initUpper( getDaoPropertyName() );
    }

    /**
     * Depends on mBeansUpdater having run updateSpringFile, which loads the document this lookup
     * searches.
     */
    public String getServiceProxyBeanId()
    {
        return mBeansUpdater.getServiceProxyBeanId( mAssociation.getServiceClassName() );
    }

    /**
     * Wraps each entity class name of the association in an ORMGenEntity, in the set's iteration
     * order.
     */
    public List getEntities()
    {
        Set entityClassNames = mAssociation.getEntityClassNames();
        List result = new ArrayList( entityClassNames.size() );

        for ( Iterator iter = entityClassNames.iterator(); iter.hasNext(); )
        {
            String entityClassName = ( String )iter.next();
            result.add( new ORMGenEntity( entityClassName ));
        }

        return result;
    }

    public boolean isMultipleEntities()
    {
        return mAssociation.getEntityClassNames().size() > 1;
    }

    public String getSpringBeansFileName()
    {
        return UrlUtil.getUrlFileName( mBeansFileUrl );
    }

    /**
     * Collects import lines for the entity classes plus the interfaces the current class needs. A
     * DAO class imports its interface, and a service class imports both interfaces. A service
     * interface or class also imports the exception class.
     */
    public String getImports()
    {
        Set entityClassNames = mAssociation.getEntityClassNames();

        // Collect the entity imports into a string.
        StringBuffer buffer = new StringBuffer();

        for ( Iterator iter = entityClassNames.iterator(); iter.hasNext(); )
        {
            String entityClassName = ( String )iter.next();
            addImport( entityClassName, buffer );
        }

        if ( mClassName.equals( mAssociation.getDaoClassName() ))
        {
            addImport( mAssociation.getDaoInterfaceName(), buffer );
        }
        else if ( mClassName.equals( mAssociation.getServiceClassName() ))
        {
            addImport( mAssociation.getServiceInterfaceName(), buffer );
            addImport( mAssociation.getDaoInterfaceName(), buffer );
        }

        if ( mClassName.equals( mAssociation.getServiceInterfaceName() )
            || mClassName.equals( mAssociation.getServiceClassName() ))
        {
            addImport( mAssociation.getExceptionClassName(), buffer );
        }

        return buffer.toString();
    }

    private void addImport( String className, StringBuffer buffer )
    {
        // Null names, java.lang classes and classes in the generated class's own package need no
        // import and are skipped.
        if ( className == null || className.startsWith( "java.lang." ) ||
             ObjectUtil.equalObjects( ObjectUtil.getPackageName( className ),
                                      ObjectUtil.getPackageName( mClassName )))
        {
            return;
        }

        // The separator goes only between entries, so the result has no trailing line break.
        if ( buffer.length() != 0 )
            buffer.append( System.getProperty( "line.separator" ));

        buffer.append( "import " + className + ";" );
    }

    /**
     * One entity com.example.Order gives "Order entity"; Order and Item give "entities: Order,
     * Item"; an empty set gives an empty string.
     */
    public String getEntityNamesComment()
    {
        Set entityClassNames = mAssociation.getEntityClassNames();
        StringBuffer buffer = new StringBuffer();

        if ( entityClassNames.size() > 1 )
            buffer.append( "entities: " );

        boolean isFirst = true;
        for ( Iterator iter = entityClassNames.iterator(); iter.hasNext(); )
        {
            String entityName = ObjectUtil.getClassName( ( String )iter.next() );

            if ( !isFirst )
                buffer.append( ", " );

            buffer.append( entityName );
            isFirst = false;
        }

        if ( entityClassNames.size() == 1 )
            buffer.append( " entity" );

        return buffer.toString();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helper Methods
    ///////////////////////////////////////////////////////////////////////////

    private File getPackageFolder()
    {
        // The resolver is created on first use and reused by later calls.
        if ( mJavaSrcResolver == null )
            mJavaSrcResolver = new JavaSrcUriResolver( mPlugin.getWebApp() );

        return mJavaSrcResolver.resolvePackage( getPackageName() );
    }

    /**
     * Returns the cached tag, or looks up the project's entity artifact and caches its tag.
     * Returns null when no artifact exists.
     */
    private EntityElem getEntityTag( String entityClassName )
    {
        EntityElem tag = ( EntityElem )mEntityTagsMap.get( entityClassName );
        if ( tag != null )
            return tag;

        EntityArtifact ea = EntityArtifactUtil.findEntityArtifact(
            entityClassName, mPlugin.getWebApp().getProject() );

        if ( ea == null )
            return null;

        tag = EntityArtifactUtil.getEntityByArtifact( ea );

        mEntityTagsMap.put( entityClassName, tag );

        return tag;
    }

    ///////////////////////////////////////////////////////////////////////////
    // ORMGenEntity
    ///////////////////////////////////////////////////////////////////////////

    public class ORMGenEntity
    {
        private String mQualifiedClassName;

        public ORMGenEntity( String qClassName )
        {
            mQualifiedClassName = qClassName;
        }

        ///////////////////////////////////////////////////////////////////////
        // Methods for the Velocity Templates
        ///////////////////////////////////////////////////////////////////////

        public String getClassName()
        {
            return ObjectUtil.getClassName( mQualifiedClassName );
        }

        public String getQualifiedClassName()
        {
            return mQualifiedClassName;
        }

        public String getPluralName()
        {
            return GrammarUtil.pluralise( getClassName() );
        }

        public String getVarName()
        {
            return StringUtil.initLower( getClassName() );
        }

        /**
         * For an entity Order this gives "List<Order>" in a JDK 1.5 project and a raw "List"
         * otherwise.
         */
        public String getListResultName()
        {
            if ( isJDK1_5() )
                return "List<" + getClassName() + ">";
            else
                return "List";
        }

        /**
         * Returns null when the entity tag, its primary key property or that property's data type
         * is missing. The assertion flags only the missing entity when assertions are enabled.
         */
        public String getPkClassName()
        {
            EntityElem entity = getEntityTag( mQualifiedClassName );
            assert entity != null;
            if ( entity == null )
                return null;

            EntityPropertyElem property = entity.getPkProperty();
            if ( property == null )
                return null;

            DataType dt = property.getDataType();
            if ( dt == null )
                return null;

            return TypeUtil.unQualifyImplicit( dt.getName() );
        }

        /**
         * Wraps the key variable in a constructor call when the primary key type is primitive.
         */
        public String wrapPk( String pkVarName )
        {
            return wrapPrimitive( getPkClassName(), pkVarName );
        }
    }

    public boolean isJDK1_5()
    {
        // The project's JDK level is checked again on every call rather than cached.
        return Util.isJDK1_5( Util.getJavaProjectFromWebApp( mPlugin.getWebApp() ));
    }

    /**
     * This is called by the Velocity templates.
     */
    public String initLower( String s )
    {
        return StringUtil.initLower( s );
    }
}
