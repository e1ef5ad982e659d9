/*
 * Parses a set tag into name and value assignments and applies them when the tag is rendered. The
 * constructor accepts only the item and ns attributes and keeps the tag text as code. execute
 * records the line number, pushes this tag on the context, runs executeSet and pops the tag
 * whether or not execution failed. executeSet parses every line through parseSetCodes first, then
 * runs each resulting SetItem in order and wraps any failure together with the original code text.
 */
package CyriVel;

import java.util.Enumeration;
import java.util.Vector;

public class SetStatement implements RenderListener {
  static final KeywordName SET_KIND = new KeywordName("setm", "rsb:setm", "api:setm", "arc:setm");

  // Data members
  private String name = null, item, namespace, code;
  private TagElement element;

  public SetStatement(TagElement element) throws TagParseException {
    this.element = element;
    this.name = SET_KIND.resolveName(element);
    String item = null, code = this.element.getText();
    String namespace = null;
    for (Enumeration e = this.element.attributes.elements(); e.hasMoreElements();) {
      TagAttribute attribute = (TagAttribute) e.nextElement();
      String name = attribute.getName(), value = attribute.getValue();
      if (name.equals("item")) {
        item = value;
      }
      else if (name.equals("ns")) {
        namespace = value;
      }
      else {
        // Any attribute other than item and ns makes construction fail.
        throw new TagParseException(this.getName(), "Unknown attribute \"" + name + "\".", this.element);
      }
    }
    setAttributes(item, code, namespace);
  }

  private void setAttributes(String item, String code, String namespace) throws TagParseException {
    this.item = item;
    this.code = code;
    this.namespace = namespace;
  }

  // RenderListener
  @Override
  public void execute(RenderContext context) throws ProcessingException {
    // The pop in finally keeps the context stack balanced on failure; a failure is reported
    // through reportError and then rethrown.
    context.setLineNumber(element.line);
    context.pushTag(this);
    try {
      executeSet(this, context);
    }
    catch (ProcessingException e) {
      context.reportError(this, e);
      throw e;
    }
    finally {
      context.popTag(this);
    }
  }

  // Implementation
  public static void executeSet(SetStatement set, RenderContext context) throws ProcessingException {
    // Parse the code into its parts
    Vector codes = parseSetCodes(set);

    // All lines are parsed before the first item runs, so a malformed line stops the set before
    // any assignment is applied; parse errors are not rewrapped by this catch.
    try {
      for (int i = 0; i < codes.size(); i++) {
        SetItem.execute((SetItem) codes.get(i), context);
      }
    }
    catch (ProcessingException e) {
      throw new TagParseException(set.getName(), "Failed to execute set code: \"" + set.code + "\". Error: " + ExceptionMessages.getMessage(e), set.element);
    }
  }

  private static Vector parseSetCodes(SetStatement set) throws ProcessingException {
    Vector codes = new Vector();
    String newline = "\n";
    String[] lines = StringUtils.split(set.code, false, newline);
    if (lines != null) {
      for (int i = 0; i < lines.length; i++) {
        String line = lines[i];
        if (! StringUtils.isBlank(line)) {
          int index = line.indexOf('=');
          // A line with no equals sign, or one that starts with it, is rejected; only the first
          // equals sign splits the line, so a=b=c assigns b=c to a.
          if (index <= 0) {
            throw new TagParseException(set.getName(), "Invalid set code: \"" + line + "\".", set.element);
          }
          String name = line.substring(0, index).trim();
          String value = line.substring(index + 1).trim();
          if (value.startsWith("'''")) {
            // Multi-line
            value = value.substring(3);
            // Raw lines after an opening triple quote are consumed and joined with newlines until
            // one ends with the closing triple quote, so a = '''x followed by y''' gives x, a
            // newline, then y. If the text runs out first, the value keeps everything that was
            // read.
            while (! value.endsWith("'''") && i < lines.length - 1) {
              value = value + newline + lines[++i];
            }
            if (value.endsWith("'''")) {
              value = value.substring(0, value.length() - 3);
            }
          }
          else if (value.startsWith("\"")) {
            // Strip surrounding double quotes
            value = value.substring(1);
            // Only the leading quote is required, and a trailing quote is removed only if present,
            // so "abc becomes abc.
            if (value.endsWith("\"")) {
              value = value.substring(0, value.length() - 1);
            }
          }
          // Every item carries the tag's item and ns attributes along with its own name and value.
          codes.add(new SetItem(set.getName(), set.item, name, value, set.namespace, null));
        }
      }
    }
    return codes;
  }

  // Accessor methods
  public String getName() {
    return name;
  }

}
