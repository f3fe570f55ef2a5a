/*
 * Runs the Spring web-app plug-in against project folders built on disk with TestProject inside a
 * JUnit temporary folder. Most tests start from threeFiles, which names beans files both in
 * web.xml and in .springBeans, and then open the folder so the plug-in reads them. The assertions
 * cover several areas: enabling by the project nature, finding beans files and re-reading them on
 * refresh, and merging beans across files. They also cover telling the Spring version from the
 * jars in WEB-INF/lib, and querying and editing a SpringBeansDoc that DocRetriever loads and
 * saves.
 */
package com.bea.wstudio.spring;

import static org.junit.Assert.*;

import com.bea.wstudio.spring.beans.SpringBeanElem;
import com.bea.wstudio.spring.beans.SpringBeanPropertyElem;
import com.bea.wstudio.spring.beans.SpringBeansDoc;
import com.bea.wstudio.spring.orm.SpringHibernateORMConfigurator;
import com.m7.util.FileUtil;
import com.m7.wide.doceditor.DocRetriever;
import com.m7.wide.hibernate.HibernatePlugin;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Loading the plug-in, its beans files, beans, Spring version and beans documents. */
public class SpringPluginTest {
    /**
     * JUnit gives each test a new, empty root folder and deletes it afterwards, so a project
     * written by one test is never seen by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the project unopened, so a caller can still overwrite a file before open. web.xml
     * names a.xml and classpath:b.xml with a trailing comma, which leaves an empty entry.
     * .springBeans names a.xml again, then c.xml, then an empty config. Three distinct files are
     * expected from these five entries.
     */
    private TestProject threeFiles() throws Exception {
        TestProject p = new TestProject(tmp.getRoot()).nature()
            .webXml("/WEB-INF/a.xml, classpath:b.xml,")
            .file(".springBeans", "<beansProjectDescription><configs><config>WebContent/WEB-INF/a.xml</config>"
                + "<config>WebContent/WEB-INF/c.xml</config><config/></configs></beansProjectDescription>");
        // b.xml goes under classes/ because web.xml names it through classpath:. Each file gets
        // two beans: for "a", bean a1 with class x.a and bean a2 with no class.
        for (String f : new String[] {"a", "b", "c"})
            p.beans("WebContent/WEB-INF/" + (f.equals("b") ? "classes/" : "") + f + ".xml",
                "<bean id=\"" + f + "1\" class=\"x." + f + "\"/><bean id=\"" + f + "2\"/>");
        return p;
    }

    /**
     * Builds the file URL of a path under the project folder, which the assertions compare with
     * the URLs the plug-in reports.
     */
    private URL url(TestProject p, String path) {
        return FileUtil.getFileUrl(new File(p.dir, path));
    }

    @Test
    public void loadsForAWebProjectAndInstallsTheHibernateConfigurator() throws Exception {
        // Opening is enough to swap the Hibernate plug-in's configurator for the Spring one;
        // nothing else is called first.
        TestProject p = threeFiles().open();
        assertTrue(p.spring().isEnabled());
        HibernatePlugin hib = (HibernatePlugin) p.plugin("com.m7.webapp.plugin.hibernate");
        assertTrue(hib.getConfigurator() instanceof SpringHibernateORMConfigurator);
    }

    @Test
    public void withoutTheNatureItIsDisabledAndHasNoFiles() throws Exception {
        // threeFiles already wrote a .project that has the nature, so this overwrite before open
        // is what removes it. The beans files all stay on disk, yet the file list and the beans
        // are expected to be empty.
        TestProject p = threeFiles().file(".project", "<projectDescription><natures/></projectDescription>").open();
        assertFalse(p.spring().isEnabled());
        assertTrue(p.spring().getSpringConfig().getBeansFilesUrls().isEmpty());
        assertTrue(p.spring().getCompoundSpringBeans().getBeans().isEmpty());
    }

    @Test
    public void findsEachBeansFileOnceAndTypesIt() throws Exception {
        TestProject p = threeFiles().open();
        List<URL> expected = Arrays.asList(url(p, "WebContent/WEB-INF/a.xml"), url(p, "WebContent/WEB-INF/classes/b.xml"),
            url(p, "WebContent/WEB-INF/c.xml"));
        List<Object> files = new ArrayList<Object>(p.spring().getSpringConfig().getBeansFilesUrls());
        // Three, not five: a.xml listed in both places counts once, and the empty entries add
        // nothing. containsAll leaves the order unchecked.
        assertEquals(3, files.size());
        assertTrue(files.containsAll(expected));
        assertEquals(SpringBeansDoc.DOC_TYPE, p.spring().mapUrlToDocType(expected.get(2)));
        // Only files the plug-in knows as beans files get its document type; web.xml, which sits
        // in the same folder, maps to null.
        assertNull(p.spring().mapUrlToDocType(url(p, "WebContent/WEB-INF/web.xml")));
        assertTrue(DocumentFactory.createDocument(expected.get(0), p.project.getWebApp(0)) instanceof SpringBeansDoc);
    }

    @Test
    public void seesEditsOfSpringBeansAndWebXmlAfterRefresh() throws Exception {
        TestProject p = threeFiles().open();
        assertEquals(3, p.spring().getSpringConfig().getBeansFilesUrls().size());
        // With no configs in .springBeans, only web.xml's a.xml and b.xml are left after the
        // refresh, which shows .springBeans is read again.
        p.file(".springBeans", "<beansProjectDescription><configs/></beansProjectDescription>");
        p.refresh();
        assertEquals(2, p.spring().getSpringConfig().getBeansFilesUrls().size());
        // A classpath*: entry with a leading slash still resolves to WEB-INF/classes/b.xml, and
        // a.xml drops out because web.xml no longer names it.
        p.webXml("classpath*:/b.xml");
        p.refresh();
        assertEquals(Arrays.asList(url(p, "WebContent/WEB-INF/classes/b.xml")),
            new ArrayList<Object>(p.spring().getSpringConfig().getBeansFilesUrls()));
    }

    @Test
    public void compoundBeansHoldEveryTopLevelBeanOfEveryReadableFile() throws Exception {
        // c.xml is overwritten with truncated XML before open. The four expected beans are a1, a2,
        // b1 and b2, so an unreadable file is skipped rather than failing the whole set.
        TestProject p = threeFiles().file("WebContent/WEB-INF/c.xml", "<beans><bean").open();
        List<SpringBeanElem> beans = p.spring().getCompoundSpringBeans().getBeans();
        assertEquals(4, beans.size());
        // The test expects two entries in the run manager's hot-deploy list for this web app.
        List<URL> hotDeploy = WebApp.getRunManager().getHotDeployList(p.project.getWebApp(0));
        assertEquals(2, hotDeploy.size());
        // a.xml now has one top-level bean holding a nested bean. Three beans remain (only, b1,
        // b2), so nested beans are not counted.
        p.beans("WebContent/WEB-INF/a.xml", "<bean id=\"only\"><property name=\"p\"><bean class=\"inner\"/></property></bean>");
        p.refresh();
        assertEquals(3, p.spring().getCompoundSpringBeans().getBeans().size());
    }

    @Test
    public void springVersionComesFromTheClassPath() throws Exception {
        TestProject p = threeFiles().open();
        // threeFiles copies no jar, so this is the version reported when no Spring 2 class is on
        // the project's class path.
        assertEquals(SpringPlugin.SPRING_1_2, p.spring().getSpringVersion());
        // Uses a second folder under the temporary root so that this project's lib folder is
        // separate from the first one's.
        TestProject p2 = new TestProject(tmp.newFolder()).nature().jar("org.springframework.orm.jpa.support.JpaDaoSupport").open();
        assertEquals(SpringPlugin.SPRING_2_0, p2.spring().getSpringVersion());
    }

    private SpringBeansDoc doc(TestProject p) throws Exception {
        // Loads a.xml through DocRetriever, the same route that the edit test saves through.
        return (SpringBeansDoc) new DocRetriever(url(p, "WebContent/WEB-INF/a.xml"), p.project.getWebApp(0)).getDocument();
    }

    @Test
    public void beansDocumentQueries() throws Exception {
        String tm = "org.springframework.transaction.jta.JtaTransactionManager";
        // tm has a real class. base is abstract and has class x.Proxy. s1 to s3 have no class of
        // their own and take x.Proxy through parent. Their target properties are, in turn, an
        // inner bean, a ref attribute and a nested ref local element.
        TestProject p = new TestProject(tmp.getRoot()).nature().webXml("/WEB-INF/a.xml")
            .jar("org.springframework.orm.jpa.support.JpaDaoSupport")
            .beans("WebContent/WEB-INF/a.xml",
                "<bean id=\"tm\" class=\"" + tm + "\"/>"
                + "<bean id=\"base\" abstract=\"true\" class=\"x.Proxy\"/>"
                + "<bean id=\"s1\" parent=\"base\"><property name=\"target\"><bean class=\"x.Service\"/></property></bean>"
                + "<bean id=\"s2\" parent=\"base\"><property name=\"target\" ref=\"tm\"/></bean>"
                + "<bean id=\"s3\" parent=\"base\"><property name=\"target\"><ref local=\"s1\"/></property></bean>").open();
        SpringBeansDoc doc = doc(p);
        assertEquals("s2", doc.getBeanById("s2").getId());
        assertNull(doc.getBeanById("none"));
        assertEquals(Arrays.asList("tm"), ids(doc.getBeansByClass(tm, SpringBeansDoc.SAME_CLASS)));
        // With SUBCLASSES_ONLY a superclass name still finds tm, which is declared with
        // JtaTransactionManager itself.
        assertEquals(Arrays.asList("tm"), ids(doc.getBeansByClass(
            "org.springframework.transaction.support.AbstractPlatformTransactionManager", SpringBeansDoc.SUBCLASSES_ONLY)));
        // An unresolvable class name gives an empty list rather than an error.
        assertTrue(doc.getBeansByClass("x.Unknown", SpringBeansDoc.SUBCLASSES_ONLY).isEmpty());
        // s1 to s3 match x.Proxy only through their parent, and the abstract base is left out.
        // Adding the ABSTRACT_ONLY bit with | gives base alone, so the flags combine as bits.
        assertEquals(Arrays.asList("s1", "s2", "s3"), ids(doc.getBeansByClass("x.Proxy", SpringBeansDoc.SAME_CLASS)));
        assertEquals(Arrays.asList("base"), ids(doc.getBeansByClass("x.Proxy", SpringBeansDoc.SAME_CLASS | SpringBeansDoc.ABSTRACT_ONLY)));
        // For s1, the class compared is that of the inner bean. For s2, it is that of the bean
        // named by ref="tm".
        assertEquals(Arrays.asList("s1"), ids(doc.getBeansByClassAndRef("x.Proxy", "target", "x.Service")));
        assertEquals(Arrays.asList("s2"), ids(doc.getBeansByClassAndRef("x.Proxy", "target", tm)));
        // A nested ref local element is read the same way as a ref attribute and gives the id s1.
        assertEquals("s1", ((SpringBeanPropertyElem) doc.getBeanById("s3").getBeanProperty("target")).getRefBeanId());
        // The id tm is taken, so a 2 is appended. An id nobody uses comes back unchanged.
        assertEquals("tm2", doc.getUniqueBeanId("tm"));
        assertEquals("free", doc.getUniqueBeanId("free"));
    }

    /**
     * Keeps the result order, so list equality also checks the order the document returns beans
     * in.
     */
    private static List<String> ids(List<SpringBeanElem> beans) {
        List<String> ids = new ArrayList<String>();
        for (SpringBeanElem bean : beans)
            ids.add(bean.getId());
        return ids;
    }

    @Test
    public void beanAndPropertyEditsAreWrittenBack() throws Exception {
        // The file holds a comment before the bean. It also holds a props element with one keyed
        // prop and one prop without a key, which lets the test check what a save preserves and how
        // the map is read.
        TestProject p = new TestProject(tmp.getRoot()).nature().webXml("/WEB-INF/a.xml")
            .beans("WebContent/WEB-INF/a.xml", "<!-- kept --><bean id=\"a\"><property name=\"r\"><ref bean=\"old\"/></property>"
                + "<property name=\"m\"><props><prop key=\"k\">v</prop><prop>nokey</prop></props></property></bean>").open();
        DocRetriever retriever = new DocRetriever(url(p, "WebContent/WEB-INF/a.xml"), p.project.getWebApp(0));
        SpringBeansDoc doc = (SpringBeansDoc) retriever.getDocument();
        SpringBeanElem a = doc.getBeanById("a");
        ((SpringBeanPropertyElem) a.getBeanProperty("r")).setRefBeanId("new");
        SpringBeanPropertyElem m = (SpringBeanPropertyElem) a.getBeanProperty("m");
        // The prop without a key is dropped, so only k=v is read.
        Map<String, String> map = m.getMapValue();
        assertEquals("{k=v}", map.toString());
        map.put("k2", "v2");
        // A TreeMap writes k before k2, so the map re-read in that order prints as {k=v, k2=v2}.
        m.setMapValue(new TreeMap<String, String>(map));
        // The new bean is not attached until addRefProperty nests it inside the property "in".
        SpringBeanElem inner = (SpringBeanElem) doc.createTagElement(null, "bean");
        inner.setBeanClassName("x.Inner");
        a.addRefProperty("in", inner);
        // The property named "other" refers to "a", the id of the bean it sits in.
        a.addRefProperty("other", "a");
        // Setting abstract and then clearing it is expected to remove the attribute, not to write
        // abstract="false".
        a.setAbstract(true);
        a.setAbstract(false);
        SpringBeanPropertyElem list = (SpringBeanPropertyElem) doc.createTagElement(null, "property");
        // The second setListValue replaces the first list rather than adding to it. This property
        // has no name and is appended as a's last child.
        list.setListValue(Arrays.asList("one", "two"));
        list.setListValue(Arrays.asList("three"));
        a.appendChild(list);
        retriever.save();

        String text = p.read("WebContent/WEB-INF/a.xml");
        // The DOCTYPE from BEANS_HEAD and the leading comment both survive the save.
        assertTrue(text, text.contains("<!DOCTYPE beans PUBLIC") && text.contains("<!-- kept -->"));
        assertTrue(text, text.contains("<ref bean=\"new\"/>"));
        assertFalse(text, text.contains("abstract"));
        SpringBeansDoc reread = doc(p);
        SpringBeanElem a2 = reread.getBeanById("a");
        assertEquals("{k=v, k2=v2}", ((SpringBeanPropertyElem) a2.getBeanProperty("m")).getMapValue().toString());
        assertEquals("x.Inner", ((SpringBeanPropertyElem) a2.getBeanProperty("in")).getRefBean().getBeanClassName());
        // A ref by id resolves to the very element instance that is in the re-read document.
        assertSame(a2, ((SpringBeanPropertyElem) a2.getBeanProperty("other")).getRefBean());
        // Splitting on the tag and subtracting one counts its occurrences. For example,
        // "x<props>y".split gives two parts, hence one occurrence, so setMapValue rewrote the
        // existing props element instead of adding a second.
        assertEquals(1, text.split("<props>").length - 1);
        assertEquals(Arrays.asList("three"), ((SpringBeanPropertyElem) a2.getChild(a2.getChildrenCount() - 1)).getListValue());
    }
}
