/*
 * Template tag that prints its body as bytes to the render output and, when enabled, to the feed
 * stream. The constructor reads the tag's name, body and attributes. execute wraps print in tag
 * tracking, and print gets its bytes from toBytes, which takes the text from evaluate: the raw
 * body when literal, otherwise a template expression compiled once on first use and cached.
 */
package CyriVel;

import java.io.OutputStream;
import java.util.Enumeration;

public class PrintElement
    implements RenderListener
{

    public PrintElement(TagElement tagElement)
        throws TagParseException
    {
        name = null;
        text = new StringBuffer();
        expression = null;
        literal = false;
        printToFeed = false;
        element = tagElement;
        name = NAME.resolveName(element);
        text.append(element.body);
        // Only printtofeed and literal with the value true, in any case, are accepted; any other
        // name throws TagParseException, and so does either of these two with a value other than
        // true, which falls to the unknown-attribute branch.
        for(Enumeration enumeration = element.attributes.elements(); enumeration.hasMoreElements();)
        {
            TagAttribute attribute = (TagAttribute)enumeration.nextElement();
            String attributeName = attribute.getName();
            String attributeValue = attribute.getValue();
            if(attributeName.equalsIgnoreCase("printtofeed") && attributeValue.toLowerCase().equals("true"))
            {
                printToFeed = true;
            } else
            if(attributeName.equalsIgnoreCase("literal") && attributeValue.toLowerCase().equals("true"))
            {
                literal = true;
            } else
            {
                throw new TagParseException(getName(), (new StringBuilder()).append("Unknown attribute \"").append(attributeName).append("\".").toString(), element);
            }
        }

    }

    /**
     * Adds to the body; for a non-literal element this affects output only before evaluate first
     * compiles the expression, since the compiled one is cached.
     */
    void append(String s)
        throws ProcessingException
    {
        text.append(s);
    }

    /**
     * pushTag and popTag always bracket rendering. Errors are reported to the context first and then
     * rethrown.
     */
    @Override
    public void execute(RenderContext context)
        throws ProcessingException
    {
        context.setLineNumber(element.line);
        context.pushTag(this);
        try
        {
            print(this, context);
        }
        catch(ProcessingException exception)
        {
            context.reportError(this, exception);
            throw exception;
        }
        finally
        {
            context.popTag(this);
        }
    }

    public static void print(PrintElement printElement, RenderContext context)
        throws ProcessingException
    {
        try
        {
            // Null text prints nothing. The bytes go to the context's stream when there is one,
            // and also to the feed stream when printToFeed is set and a feed stream exists; any
            // failure, IO errors included, becomes a TagParseException tied to the element.
            byte bytes[] = toBytes(printElement, context, OutputConstants.BASE64);
            if(bytes == null)
                return;
            OutputStream outputstream = context.getOutputStream();
            if(outputstream != null)
                outputstream.write(bytes);
            if(printElement.printToFeed && context.feedStream != null)
                context.feedStream.write(bytes);
        }
        catch(Exception exception)
        {
            throw new TagParseException(printElement.getName(), ExceptionMessages.getMessage(exception), printElement.element);
        }
    }
    
    /**
     * With decodeBase64 true, the text is Base64-decoded; print always passes OutputConstants.BASE64.
     */
    static byte[] toBytes(PrintElement printElement, RenderContext context, boolean decodeBase64)
        throws ProcessingException
    {
        byte bytes[] = null;
        String text = evaluate(printElement, context);
        if(text != null)
            if(decodeBase64)
                bytes = Base64Utils.decode(text);
            else
                bytes = Base64Utils.getBytes(text);
        return bytes;
    }

    static String evaluate(PrintElement printElement, RenderContext context)
        throws ProcessingException
    {
        String result;
        if(printElement.literal)
        {
            result = printElement.text.toString();
        } else
        {
            // Compiled once from the body on first use and reused afterwards.
            if(printElement.expression == null)
                printElement.expression = new TemplateExpression(printElement.text.toString(), printElement.element, false);
            result = printElement.expression.evaluate(context);
        }
        return result;
    }

    public String getName()
    {
        return name;
    }

    private String name;
    private StringBuffer text;
    private TemplateExpression expression;
    boolean literal;
    private TagElement element;
    boolean printToFeed;
    /**
     * Tag names this element answers to; the constructor resolves the element's name through it.
     */
    static final KeywordName NAME;
    
    static 
    {
        NAME = new KeywordName("print", "rsb:print", "api:print", "arc:print");
    }
}
