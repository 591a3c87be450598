package cn.quarovo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quarovo.zaiyiqi.KooTogetherGL;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.telephony.ApnProvider;

@RunWith(RobolectricTestRunner.class)
public class NetEngineTest {

	private HttpServer server;

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** A server on this machine that answers with the method, the path and the body it got. */
	private String startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			for (int b; (b = in.read()) >= 0;) {
				body.write(b);
			}
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body).getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void await(int mapKey, int status) throws InterruptedException {
		for (int i = 0; i < 200 && NetEngine.getNetSatus(mapKey) != status; i++) {
			Thread.sleep(50);
		}
		assertEquals(status, NetEngine.getNetSatus(mapKey));
	}

	private static void request(int mapKey, String url, String method) {
		NetEngine.setNetSatus(mapKey, 0);
		NetEngine.setUrl(mapKey, url);
		NetEngine.setMethods(mapKey, method);
		NetEngine.setRunFlag(mapKey, true);
	}

	@Test
	public void engineRequestsGetAndPostAndFailOnAClosedPort() throws Exception {
		Robolectric.buildActivity(KooTogetherGL.class).setup();
		Robolectric.setupContentProvider(ApnProvider.class, "telephony");
		String base = startServer();

		NetEngine.initThread(1, base, 5000);
		NetEngine.setSaveFilename(1, "net/news.dat");
		request(1, base + "/news", "GET");
		await(1, 1);
		byte[] answer = "GET /news ".getBytes();
		assertArrayEquals(answer, (byte[]) NetEngine.getResultData(1));
		assertEquals(answer.length, NetEngine.getResultSize(1));
		assertEquals(answer.length, NetEngine.getTotalContentsSize(1));
		assertArrayEquals(answer, NativeUtil.loadAppFile("net/news.dat"));
		assertFalse(NetEngine.isRunning(1));
		// the thread controls take the thread's lock: none of them throws
		NetEngine.waitThread(1, 10);
		NetEngine.notifyThread(1);
		NetEngine.resumeThread(1);

		NetEngine.setPostContents(1, "score=9");
		request(1, base + "/score", "POST");
		await(1, 1);
		assertArrayEquals("POST /score score=9".getBytes(), (byte[]) NetEngine.getResultData(1));

		ServerSocket closed = new ServerSocket(0);
		closed.close();
		NetEngine.initThread(2, base, 5000);
		request(2, "http://127.0.0.1:" + closed.getLocalPort() + "/", "GET");
		await(2, 2);
		// the failed thread waits before it tries again: the engine's calls don't wait with it
		Thread engine = new Thread(() -> NetEngine.setRunFlag(2, false));
		engine.start();
		engine.join(5000);
		assertFalse(engine.isAlive());
		NetEngine.stopThread(2);

		Field field = NetEngine.class.getDeclaredField("threads");
		field.setAccessible(true);
		ArrayList<NetThread> threads = new ArrayList<NetThread>(((Map<Integer, NetThread>) field.get(null)).values());
		NetEngine.stopDestroyAllthreads();
		for (NetThread nt : threads) {
			nt.join(5000);
			assertFalse(nt.isAlive());
		}
	}
}
