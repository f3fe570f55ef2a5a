/*
 * Tests the new ORM classes wizard through OrmProject.runWizard, whose driver answers each dialog
 * the wizard opens. The tests check which service and DAO sources are generated, the beans added
 * to OrmProject.CONTEXT and the project properties that are recorded, and that the project
 * compiles. They also check the refusals reported in MessageDialog.lastError, the validation and
 * warnings on the editor pages, reuse of existing transaction beans and per-file template
 * overrides.
 */
package com.bea.wstudio.spring.orm.ui;

import static org.junit.Assert.*;

import com.bea.wstudio.spring.TestProject;
import com.bea.wstudio.spring.SpringResourceUtil;
import com.bea.wstudio.spring.Ui;
import com.bea.wstudio.spring.orm.OrmProject;
import com.bea.wstudio.spring.resources.ResourceKeys;
import com.m7.swing.wizard.WizardDialog;
import com.m7.swing.wizard.WizardPage;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.jstudio.tags.table.RowTablePanel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The New wizard generates the Spring ORM beans, service and DAO classes. */
public class ORMClassesWizardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
     * times part occurs; Pattern.quote makes part literal.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void generatesHibernateServiceAndDaoThatCompile() throws Exception {
        TestProject p = OrmProject.create(tmp.getRoot(), "Hibernate");
        assertTrue(OrmProject.runWizard(p, OrmProject.newService("order", "Order", "Item")));

        // Expects the service interface and Spring class plus the DAO interface and Hibernate
        // class under src/com/acme.
        for (String cls : new String[] {"service/IOrderService", "service/OrderSpringService", "dao/IOrderDao", "dao/OrderHibernateDao"})
            assertTrue(cls, new File(p.dir, "src/com/acme/" + cls + ".java").exists());
        assertEquals(0, OrmProject.compile(p));
        String beans = p.read(OrmProject.CONTEXT);
        assertTrue(beans, beans.contains("<bean id=\"sessionFactory\" class=\"org.springframework.orm.hibernate3.LocalSessionFactoryBean\"/>"));
        assertTrue(beans, beans.contains("<bean id=\"transactionManager\" class=\"org.springframework.orm.hibernate3.HibernateTransactionManager\">"));
        assertTrue(beans, beans.contains("<bean id=\"baseTransactionProxy\" class=\"org.springframework.transaction.interceptor.TransactionProxyFactoryBean\" abstract=\"true\">"));
        assertTrue(beans, beans.contains("<bean id=\"orderService\" parent=\"baseTransactionProxy\">"));
        assertTrue(beans, beans.contains("<bean class=\"com.acme.service.OrderSpringService\">"));
        assertTrue(beans, beans.contains("<bean class=\"com.acme.dao.OrderHibernateDao\">"));
        // The entities property lists Item before Order, even though the service was asked for
        // Order, Item.
        assertEquals("com.acme.model.Item, com.acme.model.Order", p.project.getProperty("spring.orm.service.order.entities"));
        assertEquals("com.acme.service.IOrderService, com.acme.service.OrderSpringService, com.acme.dao.IOrderDao, "
            + "com.acme.dao.OrderHibernateDao", p.project.getProperty("spring.orm.service.order.classes"));
        assertEquals(OrmProject.CONTEXT, p.project.getProperty("spring.orm.beansFile"));

        // A second run adds no beans and keeps the hand edits.
        p.file("src/com/acme/service/OrderSpringService.java", p.read("src/com/acme/service/OrderSpringService.java")
            .replaceFirst("\\}\\s*$", "    public int handEdit() { return 1; }\n}\n"));
        // A second run must leave the beans file byte for byte the same, keep the hand edit once
        // and not repeat the generated findAllOrders.
        assertTrue(OrmProject.runWizard(p, OrmProject.newService(null)));
        assertEquals(beans, p.read(OrmProject.CONTEXT));
        String source = p.read("src/com/acme/service/OrderSpringService.java");
        assertEquals(1, count(source, "handEdit"));
        assertEquals(1, count(source, " findAllOrders("));
        assertEquals(0, OrmProject.compile(p));
    }

    @Test
    public void generatesJpaBeansAndDao() throws Exception {
        // A source level of 1.4 in the JDT preferences makes the generated interface use no
        // generics.
        TestProject p = OrmProject.create(tmp.getRoot(), "JPA")
            .file(".settings/org.eclipse.jdt.core.prefs", "org.eclipse.jdt.core.compiler.source=1.4\n");
        assertTrue(OrmProject.runWizard(p, OrmProject.newService("orders", "Order")));
        String beans = p.read(OrmProject.CONTEXT);
        assertTrue(beans, beans.contains("<bean id=\"entityManagerFactory\" class=\"org.springframework.orm.jpa.LocalEntityManagerFactoryBean\"/>"));
        assertTrue(beans, beans.contains("class=\"org.springframework.orm.jpa.JpaTransactionManager\""));
        assertTrue(beans, beans.contains("<property name=\"entityManagerFactory\" ref=\"entityManagerFactory\"/>"));
        assertTrue(beans, beans.contains("<bean id=\"ordersService\" parent=\"baseTransactionProxy\">"));
        assertTrue(p.read("src/com/acme/dao/OrdersJpaDao.java").contains("extends JpaDaoSupport"));
        assertFalse("no generics before Java 5", p.read("src/com/acme/service/IOrdersService.java").contains("List<"));
        assertEquals(0, OrmProject.compile(p));
    }

    /**
     * The driver fails the test if any dialog opens, so the wizard must refuse before showing UI;
     * the refusal text is read back from MessageDialog.lastError.
     */
    private String availabilityError(TestProject p) {
        MessageDialog.lastError = null;
        assertFalse(OrmProject.runWizard(p, what -> { throw new AssertionError("opened"); }));
        return MessageDialog.lastError;
    }

    @Test
    public void refusesWithoutAnORMProviderOrTheRightVersions() throws Exception {
        // With no ORM provider set, the message names the project and lists Hibernate and JPA as
        // choices.
        TestProject p = OrmProject.create(tmp.newFolder(), "Hibernate");
        p.project.setProperty("orm.provider", null);
        String error = availabilityError(p);
        assertTrue(error, error.contains(p.project.getProjectName()) && error.contains("Hibernate, JPA"));

        p.project.setProperty("orm.provider", "Hibernate");
        // Removing every library jar makes the Hibernate version check fail. A class under
        // net/sf/hibernate does not satisfy it either.
        for (File jar : new File(p.dir, "WebContent/WEB-INF/lib").listFiles())
            assertTrue(jar.delete());
        assertEquals(message("newWizard.ormClasses.invalidHibVersion"), availabilityError(p));
        p.file("WebContent/WEB-INF/classes/net/sf/hibernate/Session.class", "");
        assertEquals("Hibernate 2 is refused too", message("newWizard.ormClasses.invalidHibVersion"), availabilityError(p));
        // Switching to JPA with no jars moves the refusal to the Spring version check.
        p.project.setProperty("orm.provider", "JPA");
        assertEquals(message("newWizard.ormClasses.invalidSpringVersion"), availabilityError(p));
    }

    /**
     * Expected texts come from the action resource bundle, so the asserts follow the resources
     * rather than fixed strings.
     */
    private static String message(String key) {
        return SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(), key);
    }

    @Test
    public void associationEditorChecksAndWarnings() throws Exception {
        TestProject p = OrmProject.create(tmp.getRoot(), "Hibernate");
        assertTrue(OrmProject.runWizard(p, OrmProject.newService("order", "Order")));
        List<String> warnings = new ArrayList<String>();
        // A String prompt is answered with java.io.IOException, which is how Browse... fills the
        // exception field.
        assertFalse(OrmProject.runWizard(p, what -> {
            if (what instanceof String)
                return "java.io.IOException";
            WizardDialog d = (WizardDialog) what;
            WizardPage page = d.getCurrentPage();
            if (Ui.pageName(d).equals("EditorPage")) {
                List<JTextField> fields = Ui.find(page, JTextField.class);
                // With an empty name, Order is not offered because the first run already manages
                // it, and reusing the name order is an error.
                if (fields.get(0).getText().isEmpty()) {
                    for (JCheckBox box : Ui.find(page, JCheckBox.class))
                        assertFalse("Order is managed already", box.getText().startsWith("Order"));
                    fields.get(0).setText("order");
                    assertEquals(message("newWizard.ormClasses.serviceExists"), page.getError());
                    assertFalse(page.isPageComplete());
                    return false;
                }
                // Unchecking Order, renaming the service and choosing a new exception each leave a
                // warning, collected in that order.
                Ui.click(page, "Order - com.acme.model");
                warnings.add(page.getWarning());
                fields.get(0).setText("orders");
                warnings.add(page.getWarning());
                Ui.click(page, "Browse...");
                warnings.add(page.getWarning());
                assertEquals("java.io.IOException", fields.get(1).getText());
                d.cancel();
                return false;
            }
            // On the table page, adding and editing a row gives no warning, but removing it does.
            RowTablePanel table = Ui.find(page, RowTablePanel.class).get(0);
            table.add();
            table.edit(0);
            assertEquals(1, table.getTable().getRowCount());
            assertNull(page.getWarning());
            table.remove(0);
            warnings.add(page.getWarning());
            d.cancel();
            return false;
        }));
        // The expected list fixes both which warnings appear and their order: the three editor
        // warnings, then the table warning.
        assertEquals(Arrays.asList(message("newWizard.ormClasses.removeEntityWarn").replace("{0}", "Order"),
            message("newWizard.ormClasses.changeServiceNameWarn"), message("newWizard.ormClasses.changeExceptionWarn"),
            message("newWizard.ormClasses.removeServiceWarn")), warnings);
        // The entities property is unchanged, which shows the cancelled runs saved nothing.
        assertEquals("com.acme.model.Order", p.project.getProperty("spring.orm.service.order.entities"));
    }

    @Test
    public void reusesTransactionBeansAndTakesOverridingTemplatesPerFile() throws Exception {
        TestProject p = OrmProject.create(tmp.getRoot(), "Hibernate");
        // A JTA transaction manager already in the context must be reused, not replaced by a
        // generated transactionManager bean.
        p.beans(OrmProject.CONTEXT, "<bean id=\"jta\" class=\"org.springframework.transaction.jta.JtaTransactionManager\"/>");
        // Only the IDao template is overridden, and its marker comment shows which generated files
        // used it.
        p.file("templates/IDao.java.vm", "package ${generator.packageName};\n// overridden\npublic interface ${generator.className} {\n"
            + "    java.util.List findByNamedQuery(String q);\n    java.util.List findByNamedQuery(String q, String[] n, Object[] v);\n}\n");
        assertTrue(OrmProject.runWizard(p, OrmProject.newServiceWithTemplates("templates", "order", "Order")));
        assertTrue(OrmProject.runWizard(p, OrmProject.newServiceWithTemplates("templates", "item", "Item")));
        String beans = p.read(OrmProject.CONTEXT);
        assertFalse(beans, beans.contains("id=\"transactionManager\""));
        assertTrue(beans, beans.contains("<property name=\"transactionManager\" ref=\"jta\"/>"));
        // Two runs still leave one abstract base proxy, because the second service reuses
        // baseTransactionProxy.
        assertEquals(beans, 1, beans.split("abstract=").length - 1);
        assertTrue(beans, beans.contains("<bean id=\"itemService\" parent=\"baseTransactionProxy\">"));
        assertTrue(p.read("src/com/acme/dao/IOrderDao.java").contains("// overridden"));
        // The Hibernate DAO has no override, so it comes from the built-in template.
        assertFalse(p.read("src/com/acme/dao/OrderHibernateDao.java").contains("// overridden"));
        assertEquals("templates", p.project.getProperty("spring.orm.genTemplates"));
    }
}
