package zenmefen.util.distribution;

import zenmefen.runtime.RuntimeContext;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Each call to write(byte[], int, int) becomes one frame: cflow list, 4-byte body length, then the
 * body, in the layout ZenmefenInputStream parses.
 */
public class ZenmefenOutputStream extends FilterOutputStream {

	/**
 	 * Class to create output stream for serializing objects.
	 * @param outfile Stream that will receive the output of the ZenmefenOutputStream.
	 */
	public ZenmefenOutputStream(OutputStream outfile) {
		// A frame is built from several small writes; they reach the target only when the buffer
		// fills or is flushed.
		super(new BufferedOutputStream(outfile));
	}

	/**
	 * Writes the cflow list header, the body size and the body.
	 * @param b the data
	 * @param off the start offset in the data
	 * @param len the number of bytes to write
	 * @throws IOException
	 */
	synchronized public void write(byte[] b, int off, int len) throws IOException {
	    String[] stackStrings;
	    byte[] stackStringsBytes;

	    // The stack contents are taken at the time of each write, so every frame carries the cflow
	    // current for that write.
	    stackStrings = getCflowStringArray();
	    stackStringsBytes = getCflowByteArray(stackStrings);

	    if (stackStringsBytes==null) {
	      out.write(write32bit(0), 0, 4);
	    } else {
	      // the cflow bytes start with their own count
	      out.write(stackStringsBytes, 0, stackStringsBytes.length);
	    }

		// write the rest of the body
		out.write(write32bit(len), 0, 4);
		out.write(b, off, len);
	}

	/**
	 * Returns the current cflow stack contents.
	 * @return The stack contents of the runtime context.
	 */
	public static String[] getCflowStringArray() {
		return RuntimeContext.getStackContents();
	}

	/**
	 * Method that given an String array, returns a byte array with the contents of the String array
	 * along with size information.
	 * @param str Array of Strings that will be introduced to the Byte array.
	 * @return The byte array version of the String array.
	 */
	public static byte[] getCflowByteArray(String[] str) {
		ByteArrayOutputStream cflowstream;

		cflowstream = new ByteArrayOutputStream();
		try {
			// Layout: a 4-byte count, then for each string a 4-byte length and its bytes. getBytes
			// uses the platform default charset, and the reader decodes with the default charset,
			// so both ends must share it.
			cflowstream.write(write32bit(str.length));
			for (int i=0; i<str.length; i++) {
				byte[] bytes = str[i].getBytes();
				cflowstream.write(write32bit(bytes.length));
				cflowstream.write(bytes);
			}
		} catch (IOException e) {e.printStackTrace();}
		System.out.println("Tamanio del cflow "+cflowstream.size());
		return cflowstream.toByteArray();
	}

	/**
	 * This method writes an integer in a 4 byte array.
	 * @param a Integer that needs to be tranform.
	 * @return A byte array of size 4 with the integer information.
	 */
	public static byte[] write32bit(int a) {
		byte[] c;

		c = new byte[4];

		// Big-endian with unsigned shifts. For example, 258 gives 00 00 01 02.
		c[0] = (byte)(a >>>24);
		c[1] = (byte)(a >>>16);
		c[2] = (byte)(a >>> 8);
		c[3] = (byte) a;

		return c;
	}
}
