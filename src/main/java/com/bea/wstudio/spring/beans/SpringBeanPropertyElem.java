/*
 * Models a Spring <property> tag and reads or writes its value in several shapes: a bean
 * reference, an inner <bean>, a <props> map and a <list> of <value> strings. Reference ids are
 * resolved to beans through the owning SpringBeansDoc. The map and list setters first build a
 * replacement tag. It is either a clone of the existing one with its entries removed or a new
 * empty one. They fill it from the argument, delete the old tag, and insert the replacement into
 * this property as a fragment. The result is a single <props> or <list> child.
 */
package com.bea.wstudio.spring.beans;

import com.m7.wide.jwebapp.beandoc.BeanPropertyElem;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.DocModifierUtil;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.XmlDocumentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A class to represent a <property> tag in the spring_beans.xml file
 * 
 */
public class SpringBeanPropertyElem extends BeanPropertyElem {

	public static final String TAG_NAME = "property";

	private static final String NAME_ATTR = "name";

	private static final String REF_ATTR = "ref";

	private static final String REF_TAG = "ref";
	
	private static final String PROPS_TAG = "props";
	
	private static final String PROP_TAG = "prop";
	
	private static final String LIST_TAG = "list";
	
	private static final String VALUE_TAG = "value";
	
	/**
	 * Constructs the element
	 */
	public SpringBeanPropertyElem(Document doc) {
		super(doc);
	}

	/**
	 * If the property refers to another bean, that bean is returned; otherwise
	 * the first inner <bean> tag, if any.
	 */
	public SpringBeanElem getRefBean() {
		SpringBeansDoc document = (SpringBeansDoc) getDocument();
		String refId = getRefBeanId();
		if (refId != null) {
			// A ref id takes precedence over an inner bean, and the inner bean is not consulted
			// even when the lookup finds nothing.
			return document.getBeanById(refId);
		}
		return (SpringBeanElem) ElementIteratorUtil.getFirstTag(SpringBeanElem.TAG_NAME, this);
	}

	/**
	 * If the property refers to another bean, the id of the referred bean is
	 * returned, taken from the 'ref' attribute or from the local, bean or parent
	 * attribute of a <ref> tag.
	 */
	public String getRefBeanId() {
		// The lookup order is the 'ref' attribute, then on the first <ref> tag 'local', 'bean',
		// 'parent'. For example, <ref bean="a" parent="b"/> gives "a".
		String id = ElementUtil.getFixedAttrValue(this, REF_ATTR);
		if (id == null) {
			TagElem refTag = ElementIteratorUtil.getFirstTag(REF_TAG, this);
			if (refTag != null) {
				id = ElementUtil.getFixedAttrValue(refTag, "local");
				if (id == null) {
					id = ElementUtil.getFixedAttrValue(refTag, "bean");
					if (id == null) {
						id = ElementUtil.getFixedAttrValue(refTag, "parent");
					}
				}
			}
		}
		return id;
	}

	/**
	 * Sets the name of the bean pointed by a <ref> tag contained by this property,
	 * or the 'ref' attribute if there is no <ref> tag.
	 */
	public void setRefBeanId(String refId) {
		AttributeValue av = refId != null ? new AttributeValue(refId) : null;
		TagElem refTag = ElementIteratorUtil.getFirstTag(REF_TAG, this);
		if (refTag != null) {
			String attrName;
			// The attribute the <ref> tag already uses is rewritten, checked as 'bean' then
			// 'parent'. 'local' is used when neither is present.
			if (refTag.getAttributeValue("bean") != null) {
				attrName = "bean";
			} else if (refTag.getAttributeValue("parent") != null) {
				attrName = "parent";
			} else {
				attrName = "local";
			}
			refTag.setAttributeValue(attrName, av);
		} else {
			// Without a nested <ref> tag the id is stored in this tag's own 'ref' attribute.
			setAttributeValue(REF_ATTR, av);
		}
	}
	
	public Map<String, String> getMapValue() {
		// A TreeMap returns keys in sorted order, and a repeated key keeps the value of its last
		// <prop>.
		Map<String, String> result = new TreeMap<String, String>();
		TagElem propsParent = ElementIteratorUtil.getFirstTag(PROPS_TAG, this);
		if (propsParent != null) {
			List<TagElem> props = ElementIteratorUtil.getTags(PROP_TAG, propsParent, TagElem.class);
			for (TagElem prop: props) {
				String name = ElementUtil.getFixedAttrValue(prop, "key");
				// A <prop> without a 'key' attribute is left out of the map.
				if (name != null) {
					String value = ElementUtil.getTagText(prop);
					result.put(name, value);
				}
			}
		}
		return result;
	}

	public void setMapValue(Map map) {
		TagElem propsParent;
		TagElem oldPropsParent = ElementIteratorUtil.getFirstTag(PROPS_TAG, this);
		if (oldPropsParent == null) {
			propsParent = getDocument().createTagElement(null, PROPS_TAG);
		} else {
			// The clone is edited so the live tag stays intact until it is deleted below. Children
			// are deleted from the end so removals don't shift indexes not yet visited. Children
			// other than <prop> tags are kept.
			propsParent = (TagElem) oldPropsParent.clone();
			for (int i = propsParent.getChildrenCount() - 1; i >= 0; i--) {
				DocumentElement elem = propsParent.getChild(i);
				if (elem instanceof TagElem) {
					if (elem.getTagDefinition().getName().equals(PROP_TAG)) {
						DocModifierUtil.deleteEntireTag((TagElem)elem);
					}
				}
			}
		}
		
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			TagElem prop = getDocument().createTagElement(null, PROP_TAG);
			// Keys and values are cast to String, so other types fail with ClassCastException.
			prop.setAttributeValue("key", new AttributeValue((String)entry.getKey()));
			ElementUtil.setTagText(prop, (String)entry.getValue());
			ElementUtil.appendEndedTag(propsParent, prop);
		}
		
		if (oldPropsParent != null) {
			// The old <props> is removed before the rebuilt one is inserted, leaving only one in
			// the property.
			DocModifierUtil.deleteEntireTag(oldPropsParent);
		}

		DocFragmentElem fragment = new DocFragmentElem(propsParent);
		// Whitespace inside the rebuilt tag is stripped before it is inserted as a fragment under
		// this property.
		fragment.removeWhites();
		XmlDocumentUtil.insertTagFragment(fragment, this, null);
	}
	
	public List<String> getListValue() {
		List<String> result = new ArrayList<String>();
		TagElem valuesParent = ElementIteratorUtil.getFirstTag(LIST_TAG, this);
		if (valuesParent != null) {
			List<TagElem> values = ElementIteratorUtil.getTags(VALUE_TAG, valuesParent, TagElem.class);
			for (TagElem valueTag: values) {
				String value = ElementUtil.getTagText(valueTag);
				// A <value> with null text is skipped, so the result can be shorter than the
				// number of <value> tags.
				if (value != null) {
					result.add(value);
				}
			}
		}
		return result;
	}
	
	public void setListValue(List values) {
		TagElem valuesParent;
		TagElem oldValuesParent = ElementIteratorUtil.getFirstTag(LIST_TAG, this);
		if (oldValuesParent == null) {
			valuesParent = getDocument().createTagElement(null, LIST_TAG);
		} else {
			// As in setMapValue, a cleared clone is filled so the old <list> stays until its
			// deletion below. Only <value> children are removed.
			valuesParent = (TagElem) oldValuesParent.clone();
			for (int i = valuesParent.getChildrenCount() - 1; i >= 0; i--) {
				DocumentElement elem = valuesParent.getChild(i);
				if (elem instanceof TagElem) {
					if (elem.getTagDefinition().getName().equals(VALUE_TAG)) {
						DocModifierUtil.deleteEntireTag((TagElem)elem);
					}
				}
			}
		}
		
		Iterator iter = values.iterator();
		while (iter.hasNext()) {
			// Each element must be a String or the cast throws ClassCastException.
			String value = (String) iter.next();
			TagElem valueTag = getDocument().createTagElement(null, VALUE_TAG);
			ElementUtil.setTagText(valueTag, value);
			ElementUtil.appendEndedTag(valuesParent, valueTag);
		}
		
		if (oldValuesParent != null) {
			DocModifierUtil.deleteEntireTag(oldValuesParent);
		}

		DocFragmentElem fragment = new DocFragmentElem(valuesParent);
		fragment.removeWhites();
		XmlDocumentUtil.insertTagFragment(fragment, this, null);
	}	
	
	/**
	 * Returns the name of the 'name' attribute
	 */
	public String getBeanPropertyAttrName() {
		return NAME_ATTR;
	}
}
