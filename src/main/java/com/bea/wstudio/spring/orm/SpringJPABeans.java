package com.bea.wstudio.spring.orm;

import com.bea.wstudio.spring.beans.SpringBeanElem;
import com.bea.wstudio.spring.beans.SpringBeansDoc;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;

import java.util.List;

/** Additional Spring beans definition for JPA model.
 * See also {@link SpringORMBeans} for generic information.
 */
public class SpringJPABeans extends SpringORMBeans{
  private static final String ENTITY_MANAGER_FACTORY_CLASS = "org.springframework.orm.jpa.LocalEntityManagerFactoryBean";
  private static final String TRANSACTION_MANAGER_CLASS = "org.springframework.orm.jpa.JpaTransactionManager";

  public SpringJPABeans(SpringBeansDoc document) {
    super(document);
  }

  /**
   * This would be the only entity manager factory bean normally used for the application
   * @param create A new bean would be create if there is no one already
   * @return Either an existing bean or the one newly created
   */
  private SpringBeanElem getEntityManagerFactory(boolean create){
    // The first bean of the factory class is reused, so every transaction manager and DAO made
    // here refers to the same factory.
    List<SpringBeanElem> beans = getDocument().getBeansByClass(ENTITY_MANAGER_FACTORY_CLASS,SpringBeansDoc.SAME_CLASS);
    if (!beans.isEmpty()){
      return beans.get(0);
    }
    else{
      if (!create)
        return null;
      // create a new entity manager factory.
      SpringBeanElem bean = (SpringBeanElem)getDocument().createTagElement(null, "bean");
      // The id starts from the default and is made unique among the ids already in the document.
      bean.setId(getDocument().getUniqueBeanId(ORMProperties.getDefaultJpaEntityManagerFactoryId()));
      bean.setBeanClassName(ENTITY_MANAGER_FACTORY_CLASS);
      // Unlike the beans made by the superclass, the factory is inserted into the document at
      // once, so later lookups find it.
      return (SpringBeanElem)XmlDocumentUtil.insertTag(bean,getDocument().getBeansParent(),null);
    }
  }

  protected String getTransactionManagerClassName() {
    return TRANSACTION_MANAGER_CLASS;
  }

  /**
   * Creates the factory if none exists, so the reference never points at a missing bean.
   */
  public SpringBeanElem createTransactionManager(String beanId){
    SpringBeanElem trMgr = super.createTransactionManager(beanId);
    SpringBeanElem sfBean = getEntityManagerFactory(true);
    trMgr.addRefProperty("entityManagerFactory",sfBean.getId());
    return trMgr;
  }

  public SpringBeanElem createDaoBean(String className) {
    SpringBeanElem dao = super.createDaoBean(className);
    SpringBeanElem sfBean = getEntityManagerFactory(true);
    dao.addRefProperty("entityManagerFactory",sfBean.getId());
    return dao;
  }
}
