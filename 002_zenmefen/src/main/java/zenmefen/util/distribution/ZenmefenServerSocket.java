package zenmefen.util.distribution;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

// Instead of returning an ordinary Socket, accept() returns a ZenmefenSocket.


public class ZenmefenServerSocket extends ServerSocket {
	public ZenmefenServerSocket()
      throws IOException {
      super();
	}

  public ZenmefenServerSocket(int port)
      throws IOException {
	  super(port);
  }

  public ZenmefenServerSocket(int port, int backlog)
      throws IOException {
	  super(port, backlog);
  }

  public ZenmefenServerSocket(int port, int backlog, InetAddress bindAddr)
      throws IOException {
	  super(port, backlog, bindAddr);
  }

  public Socket accept() throws IOException {
	// implAccept binds the accepted connection to a ZenmefenSocket, so server-side streams get the
	// same framing as client-side ones.
	ZenmefenSocket s =  new ZenmefenSocket();
     implAccept(s);
     return s;
  }

}
