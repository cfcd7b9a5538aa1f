/*
 * Converts business objects to and from a flat XML form: an element named after the class's simple
 * name, with one child element per property holding its value as text. Each deserialize path
 * parses with a DOM builder set up by DisableExternalEntities. It then gets new instances from the
 * injected Guice injector through CreateInstanceOf and fills them through PopulateFrom. The
 * HttpResponse overloads only unwrap the response body. Serialize writes properties in a fixed
 * order and leaves out empty values, and every checked failure surfaces as a RuntimeException.
 */
package com.solrerix.rest;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.solrerix.Linq;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Singleton
public class SerializationHelper
{
	@Inject
	Injector _injector;

	/**
	 * Any failure from the injector, such as a type it cannot construct, is rethrown unchecked
	 * with the original as its cause.
	 */
	public <T extends ISerializable> T CreateInstanceOf(Class<T> type)
	{
		try
		{
			return _injector.getInstance(type);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public <T extends ISerializable> T DeserializeSingle(InputStream source, Class<T> type)
	{
		T businessObject = CreateInstanceOf(type);
		return DeserializeSingle(source, businessObject);
	}

	/**
	 * Fills and returns the caller's own object from the children of the document's root element;
	 * the root's name is not checked against the object's type.
	 */
	public <T extends ISerializable> T DeserializeSingle(InputStream source, T businessObject)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DisableExternalEntities(factory);
		Document dom;

		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			dom = builder.parse(source);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		PopulateFrom(dom.getDocumentElement(), businessObject);
		return businessObject;
	}

	public <T extends ISerializable> T DeserializeSingle(HttpResponse response, T businessObject)
	{
		try
		{
			return DeserializeSingle(response.getEntity().getContent(), businessObject);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public <T extends ISerializable> T DeserializeSingle(HttpResponse response, Class<T> type)
	{
		try
		{
			return DeserializeSingle(response.getEntity().getContent(), type);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public <T extends ISerializable> ArrayList<T> DeserializeMultiple(InputStream source, Class<T> type)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DisableExternalEntities(factory);
		Element root;
		ArrayList<T> businessObjects = new ArrayList<T>();

		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(source);
			root = dom.getDocumentElement();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		// Matches descendants at any depth below the root, in document order, by the simple class
		// name, e.g. StreetName for <StreetName> elements; the root itself is not included, and no
		// match yields an empty list.
		NodeList items = root.getElementsByTagName(type.getSimpleName());

		for (int i = 0; i < items.getLength(); i++)
		{
			// Each element gets its own new instance, so items share no state.
			T businessObject = CreateInstanceOf(type);
			PopulateFrom(items.item(i), businessObject);

			businessObjects.add(businessObject);
		}

		return businessObjects;
	}

	public <T extends ISerializable> ArrayList<T> DeserializeMultiple(HttpResponse response, Class<T> type)
	{
		try
		{
			return DeserializeMultiple(response.getEntity().getContent(), type);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	// Parsers that do not support one of these features keep their defaults.
	private static void DisableExternalEntities(DocumentBuilderFactory factory)
	{
		// Entity references stay in the tree as reference nodes instead of being replaced by their
		// content.
		factory.setExpandEntityReferences(false);
		try
		{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}
		catch (Exception e)
		{
		}
		try
		{
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
		}
		try
		{
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (Exception e)
		{
		}
	}

	private <T extends ISerializable> void PopulateFrom(Node item, T businessObject)
	{
		// Every child node counts as a property, including whitespace text between elements, which
		// arrives with the name #text and a null value because text nodes have no children.
		NodeList properties = item.getChildNodes();

		for (int j = 0; j < properties.getLength(); j++)
		{
			Node property = properties.item(j);

			String name = property.getNodeName();

			// Only the first child's value is read: <Name>Main</Name> gives "Main", <Name/> gives
			// null, and an element whose first child is another element also gives null.
			Node child = property.getFirstChild();
			boolean isNull = (child == null);

			String valueAsString = null;
			if (!isNull)
			{
				valueAsString = child.getNodeValue();
			}

			// Editable objects are loaded through loadPropertyValue instead of the general setter.
			if (businessObject instanceof EditableBusinessBase)
				((EditableBusinessBase) businessObject).loadPropertyValue(name, valueAsString);
			else
				businessObject.setPropertyValue(name, valueAsString);
		}
	}

	public <T extends ISerializable> String Serialize(T businessObject)
	{
		// Throws NullPointerException on a null object before any output is built.
		businessObject.getClass();

		StringBuilder sb = new StringBuilder(128);

		String name = businessObject.getClass().getSimpleName();

		AppendTag(sb, name, false);

		List<String> properties = Linq.ToArrayList(businessObject.getProperties());
		// Sorting first fixes the order of all other properties by case-sensitive String order, so
		// "Zip" comes before "area"; the named properties are then moved by Linq.MoveItemToTop in
		// this call order.
		Collections.sort(properties);

		Linq.MoveItemToTop(properties, "UserFriendlyUniqueValue");
		Linq.MoveItemToTop(properties, "PropertiesThatAreDynamicallyReadonly");
		Linq.MoveItemToTop(properties, "ObjectCanBeEdited");
		Linq.MoveItemToTop(properties, "ObjectCanBeDeleted");
		Linq.MoveItemToTop(properties, "DataUrl");
		Linq.MoveItemToTop(properties, "BrokenRulesDisplayString");

		for (String property : properties)
		{
			String valueAsString = businessObject.getPropertyValue(property);

			// Values only appear as element text, so only &, < and > are escaped. & goes first so
			// the entities added afterwards are not escaped again. For example "a<b&c" becomes
			// "a&lt;b&amp;c".
			if (valueAsString != null)
				valueAsString = valueAsString.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

			AppendProperty(sb, property, valueAsString);
		}

		AppendTag(sb, name, true);

		return sb.toString();
	}

	private void AppendProperty(StringBuilder sb, String property, String value)
	{
		// Null and empty values both produce no element, so a property set to "" is absent from
		// the XML.
		if (value == null || value.length() == 0)
			return;

		AppendTag(sb, property, false);
		sb.append(value);
		AppendTag(sb, property, true);
	}

	private void AppendTag(StringBuilder sb, String tag, boolean end)
	{
		// Writes <tag> or </tag>; the tag name itself is not escaped.
		sb.append("<");

		if (end)
			sb.append("/");

		sb.append(tag);
		sb.append(">");
	}
}
