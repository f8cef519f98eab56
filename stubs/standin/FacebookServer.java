// Stand-in for Facebook's sign-in and Graph servers (a sign-in service, not rebuilt): the real SDK
// runs in the app; its HTTPS requests reach this server as an HTTPS proxy would carry them
// (`CONNECT graph.facebook.com:443`, then TLS with a certificate for that name). It holds the users
// and the tokens that a run gives it: issueToken is what Facebook's login page would hand the app,
// and the Graph answers (`me`; a user's albums, an album's photos, a photo's images) come from those
// users and the albums and photos a run gives them (addAlbum, addPhoto); the photos' images are
// served under graph.facebook.com; share is the post the share page makes. The photos of an album
// that it doesn't hold are refused, as Graph refuses an object that doesn't exist; other requests
// that it has nothing for get an empty answer; hosts it does not stand for are refused.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class FacebookServer {

    public static final String GRAPH_HOST = "graph.facebook.com";

    /** A Facebook user, with the profile fields Graph gives. */
    public static final class User {
        public final String id;
        public final String name;
        public final String email;
        public final String gender;
        public final String birthday; // yyyy-MM-dd

        User(String id, String name, String email, String gender, String birthday) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.gender = gender;
            this.birthday = birthday;
        }
    }

    /** A user's photo album. */
    public static final class Album {
        public final String id;
        public final String userId;
        public final String name;
        public final List<Photo> photos = new CopyOnWriteArrayList<>();

        Album(String id, String userId, String name) {
            this.id = id;
            this.userId = userId;
            this.name = name;
        }
    }

    /** A photo: its image as a JPEG file and the image's size. */
    public static final class Photo {
        public final String id;
        public final byte[] jpeg;
        public final int width, height;

        Photo(String id, byte[] jpeg, int width, int height) {
            this.id = id;
            this.jpeg = jpeg;
            this.width = width;
            this.height = height;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Albums in the order they were added, by id. */
    public final Map<String, Album> albums = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, Photo> photos = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The links shared through the share page, by post id. */
    public final Map<String, String> posts = new ConcurrentHashMap<>();
    /** Each request as `METHOD path`, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private SSLContext context;
    private ServerSocket serverSocket;

    public User addUser(String id, String name, String email, String gender, String birthday) {
        User user = new User(id, name, email, gender, birthday);
        users.put(id, user);
        return user;
    }

    public Album addAlbum(String userId, String albumId, String name) {
        Album album = new Album(albumId, userId, name);
        albums.put(albumId, album);
        return album;
    }

    public Photo addPhoto(String albumId, String photoId, byte[] jpeg, int width, int height) {
        Photo photo = new Photo(photoId, jpeg, width, height);
        photos.put(photoId, photo);
        albums.get(albumId).photos.add(photo);
        return photo;
    }

    /** A new access token for the user, as the login page hands it to the app. */
    public String issueToken(String userId) {
        StringBuilder token = new StringBuilder("EAA");
        for (int i = 0; i < 40; i++) {
            token.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(62)));
        }
        tokens.put(token.toString(), userId);
        return token.toString();
    }

    /** A post of the link, as the share page makes it when the user posts; returns the post's id. */
    public String share(String link) {
        String id = String.valueOf(1000000 + random.nextInt(9000000));
        posts.put(id, link);
        return id;
    }

    public User userForToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** Listens on this machine's loopback as an HTTPS proxy; returns the port. */
    public int start(int port, String keyStore, char[] password) throws Exception {
        context = ChatServer.tls(keyStore, password);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread thread = new Thread(() -> serve(socket), "facebook-connection");
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "facebook-accept");
        accept.setDaemon(true);
        accept.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        try (Socket raw = socket) {
            InputStream in = raw.getInputStream();
            String[] connect = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // the proxy request's headers
            }
            String host = connect.length > 1 ? connect[1].split(":")[0] : "";
            if (!"CONNECT".equals(connect[0]) || !GRAPH_HOST.equals(host)) {
                raw.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(raw, host, raw.getPort(), true);
            tls.setUseClientMode(false);
            InputStream tlsIn = tls.getInputStream();
            OutputStream tlsOut = tls.getOutputStream();
            String requestLine;
            while (!(requestLine = readLine(tlsIn)).isEmpty()) {
                Map<String, String> headers = new LinkedHashMap<>();
                String header;
                while (!(header = readLine(tlsIn)).isEmpty()) {
                    int colon = header.indexOf(':');
                    headers.put(header.substring(0, colon).trim().toLowerCase(Locale.US), header.substring(colon + 1).trim());
                }
                readBody(tlsIn, headers);
                String[] parts = requestLine.split(" ");
                requests.add(parts[0] + " " + parts[1]);
                String[] answer = answer(parts[0], parts[1], headers);
                byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
                String type = "application/json; charset=UTF-8";
                Photo photo = parts[1].startsWith("/photos/") ? photos.get(parts[1].split("/")[2]) : null;
                if (photo != null) {
                    body = photo.jpeg;
                    type = "image/jpeg";
                }
                tlsOut.write(("HTTP/1.1 " + answer[0] + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                        + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                tlsOut.write(body);
                tlsOut.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The status line's code and the JSON body for a Graph request. */
    String[] answer(String method, String target, Map<String, String> headers) {
        int query = target.indexOf('?');
        String path = query < 0 ? target : target.substring(0, query);
        Map<String, String> params = new LinkedHashMap<>();
        if (query >= 0) {
            for (String pair : target.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        String token = params.get("access_token");
        String authorization = headers.get("authorization");
        if (token == null && authorization != null && authorization.startsWith("OAuth ")) {
            token = authorization.substring(6);
        }
        String[] segments = path.replaceFirst("^/v[0-9.]+", "").replaceFirst("^/", "").split("/");
        if (segments.length == 1 && "me".equals(segments[0]) && "GET".equals(method)) {
            User user = userForToken(token);
            if (user == null) {
                return new String[] {"400 Bad Request",
                        "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}"};
            }
            return new String[] {"200 OK", profile(user, params.getOrDefault("fields", "id,name"))};
        }
        User user = userForToken(token);
        if (user != null && "GET".equals(method) && segments.length == 2 && "albums".equals(segments[1])
                && (segments[0].equals(user.id) || "me".equals(segments[0]))) {
            StringBuilder data = new StringBuilder();
            synchronized (albums) {
                for (Album album : albums.values()) {
                    if (album.userId.equals(user.id)) {
                        data.append(data.length() > 0 ? "," : "").append("{\"id\":").append(quote(album.id)).append(",\"name\":")
                                .append(quote(album.name)).append(",\"count\":").append(album.photos.size());
                        if (!album.photos.isEmpty()) {
                            data.append(",\"cover_photo\":{\"id\":").append(quote(album.photos.get(0).id)).append('}');
                        }
                        data.append('}');
                    }
                }
            }
            return new String[] {"200 OK", "{\"data\":[" + data + "]}"};
        }
        boolean albumPhotos = segments.length == 2 && "photos".equals(segments[1]);
        Album album = albumPhotos ? albums.get(segments[0]) : null;
        if (user != null && "GET".equals(method) && albumPhotos && album == null) {
            return new String[] {"400 Bad Request",
                    "{\"error\":{\"message\":\"Unsupported get request.\",\"type\":\"GraphMethodException\",\"code\":100}}"};
        }
        if (user != null && "GET".equals(method) && album != null && album.userId.equals(user.id)) {
            StringBuilder data = new StringBuilder();
            for (Photo photo : album.photos) {
                data.append(data.length() > 0 ? "," : "").append(images(photo));
            }
            return new String[] {"200 OK", "{\"data\":[" + data + "]}"};
        }
        Photo photo = segments.length == 1 ? photos.get(segments[0]) : null;
        if (user != null && "GET".equals(method) && photo != null) {
            return new String[] {"200 OK", images(photo)};
        }
        return new String[] {"200 OK", "POST".equals(method) ? "{\"success\":true}" : "{\"data\":[]}"};
    }

    /** A photo with its images, largest first, as Graph lists them; they are served from this host. */
    private static String images(Photo photo) {
        String url = "https://" + GRAPH_HOST + "/photos/" + photo.id + "/";
        return "{\"id\":" + quote(photo.id) + ",\"images\":[{\"height\":" + photo.height + ",\"width\":" + photo.width
                + ",\"source\":" + quote(url + "large.jpg") + "},{\"height\":" + photo.height + ",\"width\":" + photo.width
                + ",\"source\":" + quote(url + "small.jpg") + "}]}";
    }

    private static String profile(User user, String fields) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("id", user.id);
        values.put("name", user.name);
        values.put("first_name", user.name.split(" ")[0]);
        values.put("last_name", user.name.contains(" ") ? user.name.substring(user.name.indexOf(' ') + 1) : "");
        values.put("email", user.email);
        values.put("gender", user.gender);
        // Graph writes birthdays as MM/dd/yyyy
        values.put("birthday", user.birthday.isEmpty() ? "" : user.birthday.substring(5, 7) + "/" + user.birthday.substring(8) + "/" + user.birthday.substring(0, 4));
        StringBuilder json = new StringBuilder("{");
        for (String field : fields.split(",")) {
            String value = values.get(field.trim());
            if (value != null && !value.isEmpty()) {
                json.append(json.length() > 1 ? "," : "").append(quote(field.trim())).append(':').append(quote(value));
            }
        }
        return json.append('}').toString();
    }

    static String quote(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in, int size) throws IOException {
        byte[] bytes = new byte[size];
        for (int read = 0, n; read < size; read += n) {
            if ((n = in.read(bytes, read, size - read)) < 0) {
                throw new IOException("cut short");
            }
        }
        return bytes;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                body.write(readBytes(in, size));
                readLine(in);
            }
            while (!readLine(in).isEmpty()) {
                // trailers
            }
        } else if (headers.containsKey("content-length")) {
            body.write(readBytes(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }
}
