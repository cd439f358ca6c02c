/*
 * Replacement for the video feed server, which can't be had here (JDK only). It serves, for any
 * path, an RSS 2.0 page of the videos listed in videos.txt beside it (one a line:
 * id|pubDate|title|description), following the query's start-index (1-based) and max-results
 * (25 when absent), and answers /vi/<id>/0.jpg with a solid-colour image made for that id, also
 * when asked as an HTTP proxy for the thumbnail host the feed's parser names.
 *
 * Run from the project folder: java stubs/FeedServer.java 8089 [videos file]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

public class FeedServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		List<String> videos = Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/videos.txt"), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				if (path.startsWith("/vi/")) {
					send(exchange, "image/jpeg", thumbnail(path.split("/")[2]));
				} else {
					send(exchange, "application/rss+xml; charset=UTF-8",
							page(videos, exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(400, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("Feed server on http://127.0.0.1:" + port + "/ with " + videos.size() + " videos");
	}

	static String page(List<String> videos, String query) {
		int start = Integer.parseInt(parameter(query, "start-index", "1"));
		int max = Integer.parseInt(parameter(query, "max-results", "25"));
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
				+ "<title>Videos</title><link>http://www.youtube.com/</link>\n");
		for (int i = Math.max(start, 1) - 1; i < Math.min(videos.size(), start - 1 + max); i++) {
			String[] video = videos.get(i).split("\\|", 4);
			rss.append("<item><title>").append(escape(video[2])).append("</title>")
					.append("<link>http://www.youtube.com/watch?v=").append(video[0]).append("&amp;feature=youtube_gdata</link>")
					.append("<description>").append(escape("<div><span>" + escape(video[3]) + "</span></div>")).append("</description>")
					.append("<pubDate>").append(video[1]).append("</pubDate></item>\n");
		}
		return rss.append("</channel></rss>\n").toString();
	}

	static String parameter(String query, String name, String absent) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return absent;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static byte[] thumbnail(String id) throws IOException {
		BufferedImage image = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
		Color colour = Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
