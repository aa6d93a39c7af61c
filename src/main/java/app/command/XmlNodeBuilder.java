/*
 * Base for request builders that assemble XML by hand. Subclasses override toCommandString, whose
 * default returns an empty string. They use the append helpers, which escape text content with a
 * private escapeXml.
 */
package app.command;

import app.util2.StringUtils;

public abstract class XmlNodeBuilder {
	
	/**
	 * 当非空时，才添加标签
	 * @param builder
	 * @param tag
	 * @param contents
	 */
	public void AppendIfNotNull(StringBuilder builder, String tag, String contents) {
		if (!StringUtils.isNullOrTrimEmpty(contents)) {
			builder.append("<" + tag + ">" + escapeXml(contents) + "</" + tag + ">");
		}
	}

    /**
     * For tag DeskNo, content A&1 gives <DeskNo>A&amp;1</DeskNo>, and content that
     * StringUtils.isNullOrTrimEmpty reports as blank gives <DeskNo/>. The tag name itself is not
     * escaped.
     */
    public void AppendNode(StringBuilder builder, String tag, String content) {
        if (!StringUtils.isNullOrTrimEmpty(content)) {
            builder.append("<" + tag + ">" + escapeXml(content) + "</" + tag + ">");
        } else {
            builder.append("<" + tag + "/>");
        }
    }

    /**
     * Appends a raw fragment with no tag and no escaping, so the caller must pass well-formed XML.
     */
    public void AppendNodeIfNotNull(StringBuilder builder, String content) {
    	if (!StringUtils.isNullOrTrimEmpty(content)) {
    		builder.append(content);
    	}
    }
    
	public String toCommandString() {
		return StringUtils.emptyString();
	}

	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
