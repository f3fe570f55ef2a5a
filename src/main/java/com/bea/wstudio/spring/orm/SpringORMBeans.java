package com.bea.wstudio.spring.orm;

import com.bea.wstudio.spring.beans.SpringBeanElem;
import com.bea.wstudio.spring.beans.SpringBeanPropertyElem;
import com.bea.wstudio.spring.beans.SpringBeansDoc;
import com.m7.wide.mldoc.ElementUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that generates the boilerplate for performing
 * ORM access in Spring
 */
public abstract class SpringORMBeans {

  public static final String TRANSACTION_PROXY_FACTORY_CLASS =
      "org.springframework.transaction.interceptor.TransactionProxyFactoryBean";

  private SpringBeansDoc mDocument;

  /**
   * Each ORM flavour supplies its own transaction manager class.
   */
  protected abstract String getTransactionManagerClassName();

  SpringORMBeans(SpringBeansDoc document) {
    mDocument = document;
  }

  public SpringBeansDoc getDocument() {
    return mDocument;
  }


  /**
   * Creates a transaction manager bean.
   * @param beanId The id of the created bean.
   * @return The bean.
   */
  public SpringBeanElem createTransactionManager(String beanId) {
    // The bean is only created, not inserted into the document; the caller must insert it.
    SpringBeansDoc document = getDocument();
    SpringBeanElem trMgr = (SpringBeanElem)document.createTagElement(null,
        "bean");
    trMgr.setId(beanId);
    trMgr.setBeanClassName(getTransactionManagerClassName());
    return trMgr;
  }

  /**
   * Creates an abstract transaction proxy factory bean.
   * @param beanId the id of the bean created.
   * @param trMgrId the id of the transaction manager that it uses.
   * @return The bean.
   */
  public SpringBeanElem createAbstractTransactionProxyFactory(String beanId,
      String trMgrId) {
    SpringBeansDoc document = getDocument();
    SpringBeanElem trProxy = (SpringBeanElem)document.createTagElement(null,
        "bean");
    trProxy.setId(beanId);
    trProxy.setBeanClassName(TRANSACTION_PROXY_FACTORY_CLASS);
    // Abstract, so Spring never instantiates it; it only serves as a template for other bean
    // definitions.
    trProxy.setAbstract(true);
    trProxy.addRefProperty("transactionManager", trMgrId);
    Map<String, String> trAtts = new HashMap<String, String>();
    // Method name patterns: find* runs read-only, while persist* and remove* roll back on any
    // Exception. A HashMap is used, so the order of the written entries is not fixed.
    trAtts.put("find*", "PROPAGATION_REQUIRED,readOnly");
    trAtts.put("persist*", "PROPAGATION_REQUIRED,-Exception");
    trAtts.put("remove*", "PROPAGATION_REQUIRED,-Exception");
    SpringBeanPropertyElem trAttrProp =
        (SpringBeanPropertyElem)document.createTagElement(null,
        "property");
    trAttrProp.setBeanPropertyName("transactionAttributes");
    trAttrProp.setMapValue(trAtts);
    ElementUtil.appendEndedTag(trProxy, trAttrProp);
    return trProxy;
  }

  /**
   * Creates a new Dao bean with the provided class name.
   * @param className the class name of the Dao.
   * @return The bean.
   */
  public SpringBeanElem createDaoBean(String className) {
    // No id is set here; the caller must assign one if the bean needs to be referenced.
    SpringBeansDoc document = getDocument();
    SpringBeanElem dao = (SpringBeanElem)document.createTagElement(null,
        "bean");
    dao.setBeanClassName(className);
    return dao;
  }
}
