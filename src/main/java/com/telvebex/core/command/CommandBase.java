/*
 * Base for commands that render themselves as XML text, with helpers that append element nodes or
 * prebuilt fragments to a StringBuilder without escaping.
 */
package com.telvebex.core.command;

import com.telvebex.core.utils.StringUtil;

public abstract class CommandBase {
    public String toCommandString() {
        return StringUtil.emptyString();
    }

    /**
     * An empty value gives a self-closing tag: "DeskNo" with "A1" yields <DeskNo>A1</DeskNo>, and
     * with "" yields <DeskNo/>.
     */
    public void AppendNode(StringBuilder sb, String NodeName, String val) {
        if (!StringUtil.isEmptyString(val))
            sb.append("<" + NodeName + ">" + val + "</" + NodeName + ">");
        else {
            sb.append("<" + NodeName + "/>");
        }
    }

    public void AppendIfNotNull(StringBuilder sb, String NodeName, String val) {
        if (!StringUtil.isEmptyString(val))
            sb.append("<" + NodeName + ">" + val + "</" + NodeName + ">");
    }

    public void AppendNodeIfNotNull(StringBuilder sb, String node) {
        if (!StringUtil.isEmptyString(node))
            sb.append(node);
    }
}
