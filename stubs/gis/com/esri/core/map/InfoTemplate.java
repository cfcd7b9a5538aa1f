// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.map;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Popup title and content. In a template, {name} is replaced by the graphic's attribute of that
 * name when the graphic has one (a null value gives empty text); all other text is kept as it is.
 */
public class InfoTemplate {
	private static final Pattern FIELD = Pattern.compile("\\{([^{}]+)\\}");
	private String _title;
	private String _content;

	public InfoTemplate() {
	}

	public InfoTemplate(String title, String content) {
		_title = title;
		_content = content;
	}

	public void setTitleTemplate(String title) {
		_title = title;
	}

	public void setContentTemplate(String content) {
		_content = content;
	}

	public String getContent(Graphic graphic) {
		return fill(_content, graphic);
	}

	private static String fill(String template, Graphic graphic) {
		if (template == null || graphic == null) {
			return template;
		}
		Matcher m = FIELD.matcher(template);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			if (!graphic.getAttributes().containsKey(m.group(1))) {
				m.appendReplacement(out, Matcher.quoteReplacement(m.group()));
				continue;
			}
			Object value = graphic.getAttributeValue(m.group(1));
			m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		m.appendTail(out);
		return out.toString();
	}
}
