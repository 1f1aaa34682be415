package zenmefen.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;

import org.junit.Test;

import zenmefen.runtime.RuntimeTestSupport;
import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.connectorparser.PCutpointDeclarationParameterInput;
import zenmefen.util.distribution.ZenmefenInputStream;
import zenmefen.util.distribution.ZenmefenOutputStream;
import zenmefen.util.distribution.ZenmefenThreadCflow;

/**
 * Distribution: every write to a ZenmefenSocket is a frame carrying the writer's cflow, which
 * the reading thread sees through ZenmefenThreadCflow and cflow pointcuts.
 */
public class DistributionTest {

	/**
	 * A write from a thread with an empty stack is a frame with a zero count; two writes in a row
	 * read back as their bytes.
	 */
	@Test
	public void emptyStackFramesWithZeroCount() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZenmefenOutputStream out = new ZenmefenOutputStream(bytes);
		// 0xff checks that a payload byte with the top bit set is not read back as -1, the end of
		// the stream.
		out.write(new byte[] { 'a', (byte) 0xff });
		out.write(new byte[] { 'b' });
		out.flush();
		// Each frame is a four-byte count (0 for the empty stack), a four-byte length, then the
		// bytes. For these two writes that is 8 + 2 + 8 + 1 = 19 bytes.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 0, 2, 'a', (byte) 0xff, 0, 0, 0, 0, 0, 0, 0, 1, 'b' }, bytes.toByteArray());
		byte[] b = new byte[3];
		DataInputStream in = new DataInputStream(new ZenmefenInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// readFully takes three bytes across both frames; the reader never sees where one frame
		// ends.
		in.readFully(b);
		assertArrayEquals(new byte[] { 'a', (byte) 0xff, 'b' }, b);
		assertEquals(-1, in.read());
		// Frames with a zero count leave the reading thread with no cflow: null, not an empty
		// array.
		assertNull(ZenmefenThreadCflow.get());
	}

	/** An empty frame (write of zero bytes) gives read() no byte: it goes on to the next frame. */
	@Test
	public void emptyFrameGivesNoByte() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZenmefenOutputStream out = new ZenmefenOutputStream(bytes);
		out.write(new byte[] { 'a' });
		// Zero-byte writes still make frames. The reader skips them, and one at the very end still
		// gives -1.
		out.write(new byte[0]);
		out.write(new byte[] { 'b' });
		out.write(new byte[0]);
		out.flush();
		ZenmefenInputStream in = new ZenmefenInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals('a', in.read());
		assertEquals('b', in.read());
		assertEquals(-1, in.read());
	}

	/**
	 * Each send is one write and so one frame, written while send is on the client's stack.
	 */
	static final String NET = "package q;\n"
			+ "public class Net {\n"
			+ "	public void send(java.io.OutputStream o, String s) throws java.io.IOException { o.write(s.getBytes()); o.flush(); }\n"
			+ "	public void handle(String s) { System.out.println(\"S handle \" + s); }\n"
			+ "}\n";

	/**
	 * The program: q.Main (not trapped) runs a server thread and the client on the loopback address;
	 * q.Net's methods are trapped. The server prints what it reads and the cflow it received.
	 */
	static final String MAIN = "package q;\n"
			+ "import java.io.*;\n"
			+ "import java.net.*;\n"
			+ "import zenmefen.util.distribution.*;\n"
			+ "public class Main {\n"
			+ "	static String read(InputStream in, int n) throws IOException {\n"
			+ "		byte[] b = new byte[n];\n"
			+ "		new DataInputStream(in).readFully(b);\n"
			+ "		String[] c = ZenmefenThreadCflow.get();\n"
			+ "		return new String(b) + \" \" + (c == null ? null : java.util.Arrays.asList(c));\n"
			+ "	}\n"
			+ "	public static void main(String[] a) throws Exception {\n"
			+ "		final Net net = new Net();\n"
			+ "		final ServerSocket server = new ZenmefenServerSocket(0, 1, InetAddress.getLoopbackAddress());\n"
			+ "		System.out.println(\"C stack \" + zenmefen.runtime.RuntimeContext.getStackContents().length);\n"
			+ "		Thread t = new Thread() { public void run() { try {\n"
			+ "			InputStream in = server.accept().getInputStream();\n"
			+ "			net.handle(\"first\");\n"
			+ "			System.out.println(\"S read \" + read(in, 5));\n"
			+ "			net.handle(\"second\");\n"
			+ "			System.out.println(\"S read \" + read(in, 6));\n"
			+ "			net.handle(\"third\");\n"
			+ "			System.out.println(\"S end \" + in.read());\n"
			+ "		} catch (Exception e) { e.printStackTrace(); } } };\n"
			+ "		t.start();\n"
			+ "		Socket c = new ZenmefenSocket(InetAddress.getLoopbackAddress(), server.getLocalPort());\n"
			+ "		OutputStream o = c.getOutputStream();\n"
			+ "		o.write(\"plain\".getBytes());\n"
			+ "		o.flush();\n"
			+ "		net.send(o, \"one\");\n"
			+ "		net.send(o, \"two\");\n"
			+ "		c.close();\n"
			+ "		t.join();\n"
			+ "	}\n"
			+ "}\n";

	/**
	 * Client and server in one JVM: the frame written with an empty stack gives the server no
	 * cflow; two frames written by the trapped send read back as their bytes, and the server
	 * thread then sees send in ZenmefenThreadCflow, so a hook with execution(handle) &&
	 * cflow(send) applies to handle on that thread, and only after that.
	 */
	@Test
	public void cflowTravelsWithTheSocket() throws Exception {
		File out = RuntimeTestSupport.tempDir("distribution");
		// "0" and "1" stand for the two signature groups passed to hook below, in that order:
		// execution of handle and cflow of send.
		RuntimeTestSupport.compileMark(out, "C", "new zenmefen.runtime.aspect.PCutpointConstructorAnd("
				+ "new zenmefen.runtime.aspect.PCutpointConstructorExecute(\"0\"), new zenmefen.runtime.aspect.PCutpointConstructorCflow(\"1\"))");
		RuntimeTestSupport.compile(out, "q.Net", NET);
		RuntimeTestSupport.compile(out, "q.Main", MAIN);
		PConnector c = new PConnector("Remote", "Remote.con");
		c.setStaticConnector(true);
		c.addCutpointDeclaration(RuntimeTestSupport.hook("Mark", "C", "hook0", new PCutpointDeclarationParameterInput[][] {
				{ RuntimeTestSupport.signature("void", "q.Net", "handle", new String[] { "*" }) },
				{ RuntimeTestSupport.signature("void", "q.Net", "send", new String[] { "*" }) } }));
		// The tag starts each line the mark prints, which is why the filter below keeps "C:"
		// lines.
		c.getCutpointMethodExecutions().add("hook0.setTag(\"C:\");");
		RuntimeTestSupport.generate(out, c);
		String output = RuntimeTestSupport.launch(out, new String[] { "-optimizeloadingtime" }, "q.Main");
		// without the streams' debug lines
		StringBuffer res = new StringBuffer();
		// Keeping lines that start with a bare "C" keeps both "C stack" and the tagged "C:" lines.
		String[] lines = output.split("\n");
		for (int i = 0; i < lines.length; i++)
			if (lines[i].startsWith("S ") || lines[i].startsWith("C") || lines[i].startsWith("exit ")) res.append(lines[i]).append('\n');
		// q.Main is not trapped, so the client's stack is empty and "plain" reaches the server
		// with no cflow (null). "one" and "two" are two frames read by one readFully, and the
		// cflow is read after them. Only handle("third"), called after those frames were read, has
		// send in its cflow, so the mark prints only for it.
		assertEquals("C stack 0\nS handle first\nS read plain null\nS handle second\n"
				+ "S read onetwo [void q.Net.send(java.io.OutputStream, java.lang.String)]\n"
				+ "C:1 handle[third]\nS handle third\nS end -1\nexit 0\n", res.toString());
	}
}
