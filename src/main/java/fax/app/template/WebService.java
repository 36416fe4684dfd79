/*
 * An Android service that binds a server socket on a fixed port and runs an accept loop on its own
 * thread, with one more thread per connection. Repeated start requests reuse the running loop,
 * because the setup runs only while acceptThread is null. onDestroy closes the socket, which makes
 * the blocked accept throw and the loop end.
 */
package fax.app.template;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import fax.app.Constant;
import fax.app.Utils.Utils;
import fax.app.http.HttpFileHandler;

/**
 * The "from a computer" web server: while started it listens on port 8888 of every interface of
 * the device and hands each connection to an {@link HttpFileHandler}. stopService closes it.
 */
public class WebService extends Service {

    public static final int PORT = 8888;

    private ServerSocket serverSocket;
    private Thread acceptThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // In a freshly started process the storage paths in Constant may be unset; they are
        // rebuilt from the app's files folder before any upload needs LocalFiles.
        if (Constant.LocalFiles == null) {
            Constant.ROOT = getFilesDir().getAbsolutePath();
            Constant.update();
        }
        if (acceptThread == null) {
            try {
                serverSocket = new ServerSocket();
                // Lets a new socket bind the port while connections of an earlier one are still in
                // TIME_WAIT.
                serverSocket.setReuseAddress(true);
                // Binds every local address; if binding fails, for example because the port is
                // taken, the service stops at once.
                serverSocket.bind(new InetSocketAddress(PORT));
            } catch (IOException e) {
                Utils.Loge("WebService", "port " + PORT + ": " + e);
                stopSelf();
                return START_NOT_STICKY;
            }
            // Captured in a final local so the threads keep using this socket whatever later
            // happens to the field.
            final ServerSocket server = serverSocket;
            acceptThread = new Thread("WebService") {
                @Override
                public void run() {
                    while (!server.isClosed()) {
                        try {
                            final Socket socket = server.accept();
                            // Each connection runs on its own thread, so a slow client does not
                            // block further accepts.
                            new Thread("WebService-connection") {
                                @Override
                                public void run() {
                                    new HttpFileHandler().handle(socket);
                                }
                            }.start();
                        } catch (IOException e) {
                            // Closing the socket makes accept throw; that case is not logged, and
                            // the loop condition then ends the thread.
                            if (!server.isClosed()) {
                                Utils.Loge("WebService", e.toString());
                            }
                        }
                    }
                }
            };
            acceptThread.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
        }
        // Connections already handed off keep running on their own threads; closing the server
        // socket does not close them.
        acceptThread = null;
        super.onDestroy();
    }
}
