package com.bea.wstudio.spring.beans;

import com.m7.wide.jwebapp.beandoc.BeanElem;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.ElementUtil;

/**
 * A class to represent a <bean> tag in the spring-beans.xml file
 * 
 */
public class SpringBeanElem extends BeanElem {

	public static final String TAG_NAME = "bean";

	private static final String ID_ATTR = "id";

	private static final String CLASS_ATTR = "class";

	private static final String ABSTRACT_ATTR = "abstract";

	private static final String PARENT_ATTR = "parent";

	/**
	 * Constructs the element
	 */
	public SpringBeanElem(Document doc) {
		super(doc);
	}

	/**
	 * Gets the 'id' attribute value
	 */
	public String getId() {
		return ElementUtil.getFixedAttrValue(this, ID_ATTR);
	}

	public void setId(String id) {
		// A null id becomes a null AttributeValue instead of an empty string.
		AttributeValue av = id != null ? new AttributeValue(id) : null;
		setAttributeValue(ID_ATTR, av);
	}

	/**
	 * Gets the 'abstract' attribute value
	 */
	public boolean isAbstract() {
		return ElementUtil
				.getFixedBooleanAttrValue(this, ABSTRACT_ATTR);
	}

	public void setAbstract(boolean isAbstract) {
		// False is never written as "false"; the attribute value is set to null, so only "true" is
		// ever written.
		AttributeValue av = isAbstract ? new AttributeValue("true") : null;
		setAttributeValue(ABSTRACT_ATTR, av);
	}

	/**
	 * Gets the 'parent' attribute value
	 */
	public String getParentId() {
		return ElementUtil.getFixedAttrValue(this, PARENT_ATTR);
	}

	public void setParentId(String id) {
		AttributeValue av = id != null ? new AttributeValue(id) : null;
		setAttributeValue(PARENT_ATTR, av);
	}

	/**
	 * Adds a new <property> tag containing a 'ref' attribute refering to the
	 * given bean.
	 */
	public void addRefProperty(String name, String refId) {
		// The new property carries both the name and the ref id before it is appended to this
		// bean.
		Document document = getDocument();
		SpringBeanPropertyElem property = (SpringBeanPropertyElem)
			document.createTagElement(null, SpringBeanPropertyElem.TAG_NAME);
		property.setBeanPropertyName(name);
		property.setRefBeanId(refId);
		this.appendChild(property);
	}

	/**
	 * Adds a new <property> tag containing the given bean as an inner bean.
	 */
	public void addRefProperty(String name, SpringBeanElem refBean) {
		// The inner bean is nested in the property first, then the finished property is appended
		// to this bean.
		Document document = getDocument();
		SpringBeanPropertyElem property = (SpringBeanPropertyElem)
			document.createTagElement(null, SpringBeanPropertyElem.TAG_NAME);
		property.setBeanPropertyName(name);
		ElementUtil.appendEndedTag(property, refBean);

		ElementUtil.appendEndedTag(this, property);
	}

	/**
	 * Gets the 'class' attribute value
	 */
	public String getBeanClassName() {
		return ElementUtil.getFixedAttrValue(this, CLASS_ATTR);
	}

	public void setBeanClassName(String name) {
		AttributeValue av = name != null ? new AttributeValue(name) : null;
		setAttributeValue(CLASS_ATTR, av);
	}
}
