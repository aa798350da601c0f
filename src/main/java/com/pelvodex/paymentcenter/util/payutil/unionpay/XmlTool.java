/*
 * Maps between flat XML and beans by reflection. Each non-static String field declared on the
 * class itself pairs with a child element of the same name, or, in the other style, with a root
 * attribute. xmlToObject builds the bean with its no-argument constructor and fills only the names
 * found in the XML. objectToXml writes each non-null field under a root named after the class with
 * its first letter lowered. Inherited and non-String fields are ignored in both directions.
 */
package com.pelvodex.paymentcenter.util.payutil.unionpay;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 银联报文与对象互转：对象的每个 String 属性对应根元素下同名的子元素，
 * 如 &lt;upPay&gt;&lt;merchantId&gt;...&lt;/merchantId&gt;...&lt;/upPay&gt;
 */
public class XmlTool {
	/** 属性为根元素的子元素 */
	public static final int STYLE_ELEMENT = 1;

	/**
	 * @param style STYLE_ELEMENT：属性取自子元素；其它：属性取自根元素的同名属性
	 */
	public static Object xmlToObject(String xml, Class<?> cls, int style) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
			Object bean = cls.newInstance();
			for (Field field : stringFields(cls)) {
				String value = null;
				if (style == STYLE_ELEMENT) {
					// getElementsByTagName searches all descendants, not just direct children, and
					// the first match in document order wins.
					NodeList nodes = root.getElementsByTagName(field.getName());
					if (nodes.getLength() > 0) {
						value = nodes.item(0).getTextContent();
					}
				} else if (root.hasAttribute(field.getName())) {
					value = root.getAttribute(field.getName());
				}
				// A name missing from the XML leaves the field at whatever the constructor set; it
				// is not overwritten with null.
				if (value != null) {
					field.set(bean, value);
				}
			}
			return bean;
		} catch (Exception e) {
			// Every failure, whether bad XML, no usable constructor or a field that can't be set,
			// becomes an IllegalArgumentException that names the target class.
			throw new IllegalArgumentException("xml can not be parsed to " + cls.getSimpleName(), e);
		}
	}

	public static String objectToXml(Object bean) {
		String name = bean.getClass().getSimpleName();
		// For example, UpPay gives the root tag upPay.
		name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append('<').append(name).append('>');
		try {
			for (Field field : stringFields(bean.getClass())) {
				Object value = field.get(bean);
				if (value != null) {
					// Only &, < and > are escaped, which covers element text; quotes are left as
					// they are.
					xml.append('<').append(field.getName()).append('>').append(escape((String) value))
							.append("</").append(field.getName()).append('>');
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return xml.append("</").append(name).append('>').toString();
	}

	private static List<Field> stringFields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : cls.getDeclaredFields()) {
			// setAccessible lets private fields be read and written; the output element order
			// follows the order getDeclaredFields returns.
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
