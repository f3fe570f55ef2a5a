/*
 * Checks Hibernate settings kept in a Spring beans file once that file is the project's Hibernate
 * config file. project builds a project whose context holds one unrelated bean, with or without
 * the Hibernate jar. Documents are either read fresh through DocumentFactory, or edited through
 * DocRetriever and saved. The Hibernate plug-in's configurator adds and removes mapping resources
 * in the beans file. It also generates a plain Hibernate config from that file in a scratch
 * folder, rewriting it only when the beans file is newer.
 */
package com.bea.wstudio.spring.orm;

import static org.junit.Assert.*;

import com.bea.wstudio.spring.SpringPlugin;
import com.bea.wstudio.spring.SpringResourceUtil;
import com.bea.wstudio.spring.TestProject;
import com.bea.wstudio.spring.beans.SpringBeanPropertyElem;
import com.bea.wstudio.spring.beans.SpringBeansDoc;
import com.m7.util.FileUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.doceditor.DocRetriever;
import com.m7.wide.hibernate.HibernatePlugin;
import com.m7.wide.hibernate.config.HibConfigDoc;
import com.m7.wide.mldoc.DocumentFactory;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Hibernate properties and mapping resources kept in a Spring beans file. */
public class SpringHibernateTest {
    private static final String CONTEXT = "WebContent/WEB-INF/applicationContext.xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * With hibernate3 set, the jar holding org.hibernate.Session is copied; without it, the older
     * Spring classes are chosen.
     */
    private TestProject project(boolean hibernate3) throws Exception {
        TestProject p = new TestProject(tmp.getRoot()).nature().webXml("/WEB-INF/applicationContext.xml")
            .beans(CONTEXT, "<bean id=\"other\" class=\"x.Other\"/>");
        if (hibernate3)
            p.jar("org.hibernate.Session");
        return p.open();
    }

    private HibernatePlugin hibernate(TestProject p) {
        return (HibernatePlugin) p.plugin("com.m7.webapp.plugin.hibernate");
    }

    private URL url(TestProject p, String path) {
        return FileUtil.getFileUrl(new File(p.dir, path));
    }

    /**
     * Parses the file straight from disk, so it shows what the last save wrote.
     */
    private SpringBeansDoc beansDoc(TestProject p) throws Exception {
        return (SpringBeansDoc) DocumentFactory.createDocument(url(p, CONTEXT), p.project.getWebApp(0));
    }

    @Test
    public void hibernatePropertiesAreKeptInTheSessionFactoryBean() throws Exception {
        TestProject p = project(true);
        DocRetriever retriever = new DocRetriever(url(p, CONTEXT), p.project.getWebApp(0));
        SpringBeansDoc doc = (SpringBeansDoc) retriever.getDocument();
        // Reading a property gives null while no session factory bean exists.
        assertNull(doc.getORMPropertyValue("hibernate.dialect"));
        doc.setORMPropertyValue("hibernate.show_sql", null);
        assertNotNull("the session factory is created even for a null value", doc.getHibernateBeans().getSessionFactory(false));
        doc.setORMPropertyValue("hibernate.dialect", "org.hibernate.dialect.HSQLDialect");
        doc.setORMPropertyValue("hibernate.show_sql", "true");
        retriever.save();

        SpringBeansDoc reread = beansDoc(p);
        // The hibernate3 class is chosen because the Session jar is in WEB-INF/lib.
        assertEquals("org.springframework.orm.hibernate3.LocalSessionFactoryBean",
            reread.getHibernateBeans().getSessionFactory(false).getBeanClassName());
        assertEquals("org.hibernate.dialect.HSQLDialect", reread.getORMPropertyValue("hibernate.dialect"));
        // Removing show_sql leaves the dialect in place, and the several setter calls still leave
        // a single session factory bean.
        reread.setORMPropertyValue("hibernate.show_sql", null);
        assertNull(reread.getORMPropertyValue("hibernate.show_sql"));
        assertEquals("org.hibernate.dialect.HSQLDialect", reread.getORMPropertyValue("hibernate.dialect"));
        assertEquals(1, reread.getBeansByClass("org.springframework.orm.hibernate3.LocalSessionFactoryBean", 1).size());
    }

    @Test
    public void olderHibernateGetsTheOlderSpringClasses() throws Exception {
        TestProject p = project(false);
        SpringBeansDoc doc = beansDoc(p);
        // true is passed on a document that has no session factory yet, and one is returned.
        assertEquals("org.springframework.orm.hibernate.LocalSessionFactoryBean",
            doc.getHibernateBeans().getSessionFactory(true).getBeanClassName());
        assertEquals("org.springframework.orm.hibernate.HibernateTransactionManager",
            doc.getHibernateBeans().createTransactionManager("tm").getBeanClassName());
    }

    @Test
    public void mappingResourcesAndGeneratedConfigLiveInTheBeansFile() throws Exception {
        TestProject p = project(true);
        HibernatePlugin hib = hibernate(p);
        // null means the file was accepted; on refusal the call returns a message instead.
        assertNull(hib.setConfigFile(url(p, CONTEXT), CONTEXT));
        SpringPlugin spring = p.spring();
        assertTrue(spring.getSpringConfig().managesHibernate());

        hib.addMappingResource("com/acme/Order.hbm.xml");
        hib.addMappingResource("com/acme/Item.hbm.xml");
        // Of Order and Item, only Order is left in the list after the delete.
        hib.deleteMappingResource("com/acme/Item.hbm.xml");
        String before = p.read(CONTEXT);
        // Deleting a resource that is not listed leaves the file byte for byte unchanged.
        hib.deleteMappingResource("com/acme/Unknown.hbm.xml");
        assertEquals(before, p.read(CONTEXT));
        SpringBeanPropertyElem list = (SpringBeanPropertyElem) beansDoc(p).getHibernateBeans()
            .getSessionFactory(false).getBeanProperty("mappingResources");
        assertEquals(Arrays.asList("com/acme/Order.hbm.xml"), list.getListValue());
        DocRetriever retriever = new DocRetriever(url(p, CONTEXT), p.project.getWebApp(0));
        ((SpringBeansDoc) retriever.getDocument()).setORMPropertyValue("hibernate.dialect", "D");
        retriever.save();

        // The config is generated under .scratch from the beans file's mapping resources and ORM
        // properties.
        URL generated = hib.getConfigurator().ensureHibernateConfigFile();
        File file = UrlUtil.getUrlFile(generated);
        assertEquals(new File(p.dir, ".scratch/hibernateFromSpring.cfg.xml"), file);
        HibConfigDoc cfg = (HibConfigDoc) DocumentFactory.createDocument(generated, p.project.getWebApp(0));
        assertEquals("[com/acme/Order.hbm.xml]", cfg.getMappingResources().toString());
        assertEquals("D", cfg.getORMPropertyValue("hibernate.dialect"));

        // Rewritten only when the beans file is newer.
        FileUtil.writeTextFile(file, "stale");
        // setLastModified returns false when the time is not applied, so it is asserted. A config
        // 10 s newer than the beans file keeps its stale text; one 10 s older is regenerated.
        assertTrue(file.setLastModified(new File(p.dir, CONTEXT).lastModified() + 10000));
        hib.getConfigurator().ensureHibernateConfigFile();
        assertEquals("stale", FileUtil.readTextFile(file));
        assertTrue(file.setLastModified(new File(p.dir, CONTEXT).lastModified() - 10000));
        hib.getConfigurator().ensureHibernateConfigFile();
        assertTrue(FileUtil.readTextFile(file).contains("com/acme/Order.hbm.xml"));
    }

    @Test
    public void couldBeConfigFileRefusesOtherFilesWithThePluginsMessage() throws Exception {
        // other.xml is a beans file, but web.xml does not list it and there is no .springBeans.
        TestProject p = project(true).file("WebContent/WEB-INF/other.xml", "<beans/>");
        HibernatePlugin hib = hibernate(p);
        assertNull(hib.getConfigurator().couldBeConfigFile(url(p, CONTEXT)));
        // The refusal returns the plug-in's invalidSpringConfig message from its action resources,
        // and the hibernate.configFile property is left unset.
        assertEquals(SpringResourceUtil.getInstance().getMessage(
            com.bea.wstudio.spring.resources.ResourceKeys.actionBaseName(), "invalidSpringConfig"),
            hib.setConfigFile(url(p, "WebContent/WEB-INF/other.xml"), "WebContent/WEB-INF/other.xml"));
        assertNull(p.project.getProperty("hibernate.configFile"));

        // Removing the nature and refreshing changes the refusal to a message saying Spring is not
        // enabled.
        p.file(".project", "<projectDescription/>");
        p.refresh();
        assertTrue(hib.getConfigurator().couldBeConfigFile(url(p, "WebContent/WEB-INF/other.xml")).contains("not enabled"));
    }

    @Test
    public void aPlainHibernateConfigKeepsTheHostsBehaviour() throws Exception {
        // A plain config with a property and a class-cache entry, so the test can see where a new
        // mapping element is placed.
        TestProject p = project(true).file("src/hibernate.cfg.xml",
            "<hibernate-configuration><session-factory><property name=\"dialect\">D</property>"
            + "<class-cache class=\"com.acme.Order\" usage=\"read-write\"/></session-factory></hibernate-configuration>");
        HibernatePlugin hib = hibernate(p);
        assertNull(hib.setConfigFile(url(p, "src/hibernate.cfg.xml"), "src/hibernate.cfg.xml"));
        assertFalse(p.spring().getSpringConfig().managesHibernate());
        hib.addMappingResource("com/acme/Order.hbm.xml");
        assertEquals("[com/acme/Order.hbm.xml]", hib.getMappingResources().toString());
        String cfg = p.read("src/hibernate.cfg.xml");
        // The mapping lands after the properties and before class-cache, the order the Hibernate
        // configuration DTD requires. The beans file gains no mappingResources.
        assertTrue(cfg, cfg.indexOf("<property") < cfg.indexOf("<mapping resource=\"com/acme/Order.hbm.xml\"/>")
            && cfg.indexOf("<mapping") < cfg.indexOf("<class-cache"));
        assertFalse(p.read(CONTEXT).contains("mappingResources"));
        // For a plain config, ensureHibernateConfigFile returns that file itself rather than
        // generating one.
        assertEquals(url(p, "src/hibernate.cfg.xml"), hib.getConfigurator().ensureHibernateConfigFile());
    }
}
