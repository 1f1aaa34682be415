package zenmefen.util.distribution;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;

// Socket that wraps its streams in ZenmefenInputStream and ZenmefenOutputStream.


public class ZenmefenSocket extends Socket {
	/**
	 * The <code>InputStream</code> and <code>OutputStream</code> associated
	 * with this <code>ZenmefenSocket</code>. The values are null by default, and
	 * are only initialized the first time <code>getInputStream()</code> or
	 * <code>getOutputStream()</code> is called.
	 */
	private OutputStream output = null;
	private InputStream input = null;

	/**
	 * Constructors of the superclass Socket.
	 */
	public ZenmefenSocket() {
      super();
	}


	public ZenmefenSocket(Proxy proxy) {
      super(proxy);
	}

  public ZenmefenSocket(SocketImpl impl) throws SocketException {
      super(impl);
  }

  public ZenmefenSocket(String host, int port)
      throws UnknownHostException,
      IOException {
     super(host, port);
  }

  public ZenmefenSocket(InetAddress address, int port) throws IOException {
      super(address, port);
    }

  public ZenmefenSocket(String host, int port, InetAddress localAddr,
                    int localPort) throws IOException {
      super(host, port, localAddr, localPort);
  }

  public ZenmefenSocket(InetAddress address, int port, InetAddress localAddr,
                    int localPort) throws IOException {
      super(address, port, localAddr, localPort);
  }

  public ZenmefenSocket(String host, int port, boolean stream) throws IOException {
      super(host, port, stream);
  }

  public ZenmefenSocket(InetAddress host, int port, boolean stream) throws IOException {
      super(host, port, stream);
  }

    /**
   * The stream is created the first time ZenmefenSocket.getInputStream() is called.
   * @return The <code>InputStream</code> held by <code>input</code>.
   * @throws IOException If there is an Input/Output problem
   */
   public synchronized InputStream getInputStream () throws IOException {
    // Created once and cached. ZenmefenInputStream holds the buffered bytes and the position in the
    // current frame, so a second wrapper would lose both.
    if (input==null) {
      input = new ZenmefenInputStream(super.getInputStream());
    }
    return input;
   }

   /**
    * The stream is created the first time ZenmefenSocket.getOutputStream() is called.
    * @return The <code>OutputStream</code> held by <code>output</code>.
    * @throws IOException If there is an Input/Output problem
    */
   public synchronized OutputStream getOutputStream () throws IOException {
    // Cached for the same reason: the output stream buffers frame bytes until they are flushed,
    // and a second wrapper would hold its own separate buffer.
    if (output == null) {
      output = new ZenmefenOutputStream(super.getOutputStream());
    }
    return output;
   }
}
