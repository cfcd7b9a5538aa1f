package com.solrerix.rest.translation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.solrerix.rest.ArrayType;
import com.solrerix.rest.RESTResponse;
import com.solrerix.rest.SaveResponse;

/**
 * Reads the body of a 409 save answer into SaveResponse, its ConflictChoice list and their
 * Choices. Each child element fills the public field of the same name; a list field takes one
 * object per child element, of the class its ArrayType names.
 */
public class SaveResponseTranslator
{
	private ConverterProvider _converters;

	public SaveResponseTranslator(ConverterProvider converters)
	{
		_converters = converters;
	}

	public RESTCallResult<SaveResponse> Process(HttpResponse response, InputStream content) throws IOException
	{
		RESTCallResult<SaveResponse> result = new RESTCallResult<SaveResponse>();
		result.CopyAllButContent(new RESTResponse(response));

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			result.Content = Translate(factory.newDocumentBuilder().parse(content).getDocumentElement(), SaveResponse.class);
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// A body that is not XML, or a value that does not fit its field.
			throw new IOException(e);
		}
		return result;
	}

	private <T> T Translate(Element element, Class<T> type) throws Exception
	{
		T item = type.newInstance();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (!(node instanceof Element))
				continue;

			Field field;
			try
			{
				field = type.getField(node.getNodeName());
			}
			catch (NoSuchFieldException e)
			{
				continue;
			}

			ArrayType arrayType = field.getAnnotation(ArrayType.class);
			if (arrayType != null)
			{
				ArrayList<Object> list = new ArrayList<Object>();
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
				{
					if (child instanceof Element)
						list.add(Translate((Element) child, arrayType.value()));
				}
				field.set(item, list);
			}
			else
			{
				field.set(item, _converters.Convert(node.getTextContent(), field.getType()));
			}
		}
		return item;
	}
}
