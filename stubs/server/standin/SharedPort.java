// Part of the stand-in backend (stubs/server): the app calls port 1344 both over http and over
// https, so one listener there reads the first byte of each connection (22 opens a TLS handshake)
// and passes the connection on to the stand-in's plain or its https listener.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

class SharedPort {

    private static final int TLS_HANDSHAKE = 22;

    static void start(int port, final int plainPort, final int tlsPort) throws IOException {
        final ServerSocket listener = new ServerSocket();
        listener.bind(new InetSocketAddress("127.0.0.1", port));
        daemon(() -> {
            while (true) {
                try {
                    Socket client = listener.accept();
                    daemon(() -> pass(client, plainPort, tlsPort));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void pass(Socket client, int plainPort, int tlsPort) {
        try {
            InputStream in = client.getInputStream();
            int first = in.read();
            if (first >= 0) {
                Socket server = new Socket("127.0.0.1", first == TLS_HANDSHAKE ? tlsPort : plainPort);
                server.getOutputStream().write(first);
                daemon(() -> copy(in, server));
                copy(server.getInputStream(), client);
                server.close();
            }
        } catch (IOException e) {
            // the app went away; nothing to pass on
        }
        try {
            client.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Copies until the end of the input, then ends the output of the other side. */
    private static void copy(InputStream in, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the connection closed
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }
}
