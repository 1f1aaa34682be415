package zenmefen.util.distribution;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ZenmefenInputStream is used to retrieve the aspects back from the serialization stream. The serialization
 * stream is of the form:<br>
 *
 * <table border="1">
 * <tr><td>Variable</td><td>Length (bytes)</td></tr>
 * <tr><td>Number of stack Lists</td><td>4</td></tr>
 * <tr><td>size of stack List</td>   <td>4</td></tr>
 * <tr><td>stack List[0]</td>        <td>size of stack List</td></tr>
 * <tr><td>size of stack List</td>   <td>4</td></tr>
 * <tr><td>stack List[1]</td>        <td>size of stack List</td></tr>
 * <tr><td>...</td>                  <td></td></tr>
 * <tr><td>size of body</td>         <td>4</td></tr>
 * <tr><td>body</td>                 <td>size of body</td></tr>
 * </table>

 * This InputStream does not support the mark() operation.<p>
 */
public class ZenmefenInputStream extends FilterInputStream {
	/**
	 * Scratch buffer reused for every 4-byte length field: the list count, each element size and
	 * the body size.
	 */
	private byte[] header;			// hold header info
	/**
	 * One-byte array so read() can go through read(byte[], int, int) and share its frame handling.
	 */
	private byte[] body;			// buffer for single byte reads
	/**
	 * Bytes of the current body not yet handed out. While it is 0, the next read parses a new
	 * header first, so the first read starts with a header.
	 */
	private int restOfBody;			// how much more data is there left?

	private boolean enableSettingCflow;

	final int headerSize=4;			// i.e. how many bytes per header

	/**
	 * Constructs a ZenmefenInputStream object.
	 * @param f The <code>InputStream</code> that holds the serialization stream.
	 */
	public ZenmefenInputStream(InputStream f) {
		// The buffer lets the many 4-byte header reads come from memory instead of each reaching
		// the underlying stream.
		super(new BufferedInputStream(f));
		header = new byte[headerSize];
		body = new byte[1];
		restOfBody = 0;

		enableSettingCflow = true;
	}

	/**
	 * Hands the cflow list read from the stream to the reading thread.
	 */
	private void setCflowThreadList(String[] cflow) {
		if (enableSettingCflow) ZenmefenThreadCflow.set(cflow);
	}

	/* --- overridden methods --- */

	/**
	 * Reads a single byte through read(buffer, 0, 1).
	 * @return The byte read (0..255), or -1 if the end of the stream has been reached.
	 */
	public synchronized int read() throws IOException {
		// Going through the three-argument read keeps header parsing in one place.
		int got = read(body, 0, 1);
		// Masking with 0xff returns a byte of -1 as 255, so it cannot be confused with end of
		// stream.
		if (got < 1) return got;
		else return body[0] & 0xff;
	}

	/**
	 * This method reads up to b.length bytes from the input stream into an array of bytes.
	 * @param b Buffer to hold data from the InputStream.
	 * @return The number of bytes read. The value -1 is returned if there is no more data because the end of the stream has been reached.
	 */
	public synchronized int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * When the previous body has been read completely, the header with the
	 * stack list of cflow methods and the size of the next body is read first; frames with an
	 * empty body are passed over to the next header.
	 * @param b Buffer to hold data from the InputStream.
	 * @param off The start offset in array <code>b</code> at which the data is written.
	 * @param len The maximum number of bytes to read.
	 * @return The number of bytes read. The value -1 is returned if there is no more data because the end of the stream has been reached.
	 */
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		int bytesread;

		// Headers are parsed only at a body boundary; a call that starts mid-body reads body data
		// straight away. An empty body leaves restOfBody 0, so the next header is read.
		while (restOfBody==0) { // previous body has all been read

			// -----------------------HEADER SECTION------------------------
			bytesread = readBuffer(header, 0, headerSize);
			// No bytes at all means a clean end of stream; 1 to 3 bytes before the end means a
			// truncated header.
			if (bytesread != headerSize) {
				if (bytesread == -1) return -1;
				else throw new IOException ("bad header size: "+bytesread);
			}
			// check if list is empty
			int stackListSize = read32bitInteger(header);
			System.out.println("IStream size of cflow list "+stackListSize);
			// A negative count is rejected before the loop so it cannot be used as a bound.
			if (stackListSize < 0) {
				throw new IOException("bad cflowlist length: "+stackListSize);
			}
			if (stackListSize != 0) {
				List stackList = new ArrayList();
				for (int i=0; i<stackListSize; i++) {
					// read size of following string
					bytesread = readBuffer(header, 0, headerSize);
					if (bytesread != headerSize) {
						if (bytesread == -1) return -1;
						else throw new IOException("bad header size: "+bytesread);
					}

					// read string and construct a String
					int stackElementSize = read32bitInteger(header);
					System.out.println("IStream size of cflow Element "+stackElementSize);
					if (stackElementSize < 0) {
						throw new IOException("bad cflowlist size: "+stackElementSize);
					}
					// readElement grows its buffer as data arrives, so a large declared size does
					// not allocate that much memory up front.
					byte[] stackElementBuffer = readElement(stackElementSize);
					bytesread = stackElementBuffer.length;
					if (bytesread != stackElementSize) {
						// An empty result means the stream ended before any byte of this element;
						// a shorter but non-empty result means the element is corrupt.
						if (bytesread == 0) return -1;
						else throw new IOException("bad cflowlist size: "+bytesread);
					}
					stackList.add(new String(stackElementBuffer));
				}

				String[] stackStrings = (String[]) stackList.toArray(new String[stackList.size()]);
				setCflowThreadList(stackStrings);
			}

			// ----------------------BODY SECTION---------------------------

			// check how much of the body is remaining
			bytesread = readBuffer(header, 0, headerSize);
			if (bytesread != headerSize) {
				if (bytesread == -1) return -1;
				else throw new IOException("bad header size: "+bytesread);
			}

			// The body size decides where the next header begins. A negative value is reset to 0
			// before throwing so restOfBody never stays negative.
			restOfBody = read32bitInteger(header);
			if (restOfBody < 0) {
				restOfBody = 0;
				throw new IOException("bad body size: "+read32bitInteger(header));
			}
		}

		// read only the rest of the body
		if (restOfBody < len) {
			// This keeps one call from consuming the next frame's header. For example, with
			// restOfBody 10 and len 4096, at most 10 bytes are read.
			len = restOfBody;
		}

		// super.read reads the raw buffered stream, not the framed read of this class.
		bytesread = super.read(b, off, len);
		restOfBody -= bytesread;

		return bytesread;
	}

	/**
	 * Reads until <code>len</code> bytes are read or the end of the stream is reached.
	 * @param b Buffer to hold data from the InputStream.
	 * @param off The start offset in array <code>b</code> at which the data is written.
	 * @param len The number of bytes to read.
	 * @return The number of bytes read. The value -1 is returned if nothing could be read because the end of the stream has been reached.
	 * @throws IOException If there is an Input/Output problem
	 */
	private int readBuffer(byte[] b, int off, int len) throws IOException {
		// One raw read may return fewer bytes than asked for, so this loops until len bytes arrive
		// or the stream ends. It returns the partial count if some bytes arrived and -1 only if
		// none did.
		int readSoFar=0, got;

		do {
			got = super.read(b, off+readSoFar, len-readSoFar);
			if (got < 0) break;
			readSoFar += got;
			if (readSoFar >= len) break;
		} while (true);

		if (readSoFar > 0) return readSoFar;
		else return -1;
	}

	/**
	 * Reads up to <code>len</code> bytes, growing the buffer as data arrives.
	 * @param len The number of bytes to read.
	 * @return The bytes read; shorter than <code>len</code> if the end of the stream was reached.
	 * @throws IOException If there is an Input/Output problem
	 */
	private byte[] readElement(int len) throws IOException {
		// Reads in chunks of at most 8192 bytes. For example, len 20000 is read as 8192, 8192 and
		// 3616. For len 0 the loop does not run and an empty array is returned.
		int chunkSize = Math.min(len, 8192);
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int readSoFar = 0;
		while (readSoFar < len) {
			int got = super.read(chunk, 0, Math.min(chunk.length, len - readSoFar));
			if (got < 0) break;
			buf.write(chunk, 0, got);
			readSoFar += got;
		}
		return buf.toByteArray();
	}

	/**
	 * Skipping is not supported.
	 * @param n The number of bytes to be skipped.
	 * @return Never returns.
	 * @throws IOException Always, since skipping is not supported.
	 */
	public long skip(long n) throws IOException {
		// A raw skip would leave restOfBody out of step with the frame layout.
		throw new IOException("not supported");
	}

	/**
	 * mark() is not supported.
	 * @return False.
	 */
	public boolean markSupported() {
		return false;
	}

	/**
	 * This method returns an estimate of the number of bytes that can be read from this
	 * inputStream without blocking, limited to the rest of the current body.
	 * @return Estimate the number of bytes that can be read from this inputStream without blocking.
	 * @throws IOException If there is an Input/Output problem.
	 */
  	public int available() throws IOException {
		int a = super.available();
		// Capped at restOfBody so callers are never told about the next frame's header bytes. When
		// restOfBody is 0, this returns 0 even if header bytes are waiting.
		if (a < restOfBody) { return a; }
		else return restOfBody;
	}


	// ------------------------------------------------------

	/**
	 * Decodes a cflow list as written by ZenmefenOutputStream.getCflowByteArray.
	 * @param b Byte array containing the string array size and the strings.
	 * @return The decoded strings.
	 */
	public static String[] getCflowStringArray(byte[] b) {
		ByteArrayInputStream byteIn;
		byte[] header;

		header = new byte[4];
		byteIn = new ByteArrayInputStream(b);

		byteIn.read(header,0,4);

		int stackListSize = read32bitInteger(header);
		// Every element needs at least its 4-byte size field, so 40 remaining bytes allow at most
		// 10 elements. This is checked before the array is allocated.
		if (stackListSize < 0 || stackListSize > byteIn.available() / 4) {
			throw new IllegalArgumentException("bad cflowlist length: "+stackListSize);
		}
		String[] stackStrings = new String[stackListSize];
		for (int i=0; i<stackListSize; i++) {
			// read size of following string
			byteIn.read(header,0,4);

			// read string and construct a String
			int stackElementSize = read32bitInteger(header);
			// The size is checked against the remaining bytes before allocating the element
			// buffer.
			if (stackElementSize < 0 || stackElementSize > byteIn.available()) {
				throw new IllegalArgumentException("bad cflowlist size: "+stackElementSize);
			}
			byte[] stackElementBuffer = new byte[stackElementSize];
			byteIn.read(stackElementBuffer,0,stackElementSize);
			stackStrings[i] = new String(stackElementBuffer);

			System.out.println("Stack "+i+": "+stackStrings[i]);
		}
		return stackStrings;
	}
	/**
	 * This method reads a byte array and return the integer value expressed by the array itself.
	 * @param c Byte array
	 * @return Integer value of the byte array.
	 */
	public static int read32bitInteger(byte[] c) {
		// Big-endian order. The first byte is not masked, so its sign fills the top bits. For
		// example, 00 00 01 02 gives 258 and FF FF FF FF gives -1. This is the inverse of
		// ZenmefenOutputStream.write32bit.
		return (c[0]<<24) | ((c[1]&0xff)<<16) | ((c[2]&0xff)<<8) | (c[3]&0xff);
	}
}
