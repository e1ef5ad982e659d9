/*
 * Exercises small classes one at a time; each test builds its inputs in memory or under a JUnit
 * temporary directory and needs no server. The class loader test compiles a source file with the
 * JDK's system compiler and packs the class into a jar, so it needs a full JDK. The messages test
 * changes the JVM-wide default locale and restores it in finally. The other tests trace parsing,
 * matching, queue order, cloning, attribute storage and frame encoding through worked inputs.
 */
package CyriVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmallPartsTest
{
	@Test
	void relationSpecParsesAndWritesBack() throws Exception
	{
		// Pieces are split on |, trimmed, and one of the four is dropped, leaving three; a leading
		// * gives cardinality 0 against 1 without it, and @ marks a reference.
		Vector<RelationSpec> specs = RelationSpec.parse("*@Orders(Order.Id)| Items(Item.OrderId) |Bad)(|Loose(NoDot)");
		assertEquals(3, specs.size());
		RelationSpec orders = specs.get(0);
		assertEquals(0, orders.cardinality);
		assertTrue(orders.isReference);
		assertEquals("Orders", orders.relationName);
		assertEquals("Order", orders.targetClass);
		assertEquals("Id", orders.targetMember);
		assertEquals("*@Orders(Order.Id)", orders.toString());
		assertEquals("Items(Item.OrderId)", specs.get(1).toString());
		assertEquals(1, specs.get(1).cardinality);
		assertEquals("", specs.get(2).targetClass);
		ProcessingException e = assertThrows(ProcessingException.class, () -> RelationSpec.parse(""));
		assertEquals("The relationship can not be empty", e.getMessage());
	}

	@Test
	void regexMatchesWithModifiersAndAdvances()
	{
		// With flags 6, ^b matches Boat at the start of the second line, so this value turns on
		// both line-start anchoring and case-insensitive matching; abc is passed over.
		RegexMatch m = new RegexPatternWrapper("^b(\\w+)", 6).createMatcher("abc\nBoat\nbuoy");
		assertEquals("oat", m.group(1));
		// advance moves to the next match, buoy, and returns false once no match is left.
		assertTrue(m.advance());
		assertEquals("uoy", m.group(1));
		assertFalse(m.advance());
		// flag 1 wins over flag 2: DOTALL without MULTILINE, so ^ only at the start
		assertNull(new RegexPatternWrapper("^b(.*)", 3).createMatcher("a\nbc").group(1));
		assertEquals("\nbc", new RegexPatternWrapper("a(.*)", 1).createMatcher("a\nbc").group(1));
		// as AttributesPatchRequest walks an attribute path
		RegexMatch path = new RegexPatternWrapper("([_A-Za-z]+)\\/([0-9]+)\\/(.*)").createMatcher("item_name/0/value");
		assertEquals("item_name", path.group(1));
		// group(3) is value, so the text is value/0; the repeated group first takes value/, and
		// advance then takes 0.
		RegexMatch parts = new RegexPatternWrapper("(([_A-Za-z0-9]+)([\\/])*)").createMatcher(path.group(3) + "/0");
		assertEquals("value", parts.group(2));
		assertTrue(parts.advance());
		assertEquals("0", parts.group(2));
	}

	@Test
	void pathMatcherMatchesWholePaths()
	{
		PathMatcher matcher = new PathMatcher();
		matcher.append(new PathSegment("api", false));
		matcher.append(new PathSegment("v*", true));
		matcher.append(new PathSegment("*", false));
		// All three segments match the three parts and the result is 1; a path one part short, or
		// one with a different first part, gives 0.
		assertEquals(1, matcher.matchPrefix(new String[] {"api", "v2", "orders"}));
		assertEquals(0, matcher.matchPrefix(new String[] {"api", "v2"}));
		assertEquals(0, matcher.matchPrefix(new String[] {"web", "v2", "orders"}));
		PathMatcher plain = new PathMatcher();
		plain.append(new PathSegment("a", false));
		plain.append(new PathSegment("b?", false));
		// b? matches the two-letter bc, so ? takes one character here.
		assertEquals(1, plain.matchPrefix(new String[] {"a", "bc"}));
	}

	@Test
	void intRingQueueKeepsOrderAndCapacity()
	{
		IntRingQueue queue = new IntRingQueue();
		queue.setCapacity(2);
		assertEquals(-1, queue.peek());
		assertEquals(0, queue.offer(7));
		assertEquals(0, queue.offer(8));
		assertTrue(queue.isFull());
		// offer returns 0 when the value is stored and 1 when the queue is full, so 9 is refused.
		assertEquals(1, queue.offer(9));
		// removeHead only removes when the head equals the value: with 7 at the head, 8 is refused
		// with 1, and on an empty queue it also returns 1.
		assertEquals(1, queue.removeHead(8));
		assertEquals(0, queue.removeHead(7));
		assertEquals(8, queue.peek());
		assertEquals(1, queue.size());
		assertEquals(0, queue.removeHead(8));
		assertEquals(1, queue.removeHead(8));
		IntRingQueue wide = new IntRingQueue();
		wide.setCapacity(200);
		// A capacity of 200 takes exactly 200 values before isFull reports true.
		for (int i = 0; i < 200; i++) {
			assertEquals(0, wide.offer(i));
		}
		assertTrue(wide.isFull());
	}

	@Test
	void requestStateResetsAndClonesShallow() throws Exception
	{
		RequestState state = new RequestState();
		assertEquals("", state.getFirstValue());
		RequestState copy = (RequestState) state.clone();
		assertNotSame(state, copy);
		assertEquals("", copy.getFourthValue());
		// Calling reset on the original after cloning leaves the copy's values as empty strings.
		state.reset();
		assertEquals("", copy.getSecondValue());
	}

	@Test
	void namedTreeNodeKeepsNameThroughClone()
	{
		NodeOwner owner = new NodeOwner() { };
		NamedTreeNode node = new NamedTreeNode("orders", owner);
		NamedTreeNode copy = (NamedTreeNode) node.clone();
		assertEquals("orders", copy.getName());
		// clone keeps the same owner object rather than a copy of it.
		assertSame(owner, copy.owner);
	}

	@Test
	void rsbItemStoresMergesAndFilters() throws Exception
	{
		RsbItem item = new RsbItem();
		item.addValue("Name", "a");
		item.addValue("name", "b");
		// Names are case-insensitive: Name and name add to one list, which is read back through
		// NAME in insertion order.
		assertEquals(new Vector<Object>(java.util.List.of("a", "b")), item.getValue("NAME"));
		assertEquals("b", item.getIndexedValue("name", 1));
		assertEquals("[0]=[a, b]\r\n", item.toString());
		assertThrows(ProcessingException.class, () -> item.getIndexedValue("name", -1));
		item.putValue("ns:id", "7");
		item.getNamespaces().add("ns");
		// The namespace is registered after the value was stored, yet the bare name id finds
		// ns:id, so the lookup uses the namespaces present at read time.
		assertEquals("7", item.getValue("id"));
		item.addValueAt("tags", "x", 2);
		// Placing x at index 2 fills indexes 0 and 1 with null.
		assertEquals(java.util.Arrays.asList(null, null, "x"), item.getValueList("tags"));
		assertThrows(ProcessingException.class, () -> item.setStringAt("v", 5000));
		assertThrows(ProcessingException.class, () -> item.setCaseSensitive(false));

		RsbItem other = new RsbItem();
		other.putValue("extra", "e");
		other.putValue("name", "c");
		// merge adds missing names and overwrites existing ones, so the a and b under name give
		// way to c.
		item.merge(other);
		assertEquals("e", item.getValue("extra"));
		assertEquals("c", item.getValue("name"));
		RsbItem empty = new RsbItem();
		empty.merge(other);
		assertEquals("e", empty.getValue("extra"));

		// copy shares the underlying values, so a change made through it shows in item; the
		// deepCopy below does not.
		RsbItem shared = RsbItem.copy(item);
		shared.putValue("extra", "changed");
		assertEquals("changed", item.getValue("extra"));
		RsbItem deep = RsbItem.deepCopy(item);
		deep.putValue("extra", "own");
		assertEquals("changed", item.getValue("extra"));

		AttributeFilter filter = new AttributeFilter();
		filter.namePattern = "*a*";
		filter.useWildcards = true;
		HashMap matches = new HashMap();
		item.collectMatchingKeys(filter, matches, false);
		// With wildcards on, *a* matches extra, name and tags but not ns:id.
		assertEquals(java.util.Set.of("extra", "name", "tags"), matches.keySet());
		filter.namespacePattern = "n?";
		filter.namePattern = "id";
		filter.useWildcards = false;
		matches.clear();
		item.collectMatchingKeys(filter, matches, false);
		// The namespace pattern n? together with the name id selects ns:id, which is reported
		// under its stored prefixed key.
		assertEquals(java.util.Set.of("ns:id"), matches.keySet());
		filter.exclude = true;
		matches.clear();
		item.collectMatchingKeys(filter, matches, false);
		assertTrue(matches.isEmpty());

		item.clearValues(null);
		assertNull(item.getValue("name"));
		assertEquals(0, item.indexOf("name"));
	}

	@Test
	void messagesTranslateForJapaneseOnly()
	{
		String english = "No items found.";
		assertEquals("項目が見つかりませんでした。", DynamoMessageBundle.instance.translate(LocaleConstants.JAPANESE, english));
		assertEquals(english, DynamoMessageBundle.instance.translate("en", english));
		// Text with no translation comes back unchanged.
		assertEquals("Other.", DynamoMessageBundle.instance.translate(LocaleConstants.JAPANESE, "Other."));
		Locale saved = Locale.getDefault();
		try {
			// buildMessageFlagged picks its language from the default locale, which is JVM-wide,
			// hence the restore in finally.
			Locale.setDefault(Locale.JAPANESE);
			ProcessingException e = DynamoMessageBundle.buildMessageFlagged(
				"The input value type of {0} is invalid. Only the value types of B, BS, S, SS, N, and NS are available.", "X");
			assertEquals("入力したXの値型は無効です。B、BS、S、SS、N、NSの値型だけが利用可能です。", e.getMessage());
			assertEquals(327683, e.getCode());
			Locale.setDefault(Locale.ENGLISH);
			ProcessingException plain = DynamoMessageBundle.buildMessage("Unknown region [{0}], please select one of the following: [{1}].", "x", "us");
			assertEquals("Unknown region [x], please select one of the following: [us].", plain.getMessage());
			assertEquals(0, plain.getCode());
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	void pluginClassLoaderLoadsFromJarOncePerPath(@TempDir Path dir) throws Exception
	{
		Path source = dir.resolve("Hello.java");
		Files.writeString(source, "package plug; public class Hello { public String toString() { return \"hello from jar\"; } }");
		// The compiler writes plug/Hello.class under dir, matching the package, and the jar entry
		// uses that same path.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.toString()));
		File jar = dir.resolve("plug.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("plug/Hello.class"));
			out.write(Files.readAllBytes(dir.resolve("plug/Hello.class")));
		}
		PluginClassLoader loader = PluginClassLoader.forPath(jar.getPath());
		Class<?> hello = loader.loadClass("plug.Hello");
		assertEquals("hello from jar", hello.getDeclaredConstructor().newInstance().toString());
		// The ./ spelling of the same jar returns the same loader instance, so one loader serves
		// each jar path.
		assertSame(loader, PluginClassLoader.forPath(dir.resolve("./plug.jar").toString()));
	}

	@Test
	void pushPromiseFrameDecodesAndEncodes()
	{
		// type 5, length 6, push id 300 (two-byte varint 0x41 0x2c), field section 0xde 0xad 0xbe 0xef
		byte[] wire = {0x05, 0x06, 0x41, 0x2c, (byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef};
		PushPromiseFrame frame = new PushPromiseFrame();
		frame.decode(wire);
		assertArrayEquals(new byte[] {(byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef}, frame.getEncodedFieldSection());
		assertEquals("[Http3.PushPromiseFrame] Length(6), PushId(300), EncodedFieldSection(deadbeef)", frame.toString());
		// encode writes back exactly the bytes that were decoded.
		assertArrayEquals(wire, frame.encode());
		// an eight-byte push id (RFC 9000's example 0xc2197c5eff14e88c) and an empty field section
		byte[] large = {0x05, 0x08, (byte) 0xc2, 0x19, 0x7c, 0x5e, (byte) 0xff, 0x14, (byte) 0xe8, (byte) 0x8c};
		frame.decode(large);
		assertTrue(frame.toString().contains("PushId(151288809941952652)"));
		assertArrayEquals(large, frame.encode());
		// The length claims 9 bytes but only one follows, and decode throws.
		assertThrows(IllegalStateException.class, () -> new PushPromiseFrame().decode(new byte[] {0x05, 0x09, 0x01}));
	}

	@Test
	void recordsAndExceptions()
	{
		assertEquals(5, new FixedTypeRecord("row", "query").getType());
		assertEquals("X12", new X12EdiSettings().standard);
		// HY000 is the general-error SQLSTATE, and the error code defaults to 0.
		assertEquals("HY000", new GeneralSqlException("failed").getSQLState());
		assertEquals(0, new GeneralSqlException("failed").getErrorCode());
		ReplicationBusyException busy = new ReplicationBusyException("locked");
		assertEquals("locked", busy.getMessage());
		assertEquals("Replication busy: locked", busy.toString());
	}
}
