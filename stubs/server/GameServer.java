// Stand-in for the game's online server (http://<pg_url>/pg/gw), written from ServerTask's protocol.
// Plain JDK program on 127.0.0.1: java stubs/server/GameServer.java [port] [message ...]
// Request: 5,5,5, int (size - 7), byte type, byte 0, zedId (35 bytes), [type 5: 36, then 1 + lastMessageId | 2], body.
// Response: 5,5,5, int contentLength, then responseType and data (contentLength bytes in all).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GameServer implements HttpHandler {
	static final int DEFAULT_PORT = 18080;
	static final String WELCOME = "Welcome to the race server!";

	// messages: index + 1 is the id; scores: name, points, category, best first (ties: first sent first)
	final List<String> messages = new ArrayList<>();
	final List<Object[]> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String[] extra = new String[Math.max(0, args.length - 1)];
		System.arraycopy(args, args.length - extra.length, extra, 0, extra.length);
		HttpServer server = start(port, extra);
		System.out.println("GameServer on http://127.0.0.1:" + server.getAddress().getPort() + "/pg/gw");
	}

	// Starts a server on 127.0.0.1 (port 0 = any free port); stop it with stop(0).
	public static HttpServer start(int port, String... extraMessages) throws IOException {
		GameServer handler = new GameServer();
		handler.messages.add(WELCOME);
		for (String m : extraMessages) handler.messages.add(m);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/pg/gw", handler);
		server.start();
		return server;
	}

	public void handle(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
		byte[] request = body.toByteArray();
		byte[] reply;
		try {
			reply = answer(request);
		} catch (IOException | RuntimeException e) {
			reply = new byte[] { 6, -6 };
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.write(new byte[] { 5, 5, 5 });
		out.writeInt(reply.length);
		out.write(reply);
		byte[] bytes = bos.toByteArray();
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	// Returns responseType followed by its data; throws on a malformed request.
	synchronized byte[] answer(byte[] request) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
		if (in.readByte() != 5 || in.readByte() != 5 || in.readByte() != 5 || in.readInt() != request.length - 7)
			throw new IOException("bad header");
		int type = in.readByte();
		if (in.readByte() != 0) throw new IOException("bad header");
		in.readFully(new byte[35]); // zedId
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		if (type == 5) {
			if (in.readByte() != 36) throw new IOException("bad header");
			int subtype = in.readByte();
			if (subtype == 1) { // messages: the newest one
				in.readByte(); // last message id the game has
				out.writeByte(0);
				out.writeByte(messages.size());
				out.write(messages.get(messages.size() - 1).getBytes(StandardCharsets.ISO_8859_1));
			} else if (subtype == 2) { // ranking: best 10
				int n = Math.min(10, scores.size());
				out.writeByte(0);
				out.writeByte(n);
				for (int i = 0; i < n; i++) {
					out.writeUTF((String) scores.get(i)[0]);
					out.writeInt((Integer) scores.get(i)[1]);
				}
			} else {
				throw new IOException("bad subtype");
			}
		} else if (type == 1) { // send score
			String name = in.readUTF();
			int points = in.readInt();
			int category = in.readByte();
			int i = 0;
			while (i < scores.size() && (Integer) scores.get(i)[1] >= points) i++;
			scores.add(i, new Object[] { name, points, category });
			out.writeByte(1);
		} else if (type == 3) { // the player's place: first (best) entry of that name
			String name = in.readUTF();
			int position = 0, best = 0;
			for (int i = 0; i < scores.size() && position == 0; i++) {
				if (scores.get(i)[0].equals(name)) {
					position = i + 1;
					best = (Integer) scores.get(i)[1];
				}
			}
			out.writeByte(0);
			out.writeShort(position);
			out.writeInt(best);
		} else {
			throw new IOException("bad type");
		}
		if (in.available() != 0) throw new IOException("trailing bytes");
		return bos.toByteArray();
	}
}
