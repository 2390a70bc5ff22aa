package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's video backend (BelvetixUtils.MY_LIST and DELETE), on localhost. It keeps
 * the videos loaded at start from a JSON array of {videoId, videoFile, thumb, userId, userName,
 * likes, videoDuration}, answers myList (POST userId) and deleteVideo (POST videoId, userId), and
 * serves /files/NAME from the JSON file's folder, where videoFile and thumb URLs may point.
 * Run: VideoServer PORT VIDEOS.json
 */
public class VideoServer {
	private final HttpServer server;
	private final JSONArray videos;
	private final File folder;

	public VideoServer(int port, File json) throws IOException, JSONException {
		videos = new JSONArray(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
		folder = json.getAbsoluteFile().getParentFile();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/myList", this::myList);
		server.createContext("/deleteVideo", this::delete);
		server.createContext("/files/", this::file);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void myList(HttpExchange ex) throws IOException {
		String userId = form(ex).get("userId");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < videos.length(); i++) {
			JSONObject video = videos.optJSONObject(i);
			if (video.optString("userId").equals(userId)) {
				mine.put(video);
			}
		}
		answer(ex, mine.length() > 0 ? "0" : "1", mine.length() > 0 ? mine : "No video found");
	}

	private synchronized void delete(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		for (int i = 0; i < videos.length(); i++) {
			JSONObject video = videos.optJSONObject(i);
			if (video.optString("videoId").equals(form.get("videoId"))
					&& video.optString("userId").equals(form.get("userId"))) {
				videos.remove(i);
				answer(ex, "0", "Video removed from Public");
				return;
			}
		}
		answer(ex, "1", "Video not found");
	}

	private void file(HttpExchange ex) throws IOException {
		File file = new File(folder, new File(ex.getRequestURI().getPath()).getName());
		if (!file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		send(ex, Files.readAllBytes(file.toPath()));
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange ex, String error, Object msg) throws IOException {
		try {
			send(ex, new JSONObject().put("error", error).put("msg", msg).toString()
					.getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		new VideoServer(Integer.parseInt(args[0]), new File(args[1])).start();
		System.out.println("Video backend on http://localhost:" + args[0] + "/");
	}
}
