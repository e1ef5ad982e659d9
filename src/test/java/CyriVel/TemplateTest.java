/*
 * Drives RenderContext over template strings that use the rsb:, api: and arc: prefixes
 * interchangeably. Every test shares one context, so attributes set with setm stay visible to
 * later renders in the same test. Output collects in out, which render clears each time, while
 * feed and context.errors keep everything accumulated.
 */
package CyriVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import org.junit.jupiter.api.Test;

class TemplateTest
{
	private final RsbItem input = new RsbItem();
	private final HashMap<String, RsbItem> items = new HashMap<String, RsbItem>();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream feed = new ByteArrayOutputStream();
	/**
	 * The context holds the input item, the named items, the main output and the feed. The tests
	 * fill the input item and the map directly and then read results back from them.
	 */
	private final RenderContext context = new RenderContext(input, items, out, feed);

	private String render(String template) throws ProcessingException
	{
		// Only out is cleared between renders. feed and errors keep building up across calls.
		out.reset();
		context.render(template);
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void printWritesDecodedBodyAndFeed() throws Exception
	{
		input.putValue("data", "R0hJ");
		items.put("order", new RsbItem());
		items.get("order").putValue("data", "Sks=");
		// Tag bodies are Base64: QUJD gives ABC, [data] reads the input's R0hJ and gives GHI, and
		// [order.data] reads Sks= and gives JK. [missing] prints nothing, and the text outside
		// tags does not appear. With printtofeed, DEF goes to the output and to the feed.
		assertEquals("ABCGHIJKDEF", render("<rsb:print>QUJD</rsb:print> text <api:print>[data]</api:print>\n"
			+ "<arc:print>[order.data]</arc:print><rsb:print>[missing]</rsb:print>"
			+ "<rsb:print literal=\"true\" printtofeed=\"TRUE\">REVG</rsb:print>"));
		assertEquals("DEF", feed.toString(StandardCharsets.UTF_8));
		// literal: the reference is not evaluated, and "[x]" is no Base64
		assertThrows(TagParseException.class, () -> render("<rsb:select value=\"x\">\n<rsb:when value=\"x\">\n"
			+ "<rsb:print literal=\"true\">[x]</rsb:print></rsb:when></rsb:select>"));
		assertEquals(1, context.errors.size());
		assertTrue(context.errors.get(0).startsWith("line 3: "), context.errors.get(0));
		assertThrows(TagParseException.class, () -> render("<rsb:print literal=\"false\">QUJD</rsb:print>"));
	}

	@Test
	void selectRunsTheMatchingBranchOrOtherwise() throws Exception
	{
		input.putValue("status", "shipped");
		String branches = "<api:when value=\"open\"><api:print>T1A=</api:print></api:when>"
			+ "<api:otherwise><api:print>T1Q=</api:print></api:otherwise>"
			+ "<api:when value=\"shipped\"><api:print>U0g=</api:print></api:when></api:select>";
		// The otherwise branch comes before the shipped branch, yet shipped still matches, so
		// otherwise runs only when no when matches.
		assertEquals("SH", render("<api:select value=\"[status]\">" + branches));
		input.putValue("status", "open");
		assertEquals("OP", render("<api:select attr=\"status\">" + branches));
		// There is no item named other, so its status has no value and the otherwise branch runs.
		assertEquals("OT", render("<api:select attr=\"other.status\">" + branches));
		TagParseException e = assertThrows(TagParseException.class,
			() -> render("<rsb:select value=\"a\" attr=\"b\"></rsb:select>"));
		assertEquals("Both value OR attr cannot be specified for rsb:select.", e.getMessage());
		assertThrows(TagParseException.class, () -> render("<rsb:select></rsb:select>"));
		assertThrows(TagParseException.class, () -> render("<rsb:select value=\"a\">"));
	}

	@Test
	void setmSetsAttributesThatSelectReads() throws Exception
	{
		// A setm body holds one name = value per line. Blank lines are skipped, double quotes are
		// removed from a value, and '''…''' spans lines. Without item the attributes go on the
		// input item.
		assertEquals("SH", render("<arc:setm item=\"order\">\n status = shipped\n\n note = \"a=b\"\n"
			+ " text = '''first\nsecond'''\n</arc:setm><arc:setm>plain=1</arc:setm>"
			+ "<arc:select attr=\"order.status\"><arc:when value=\"shipped\"><arc:print>U0g=</arc:print></arc:when>"
			+ "</arc:select>"));
		assertEquals("a=b", items.get("order").getAttribute("note"));
		assertEquals("first\nsecond", items.get("order").getAttribute("text"));
		assertEquals("1", input.getAttribute("plain"));
		TagParseException e = assertThrows(TagParseException.class,
			() -> render("<rsb:setm name=\"x\">a=1</rsb:setm>"));
		assertEquals("Unknown attribute \"name\".", e.getMessage());
		// A line with nothing before the equals sign is rejected.
		assertThrows(TagParseException.class, () -> render("<rsb:setm>=1</rsb:setm>"));
	}
}
