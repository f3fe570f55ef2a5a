/*
 * Adds Spring bean definitions for ORM associations to a beans XML file. For each association
 * whose service class has no transaction proxy bean yet, it builds a DAO bean, a service bean that
 * refers to it, and a proxy bean whose parent is an abstract transaction proxy factory; it creates
 * that factory, and a transaction manager if needed, when the file lacks them.
 * updateSpringFile(List) must run first, because it loads the document that getServiceProxyBeanId
 * later searches. The file is saved only when at least one association added beans.
 */
package com.bea.wstudio.spring.orm;

import com.bea.wstudio.spring.SpringPlugin;
import com.bea.wstudio.spring.beans.SpringBeanElem;
import com.bea.wstudio.spring.beans.SpringBeansDoc;
import com.m7.wide.doceditor.DocRetriever;
import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.DocumentUtil;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * This updates the Spring file by adding the necessary "bean" elements
 * for the new beans and the new bean properties.
 */
public class ORMBeansUpdater
{
    private SpringPlugin mPlugin;
    private URL mBeansFileUrl;
    private String mORMProvider;
    /**
     * Stays null until updateSpringFile(List) loads the document; getServiceProxyBeanId asserts it
     * is set.
     */
    private SpringBeansDoc mDocument;

    public ORMBeansUpdater( SpringPlugin plugin, URL beansFileUrl )
    {
        mPlugin = plugin;
        mBeansFileUrl = beansFileUrl;
        // The provider is read once and stored as a string, so a later change of the web app's ORM
        // provider is not seen by this instance.
        mORMProvider = ORMClassGenerator.getOrmProvider( plugin.getWebApp() );
    }

    public void updateSpringFile( List associations )
         throws Exception
    {
        DocRetriever docRetriever = new DocRetriever( mBeansFileUrl, mPlugin.getWebApp() );
        mDocument = ( SpringBeansDoc )docRetriever.getDocument();
        boolean changed = false;

        for ( Iterator iter = associations.iterator(); iter.hasNext(); )
        {
            ORMProperties.Association assoc = ( ORMProperties.Association )iter.next();
            // Every association is processed even after one has changed the document; the flag
            // only records whether any of them did.
            if ( updateSpringFile( assoc ))
                changed = true;
        }

        // When every association already has a proxy bean, the file is left untouched rather than
        // rewritten.
        if ( changed )
            docRetriever.save();
    }

    /**
     * Searches the loaded document for proxy factory beans whose "target" property refers to the
     * given service class. With assertions disabled, zero or several matches yield a marker string
     * instead of an id.
     */
    public String getServiceProxyBeanId( String serviceClassName )
    {
        assert mDocument != null;

        List<SpringBeanElem> beans
            = mDocument.getBeansByClassAndRef( SpringORMBeans.TRANSACTION_PROXY_FACTORY_CLASS,
                                               "target", serviceClassName );

        assert beans.size() == 1;
        if ( beans.size() != 1 )
            return "NOT FOUND!!";

        return beans.get( 0 ).getId();
    }

    private boolean updateSpringFile( ORMProperties.Association assoc )
    {
        // An existing proxy targeting this service class means the association was handled before,
        // so repeated runs add no duplicate beans.
        if ( !mDocument.getBeansByClassAndRef( SpringORMBeans.TRANSACTION_PROXY_FACTORY_CLASS,
                "target", assoc.getServiceClassName() ).isEmpty() )
        {
            // The Spring bean exists already.
            return false;
        }

        DocFragmentElem fragment = new DocFragmentElem( mDocument );

        SpringORMBeans ormBeans;
        // Any provider other than JPA gets the Hibernate bean factories.
        if ( mORMProvider.equals( ORMClassGenerator.JPA ))
            ormBeans = mDocument.getJPABeans();
        else
            ormBeans = mDocument.getHibernateBeans();

        // This may append a transaction manager and an abstract proxy to the fragment first, so
        // they come before the service proxy in the inserted markup.
        SpringBeanElem trProxy = getAbstractTransactionProxyFactory( ormBeans, fragment, assoc );

        SpringBeanElem daoBean = ormBeans.createDaoBean( assoc.getDaoClassName() );

        SpringBeanElem serviceBean = ( SpringBeanElem )mDocument.createTagElement( null, "bean" );
        serviceBean.setBeanClassName( assoc.getServiceClassName() );
        serviceBean.addRefProperty( assoc.getDaoPropertyName(), daoBean );

        SpringBeanElem serviceProxyBean = ( SpringBeanElem )mDocument.createTagElement( null, "bean" );
        // getUniqueBeanId starts from the association's default id so the new id does not clash
        // with an existing bean.
        serviceProxyBean.setId( mDocument.getUniqueBeanId( assoc.getDefaultServiceProxyBeanId() ));
        // Through the parent id, the proxy inherits the definition of the abstract factory, which
        // carries the transaction manager reference.
        serviceProxyBean.setParentId( trProxy.getId() );
        serviceProxyBean.addRefProperty( "target", serviceBean );

        fragment.appendTag( serviceProxyBean );

        // All new beans of this association are inserted together as one fragment under the beans
        // parent element.
        XmlDocumentUtil.insertTagFragment( fragment, mDocument.getBeansParent(), null );
        return true;
    }

    /**
     * Reuses the first abstract bean of exactly the proxy factory class. Otherwise it creates one,
     * pointing it at a transaction manager chosen as the first bean of the provider's manager
     * class, else the first subclass of AbstractPlatformTransactionManager, else a newly created
     * one preceded by an XML comment.
     */
    private SpringBeanElem getAbstractTransactionProxyFactory(
        SpringORMBeans ormBeans, DocFragmentElem fragment, ORMProperties.Association assoc )
    {
        SpringBeansDoc document = ormBeans.getDocument();

        List trProxies = document.getBeansByClass(
            SpringORMBeans.TRANSACTION_PROXY_FACTORY_CLASS,
            SpringBeansDoc.SAME_CLASS | SpringBeansDoc.ABSTRACT_ONLY );
        if ( !trProxies.isEmpty() )
            return( SpringBeanElem )trProxies.get( 0 );

        List trMgrs = document.getBeansByClass(
            ormBeans.getTransactionManagerClassName(),
            SpringBeansDoc.SAME_CLASS );
        if ( trMgrs.isEmpty() )
        {
            trMgrs = document.getBeansByClass(
                "org.springframework.transaction.support.AbstractPlatformTransactionManager",
                SpringBeansDoc.SUBCLASSES_ONLY );
        }

        SpringBeanElem trMgr;
        if ( !trMgrs.isEmpty() )
            trMgr = ( SpringBeanElem )trMgrs.get( 0 );
        else
        {
            trMgr = ormBeans.createTransactionManager(
                document.getUniqueBeanId( ORMProperties.getDefaultTransactionManagerId() ));

            String comment;
            String s;
            if ( mORMProvider.equals( ORMClassGenerator.HIBERNATE ))
                s = "Hibernate SessionFactory";
            else
            {
                assert mORMProvider.equals( ORMClassGenerator.JPA );
                s = "JPA EntityManager";
            }

            // For JPA this yields "<!-- Transaction manager for a single JPA EntityManager
            // (alternative to JTA) -->".
            comment = "<!-- Transaction manager for a single " + s + " (alternative to JTA) -->";
            fragment.appendChild( DocumentUtil.createCommentElem( document, comment ));
            fragment.appendTag( trMgr );
        }

        SpringBeanElem trProxy = ormBeans.createAbstractTransactionProxyFactory(
            document.getUniqueBeanId( ORMProperties.getDefaultTransactionProxyId() ),
            trMgr.getId());

        fragment.appendTag( trProxy );
        return trProxy;
    }
}
