/*
 * Stand-in for the WiFi lock device that WifiUse talks to: a small TCP server on a loopback
 * address that keeps its locked/unlocked state. Each connection sends one command line; "unlock"
 * opens the lock and is answered with the state, anything else with an error. It then closes.
 */
package lockdevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LockDevice implements AutoCloseable {
	private final ServerSocket server;
	private final Thread thread;
	private volatile boolean unlocked;

	public LockDevice(String loopbackAddress, int port) throws IOException {
		server = new ServerSocket(port, 1, InetAddress.getByName(loopbackAddress));
		thread = new Thread(this::serve, "lock-device");
		thread.setDaemon(true);
		thread.start();
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				String command = new BufferedReader(new InputStreamReader(socket.getInputStream(),
						StandardCharsets.UTF_8)).readLine();
				String reply;
				if ("unlock".equals(command)) {
					unlocked = true;
					reply = "unlocked";
				} else {
					reply = "error: unknown command " + command;
				}
				socket.getOutputStream().write((reply + "\n").getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				// closed, or a peer gone: go on serving while open
			}
		}
	}

	/** Stops listening; returns once the port is released. */
	@Override
	public void close() throws IOException, InterruptedException {
		server.close();
		thread.join();
	}
}
