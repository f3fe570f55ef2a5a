/*
 * Tests that the first action of a query tag's editor adds a find method to a generated service
 * interface and class. Each test builds a Hibernate project in a temporary folder and runs the ORM
 * classes wizard to make an order service over Order and Item. It then finds a query tag in a
 * mapping file, builds its tag editor and fires the first action. A driver placed in
 * WizardDialog.driver answers each dialog the action opens and records it in asked. Tests check
 * the result by reading the generated sources, compiling the project and reading
 * MessageDialog.lastError.
 */
package com.bea.wstudio.spring.orm;

import static org.junit.Assert.*;

import com.bea.wstudio.spring.TestProject;
import com.bea.wstudio.spring.Ui;
import com.bea.wstudio.spring.orm.ui.ORMClassesWizard;
import com.m7.swing.wizard.WizardDialog;
import com.m7.util.FileUtil;
import com.m7.wide.Host;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.jstudio.tags.DefaultTagEditor;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The query tag editor's action adds a named-query method to the entity's service. */
public class SpringQueryTagEditorTest {
    /**
     * Each test gets a fresh root folder, so projects from different tests never share files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds every object handed to the driver during one test, across all its runs, in order.
     * preflightRefusals counts these to prove which dialogs opened.
     */
    private final List<Object> asked = new ArrayList<Object>();

    /**
     * The assertion stops the test early when the setup wizard does not finish, so later failures
     * are not blamed on the query action.
     */
    private TestProject project() throws Exception {
        TestProject p = OrmProject.create(tmp.getRoot(), "Hibernate");
        assertTrue(OrmProject.runWizard(p, OrmProject.newService("order", "Order", "Item")));
        return p;
    }

    /**
     * Parses the mapping file as a document of the project's first web app and returns the actions
     * of the first query tag whose name matches. Objects.equals lets a null queryName match a
     * query whose name value comes back null, which preflightRefusals uses.
     */
    private List actions(TestProject p, String mappingFile, String queryName) throws Exception {
        Document doc = DocumentFactory.createDocument(FileUtil.getFileUrl(new File(p.dir, mappingFile)), p.project.getWebApp(0));
        for (TagElem query : ElementIteratorUtil.getTags("query", doc.getContentRootTag(), TagElem.class)) {
            if (Objects.equals(queryName, ElementUtil.getFixedAttrValue(query, "name")))
                return ((DefaultTagEditor) Host.createTagEditor(doc.getMetaData().getId(), "query", query)).getActions();
        }
        // No matching query means the test setup itself is wrong, so the test fails with the
        // missing name.
        throw new AssertionError(queryName);
    }

    /** Runs the tag editor's first action on the query, the dialogs answered by driver. */
    private void run(TestProject p, String mappingFile, String queryName, WizardDialog.Driver driver) throws Exception {
        // Cleared first so the assertions see only an error set by this run.
        MessageDialog.lastError = null;
        // Wraps the caller's driver so each dialog is recorded before it is answered.
        WizardDialog.driver = what -> {
            asked.add(what);
            return driver.answer(what);
        };
        try {
            ((Action) actions(p, mappingFile, queryName).get(0)).actionPerformed(new ActionEvent(this, 0, ""));
        } finally {
            // Reset in finally so a failing action does not leave this test's driver answering
            // dialogs in later tests.
            WizardDialog.driver = null;
        }
    }

    /**
     * Strips all whitespace so the asserts hold however the generator lays out code; for example
     * "new String[] {\"name\"}" becomes "newString[]{\"name\"}".
     */
    private static String squash(String text) {
        return text.replaceAll("\\s+", "");
    }

    /**
     * With limit -1 the split keeps trailing empty pieces, so pieces minus one is the number of
     * matches even at the ends. For example, "a x a" split on "a" gives "", " x ", "", so the
     * count is 2. Pattern.quote keeps "(" from being read as regex.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void addsTheQueryMethodToServiceInterfaceAndClass() throws Exception {
        TestProject p = project();
        // The page proposes findByCustomer for the query byCustomer, with no warning, and
        // finishing adds the method with the query's two parameters.
        run(p, "src/com/acme/model/Order.hbm.xml", "byCustomer", what -> {
            WizardDialog d = (WizardDialog) what;
            assertEquals("findByCustomer", Ui.find(d.getCurrentPage(), JTextField.class).get(0).getText());
            assertNull(d.getCurrentPage().getWarning());
            return d.finish();
        });
        String intf = p.read("src/com/acme/service/IOrderService.java");
        assertTrue(intf, intf.contains("findByCustomer(String name, String city)"));
        String cls = p.read("src/com/acme/service/OrderSpringService.java");
        assertTrue(cls, squash(cls).contains("findByNamedQuery(\"byCustomer\",newString[]{\"name\",\"city\"},newObject[]{name,city})"));
        assertEquals(0, OrmProject.compile(p));

        run(p, "src/com/acme/model/Item.hbm.xml", "byNumber", what -> {
            WizardDialog d = (WizardDialog) what;
            // With int chosen and the second radio option picked, the class wraps the value as new
            // Integer(number) and the interface returns a single Item.
            Ui.find(d.getCurrentPage(), JComboBox.class).get(0).setSelectedItem("int");
            Ui.find(d.getCurrentPage(), JRadioButton.class).get(1).doClick();
            return d.finish();
        });
        cls = p.read("src/com/acme/service/OrderSpringService.java");
        assertTrue(cls, squash(cls).contains("newObject[]{newInteger(number)}"));
        assertTrue(p.read("src/com/acme/service/IOrderService.java").contains("Item findByNumber(int number)"));
        assertEquals(0, OrmProject.compile(p));

        // Running it again replaces the method, after a warning that it exists.
        run(p, "src/com/acme/model/Order.hbm.xml", "byCustomer", what -> {
            WizardDialog d = (WizardDialog) what;
            // A method of that name now exists, so the page warns but still lets the user finish.
            assertNotNull(d.getCurrentPage().getWarning());
            assertTrue(d.getCurrentPage().isPageComplete());
            Ui.find(d.getCurrentPage(), JRadioButton.class).get(1).doClick();
            return d.finish();
        });
        intf = p.read("src/com/acme/service/IOrderService.java");
        // The leading space makes the count match declarations and calls rather than other text.
        // Exactly one match shows the method was replaced, not added twice.
        assertEquals(intf, 1, count(intf, " findByCustomer("));
        assertTrue(intf, intf.contains("Order findByCustomer(String name, String city)"));
        assertEquals(1, count(p.read("src/com/acme/service/OrderSpringService.java"), " findByCustomer("));
        assertEquals(0, OrmProject.compile(p));
    }

    @Test
    public void thePageChecksTheMethodName() throws Exception {
        TestProject p = project();
        // Checks the name field: empty is an error, a name not starting with find is an error that
        // mentions find, and findOrders clears the error. Cancelling then must write nothing.
        run(p, "src/com/acme/model/Order.hbm.xml", "byCustomer", what -> {
            WizardDialog d = (WizardDialog) what;
            JTextField name = Ui.find(d.getCurrentPage(), JTextField.class).get(0);
            name.setText("");
            assertFalse(d.getCurrentPage().isPageComplete());
            assertNotNull(d.getCurrentPage().getError());
            name.setText("getOrders");
            assertFalse(d.getCurrentPage().isPageComplete());
            assertTrue(d.getCurrentPage().getError().contains("find"));
            name.setText("findOrders");
            assertTrue(d.getCurrentPage().isPageComplete());
            assertNull(d.getCurrentPage().getError());
            d.cancel();
            return false;
        });
        assertFalse(p.read("src/com/acme/service/IOrderService.java").contains("findOrders"));
    }

    @Test
    public void preflightRefusals() throws Exception {
        TestProject p = project();
        p.file("src/com/acme/model/Two.hbm.xml", "<hibernate-mapping><class name=\"a.A\"/><class name=\"a.B\"/>"
            + "<query name=\"q\">from A</query><query>from B</query></hibernate-mapping>");
        p.file("src/com/acme/model/Other.hbm.xml", "<hibernate-mapping><class name=\"a.Other\"/>"
            + "<query name=\"q\">from Other</query><query>from Other</query></hibernate-mapping>");
        // The unnamed query in Other is chosen, so the action refuses before it opens any dialog.
        run(p, "src/com/acme/model/Other.hbm.xml", null, what -> false);
        assertEquals("Please specify a query name first.", MessageDialog.lastError);

        // Two maps two classes, so the action cannot pick one entity. An empty asked shows that
        // neither refusal opened a dialog.
        run(p, "src/com/acme/model/Two.hbm.xml", "q", what -> false);
        assertEquals("The query metadata file has no or multiple entities.", MessageDialog.lastError);
        assertTrue(asked.isEmpty());

        // Other has one class, but the action shows a message that names it. Activating the
        // message's link opens a wizard, which the driver then declines.
        run(p, "src/com/acme/model/Other.hbm.xml", "q", what -> {
            if (what instanceof MessageDialog) {
                JTextPane pane = (JTextPane) ((MessageDialog) what).getContent();
                assertTrue(pane.getText().contains("Other"));
                pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null));
            }
            return false;
        });
        // Two dialogs were recorded: the message, then a wizard of type ORMClassesWizard.
        assertEquals(2, asked.size());
        assertTrue(((WizardDialog) asked.get(1)).getWizard() instanceof ORMClassesWizard);
    }

    @Test
    public void offersNoActionWhenSpringIsDisabled() throws Exception {
        TestProject p = project();
        assertEquals(1, actions(p, "src/com/acme/model/Order.hbm.xml", "byCustomer").size());
        // After .project is replaced by an empty description, the editor offers no action for the
        // same query.
        p.file(".project", "<projectDescription/>");
        assertTrue(actions(p, "src/com/acme/model/Order.hbm.xml", "byCustomer").isEmpty());
    }
}
