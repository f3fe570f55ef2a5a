package com.bea.wstudio.spring.orm.ui;

import static org.junit.Assert.*;

import com.bea.wstudio.spring.TestProject;
import com.bea.wstudio.spring.orm.OrmProject;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 12: the New wizard generates the Spring ORM beans, service and DAO classes. */
public class ORMClassesWizardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void generatesHibernateServiceAndDaoThatCompile() throws Exception {
        TestProject p = OrmProject.create(tmp.getRoot(), "Hibernate");
        assertTrue(OrmProject.runWizard(p, OrmProject.newService("order", "Order", "Item")));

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
        assertEquals("com.acme.model.Item, com.acme.model.Order", p.project.getProperty("spring.orm.service.order.entities"));
        assertEquals("com.acme.service.IOrderService, com.acme.service.OrderSpringService, com.acme.dao.IOrderDao, "
            + "com.acme.dao.OrderHibernateDao", p.project.getProperty("spring.orm.service.order.classes"));
        assertEquals(OrmProject.CONTEXT, p.project.getProperty("spring.orm.beansFile"));

        // A second run adds no beans and keeps the hand edits.
        File service = new File(p.dir, "src/com/acme/service/OrderSpringService.java");
        p.file("src/com/acme/service/OrderSpringService.java", p.read("src/com/acme/service/OrderSpringService.java")
            .replaceFirst("\\}\\s*$", "    public int handEdit() { return 1; }\n}\n"));
        assertTrue(OrmProject.runWizard(p, OrmProject.newService(null)));
        assertEquals(beans, p.read(OrmProject.CONTEXT));
        String source = p.read("src/com/acme/service/OrderSpringService.java");
        assertEquals(1, count(source, "handEdit"));
        assertEquals(1, count(source, " findAllOrders("));
        assertTrue(service.exists());
        assertEquals(0, OrmProject.compile(p));
    }

    @Test
    public void generatesJpaBeansAndDao() throws Exception {
        TestProject p = OrmProject.create(tmp.getRoot(), "JPA");
        assertTrue(OrmProject.runWizard(p, OrmProject.newService("orders", "Order")));
        String beans = p.read(OrmProject.CONTEXT);
        assertTrue(beans, beans.contains("<bean id=\"entityManagerFactory\" class=\"org.springframework.orm.jpa.LocalEntityManagerFactoryBean\"/>"));
        assertTrue(beans, beans.contains("class=\"org.springframework.orm.jpa.JpaTransactionManager\""));
        assertTrue(beans, beans.contains("<property name=\"entityManagerFactory\" ref=\"entityManagerFactory\"/>"));
        assertTrue(beans, beans.contains("<bean id=\"ordersService\" parent=\"baseTransactionProxy\">"));
        assertTrue(p.read("src/com/acme/dao/OrdersJpaDao.java").contains("extends JpaDaoSupport"));
        assertEquals(0, OrmProject.compile(p));
    }
}
