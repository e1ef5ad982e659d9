/*
 * Implements a select/switch template tag that resolves one value and renders the child
 * when-branches that accept it, falling back to an otherwise branch when none does. The
 * constructor checks that exactly one of the value and attr attributes is given. bindChild
 * detaches an otherwise child, so execute's loop sees only the remaining children. execute runs
 * the branches between pushTag and popTag.
 */
package CyriVel;

import java.util.Enumeration;

public class ParamSourceTag implements RenderListener, TagHandler
{
    static final KeywordName SELECT_TOKENS = new KeywordName("select", "rsb:select", "api:select", "arc:select", "switch");
    private String tagName = null;
    private TemplateExpression valueParam;
    private TemplateExpression attrParam;

    private OtherwiseTag fallback;
    private TagElement owner;

    public ParamSourceTag(TagElement owner) throws TagParseException {
        this.owner = owner;
        this.tagName = SELECT_TOKENS.resolveName(this.owner);
        Enumeration attributes = this.owner.attributes.elements();

        // Attribute names compare case-insensitively, and any name other than value or attr fails
        // parsing. A repeated attribute replaces the earlier one.
        while(attributes.hasMoreElements()) {
            TagAttribute attribute = (TagAttribute)attributes.nextElement();
            String name = attribute.getName();
            String value = attribute.getValue();
            if (name.equalsIgnoreCase("value")) {
                this.valueParam = new TemplateExpression(value, this.owner);
            } else {
                if (!name.equalsIgnoreCase("attr")) {
                    throw new TagParseException(this.getTagName(), "Unknown attribute " + name + ".", this.owner);
                }

                this.attrParam = new TemplateExpression(value, this.owner);
            }
        }

        // Exactly one of value and attr is required.
        if (this.valueParam == null && this.attrParam == null) {
            throw new TagParseException(this.getTagName(), "The parameter value OR attr must be specified for " + this.getTagName() + ".", this.owner);
        } else if (this.valueParam != null && this.attrParam != null) {
            throw new TagParseException(this.getTagName(), "Both value OR attr cannot be specified for " + this.getTagName() + ".", this.owner);
        }
    }

    @Override
    public void execute(RenderContext ctx) throws ProcessingException {
        boolean handled = false;
        ctx.setLineNumber(this.owner.line);
        ctx.pushTag(this);

        try {
            // A null result skips every when branch, so only the fallback can run.
            String selected = resolveValue(this, ctx);

            // A RenderInterrupt thrown by a branch or by the fallback ends this tag's rendering
            // quietly, without reaching the error handler below.
            try {
                if (selected != null) {
                    Enumeration children = this.owner.getChildren().elements();

                    // Every when branch whose accepts returns true is run, not just the first. A
                    // TagSkipException thrown by a branch still counts as handled.
                    while(children.hasMoreElements()) {
                    	TagElement element = (TagElement) children.nextElement();
                        if (element.handler instanceof WhenTag) {
                        	WhenTag  whenTag = (WhenTag) element.handler;
                            if (whenTag.accepts(selected, ctx)) {
                                try {
                                	whenTag.handle(ctx);
                                    handled = true;
                                } catch (TagSkipException skip) {
                                    handled = true;
                                }
                            }
                        }
                    }
                }

                // the otherwise branch runs only when no when branch matched
                if (!handled && this.fallback != null) {
                    this.fallback.execute(ctx);
                }
            } catch (RenderInterrupt interrupt) {
            }
        } catch (ProcessingException error) {
            // Processing errors are reported with this tag as context and then rethrown; popTag in
            // the finally block keeps the tag stack balanced in every case.
            ctx.reportError(this, error);
            throw error;
        } finally {
            ctx.popTag(this);
        }

    }

    /**
     * With attr, the text before the first dot names a source and the rest names the attribute:
     * item.sku reads sku from source item. Without a dot, dot is -1, so substring(0) passes the
     * whole path, e.g. sku, to the default source.
     */
    public static String resolveValue(ParamSourceTag tag, RenderContext ctx) throws ProcessingException {
        String result;
        if (tag.valueParam != null) {
            result = tag.valueParam.evaluate(ctx);
        } else {
            String attrPath = tag.attrParam.evaluate(ctx);
            int dot = attrPath.indexOf('.');
            if (dot != -1) {
                result = ctx.getSource(attrPath.substring(0, dot)).getAttribute(attrPath.substring(dot + 1));
            } else {
                result = ctx.getDefaultSource().getAttribute(attrPath.substring(dot + 1));
            }
        }

        return result;
    }

    @Override
    public void bindChild(TagElement child) {
        // Removing the otherwise child keeps execute's child loop from meeting it. If several are
        // bound, the last one becomes the fallback.
        if (child.handler instanceof OtherwiseTag) {
            this.owner.removeChild(child);
            this.fallback = (OtherwiseTag)child.handler;
        }

    }

    public String getTagName() {
        return this.tagName;
    }		
}
