// Replacement work-order server (a stand-in for the real one, which cannot be had here): reading
// and writing the XML shapes the app's SerializationHelper reads and writes.
package workserver;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

final class Xml
{
    private Xml()
    {
    }

    /** Parses text (already decoded) into its root element; a bad document gives null. */
    static Element parse(String text)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** One property per child element of the root, as the app writes them; empty ones are left out. */
    static LinkedHashMap<String, String> properties(Element root)
    {
        LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
        for (Element child : children(root))
        {
            String value = child.getTextContent();
            if (value != null && value.length() > 0)
                properties.put(child.getNodeName(), value);
        }
        return properties;
    }

    static List<Element> children(Element parent)
    {
        List<Element> elements = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                elements.add((Element) nodes.item(i));
        return elements;
    }

    static LinkedHashMap<String, String> attributes(Element element)
    {
        LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
        for (int i = 0; i < element.getAttributes().getLength(); i++)
        {
            Node attribute = element.getAttributes().item(i);
            attributes.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        return attributes;
    }

    static String escape(String text)
    {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray())
        {
            if (c == '&')
                sb.append("&amp;");
            else if (c == '<')
                sb.append("&lt;");
            else if (c == '>')
                sb.append("&gt;");
            else if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * {@code <name><Key>value</Key>...</name>}; null values are left out and an empty value is an
     * empty element, which the app loads as null (so it clears what it held).
     */
    static void item(StringBuilder sb, String name, Map<String, String> properties)
    {
        sb.append('<').append(name).append('>');
        for (Map.Entry<String, String> property : properties.entrySet())
        {
            if (property.getValue() == null)
                continue;
            if (property.getValue().length() == 0)
                sb.append('<').append(property.getKey()).append("/>");
            else
                sb.append('<').append(property.getKey()).append('>').append(escape(property.getValue())).append("</").append(property.getKey()).append('>');
        }
        sb.append("</").append(name).append('>');
    }

    static String item(String name, Map<String, String> properties)
    {
        StringBuilder sb = new StringBuilder();
        item(sb, name, properties);
        return sb.toString();
    }

    /** {@code <ArrayOfName><Name>...</Name>...</ArrayOfName>} */
    static String list(String name, List<? extends Map<String, String>> items)
    {
        StringBuilder sb = new StringBuilder("<ArrayOf").append(name).append('>');
        for (Map<String, String> properties : items)
            item(sb, name, properties);
        return sb.append("</ArrayOf").append(name).append('>').toString();
    }
}
