/*
 * Plain stand-in for the Claw relay server (the real one commands desktop machines and cannot be had here): one
 * MockWebServer on 127.0.0.1 serves every REST endpoint of net/InterfaceService.java in the {"code","msg","data"}
 * envelope (code 200 = success) and the relay WebSocket ws/cowork-relay/app on the same port, all in memory (users,
 * SMS codes, tokens, sessions with messages, point records, feedback, files). The SMS gateway is an outside service:
 * codes are printed on the output. The stand-in desktop agent answers each message by echoing it, streamed.
 */
package com.solvorix.claw.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MultipartReader;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class RelayServer {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final int SIGN_UP_POINTS = 20;
    private static final long STEP_MS = 300;

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final ScheduledExecutorService agent = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-desktop-agent");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();          // phone -> user
    private final Map<String, String> tokens = new HashMap<>();       // token -> phone
    private final Map<String, List<WebSocket>> sockets = new HashMap<>(); // phone -> open relay sockets
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<String> startApps = new ArrayList<>();       // who reported each startApp ("" = no one logged in)
    private final List<Map<String, Object>> sentMessages = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private long nextUserId = 1;
    private long nextFileId = 1;
    private boolean desktopOnline = true;

    private static class User {
        long id;
        String phone, nickname, memberExpireTime = "";
        int memberStatus;
        final List<Point> points = new ArrayList<>();             // newest first
        final Map<String, Session> sessions = new LinkedHashMap<>();
    }

    private static class Session {
        String id, title, status = "running", agentId;
        boolean pinned;
        long createdAt = System.currentTimeMillis(), updatedAt = createdAt;
        List<Msg> messages = new ArrayList<>();
    }

    private static class Msg {
        String id = UUID.randomUUID().toString(), type, content;
        Object metadata;
        long timestamp = System.currentTimeMillis();

        Msg(String type, String content, Object metadata) {
            this.type = type;
            this.content = content;
            this.metadata = metadata;
        }
    }

    private static class Point {
        String changeReason, changeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        int changeType, changeAmount;

        Point(String changeReason, int changeType, int changeAmount) {
            this.changeReason = changeReason;
            this.changeType = changeType;
            this.changeAmount = changeAmount;
        }
    }

    public static RelayServer start(int port) throws IOException {
        RelayServer relay = new RelayServer();
        relay.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return relay.handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    return relay.envelope(500, "服务器错误: " + e, null);
                }
            }
        });
        relay.server.start(InetAddress.getByName("127.0.0.1"), port);
        return relay;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void shutdown() throws IOException {
        agent.shutdownNow();
        server.shutdown();
    }

    /** The last SMS code sent to this phone and not yet used to log in, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** 0 = not a member, 1 = member (expires a year from now). */
    public synchronized void setMemberStatus(String phone, int memberStatus) {
        User user = users.get(phone);
        user.memberStatus = memberStatus;
        user.memberExpireTime = memberStatus == 1
                ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 86400000L)) + " 到期" : "";
    }

    /** Turns the stand-in desktop agent on or off and tells every connected app. */
    public synchronized void setDesktopOnline(boolean online) {
        desktopOnline = online;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("online", online);
        String json = gson.toJson(event("desktopStatus", null, data));
        for (List<WebSocket> list : sockets.values()) {
            for (WebSocket ws : list) {
                ws.send(json);
            }
        }
    }

    /** Every feedback/submit body received, with the sender's phone added. */
    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Every startApp call received: the caller's phone, or "" when no one was logged in. */
    public synchronized List<String> startApps() {
        return new ArrayList<>(startApps);
    }

    /** Every coworkRelay/sendMessage body received. */
    public synchronized List<Map<String, Object>> sentMessages() {
        return new ArrayList<>(sentMessages);
    }

    /** True while an app of this phone holds the relay WebSocket open. */
    public synchronized boolean appConnected(String phone) {
        return !sockets.getOrDefault(phone, new ArrayList<>()).isEmpty();
    }

    /** Sends a streamEvent {"event":...} of a session to every connected app, as the desktop agent's events go. */
    public synchronized void streamEvent(String sessionId, Map<String, Object> data) {
        for (String phone : sockets.keySet()) {
            sendStreamEvent(phone, sessionId, data);
        }
    }

    /** Makes bytes downloadable (e.g. an .apk); returns their URL. */
    public String addFile(String name, byte[] bytes) {
        String stored = name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(stored, bytes);
        return baseUrl() + "files/" + stored;
    }

    private synchronized MockResponse handle(RecordedRequest request) throws IOException {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String auth = request.getHeader("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        String phone = tokens.get(token);
        System.out.println("[relay] " + request.getMethod() + " " + path + (phone != null ? " (" + phone + ")" : ""));
        if (path.startsWith("/files/")) {
            byte[] bytes = files.get(path.substring("/files/".length()));
            if (bytes == null) {
                return new MockResponse().setResponseCode(404);
            }
            String type = URLConnection.guessContentTypeFromName(path);
            return new MockResponse().setHeader("Content-Type", type != null ? type : "application/octet-stream")
                    .setBody(new Buffer().write(bytes));
        }
        if (path.equals("/ws/cowork-relay/app")) {
            return upgrade(url.queryParameter("token"));
        }
        if (path.equals("/api/attachment/upload")) {
            return phone == null ? envelope(401, "登录已失效，请重新登录", null) : envelope(200, "success", upload(request.getBody()));
        }
        String raw = request.getBody().readUtf8();
        // A body that does not start with a brace, such as an empty GET body, becomes an empty
        // object, so str gives "" for every key and the phone checks in sendSmsCode and login
        // answer 400.
        JsonObject body = raw.trim().startsWith("{") ? JsonParser.parseString(raw).getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/userInfo/sendLoginSmsCode":
                return sendSmsCode(str(body, "phone"));
            case "/userInfo/login":
                return login(str(body, "phone"), str(body, "smsCode"));
            case "/userInfo/startApp":
                System.out.println("[relay] startApp from " + (phone != null ? phone : "a device not logged in"));
                startApps.add(phone != null ? phone : "");
                return envelope(200, "success", null);
        }
        User user = phone == null ? null : users.get(phone);
        if (user == null) {
            return envelope(401, "登录已失效，请重新登录", null);
        }
        switch (path) {
            case "/userInfo/getUserProfileInfo":
                Map<String, Object> profile = userInfo(user);
                // The balance is the sum of all point records: a new user starts with +20 and each
                // sendMessage adds a -1 record, so after three messages the profile shows "17".
                profile.put("userPoint", String.valueOf(user.points.stream().mapToInt(p -> p.changeAmount).sum()));
                return envelope(200, "success", profile);
            case "/userInfo/updateNickname":
                if (str(body, "nickname").trim().isEmpty()) {
                    return envelope(400, "昵称不能为空", null);
                }
                user.nickname = str(body, "nickname").trim();
                return envelope(200, "success", null);
            case "/userInfo/deleteAccount":
                users.remove(phone);
                tokens.values().removeIf(phone::equals);
                return envelope(200, "success", null);
            case "/openai/model/list":
                List<Map<String, String>> models = new ArrayList<>();
                String[][] catalogue = {{"deepseek-chat", "DeepSeek"}, {"qwen-max", "通义千问"}, {"gpt-4o", "GPT-4o"}};
                for (String[] m : catalogue) {
                    Map<String, String> model = new LinkedHashMap<>();
                    model.put("model", m[0]);
                    model.put("name", m[1]);
                    models.add(model);
                }
                return envelope(200, "success", models);
            case "/point/page":
                return envelope(200, "success", pointPage(user, url));
            case "/coworkRelay/pcOnline":
                return envelope(200, "success", desktopOnline);
            case "/coworkRelay/listAllSessions":
                List<Session> sessions = new ArrayList<>(user.sessions.values());
                sessions.sort((a, b) -> Long.compare(b.updatedAt, a.updatedAt));
                return envelope(200, "success", sessions);
            case "/coworkRelay/deleteSessions":
                List<String> deleted = new ArrayList<>();
                if (body.has("sessionIds")) {
                    for (JsonElement id : body.getAsJsonArray("sessionIds")) {
                        if (user.sessions.remove(id.getAsString()) != null) {
                            deleted.add(id.getAsString());
                        }
                    }
                }
                return envelope(200, "success", deleted);
            case "/coworkRelay/sendMessage":
                sentMessages.add(gson.fromJson(body, Map.class));
                return sendMessage(user, body);
            case "/feedback/submit":
                Map<String, Object> item = gson.fromJson(body, Map.class);
                item.put("phone", phone);
                feedback.add(item);
                System.out.println("[relay] feedback from " + phone + ": " + body);
                return envelope(200, "success", null);
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse sendSmsCode(String phone) {
        if (!PHONE.matcher(phone).matches()) {
            return envelope(400, "请输入正确的手机号", null);
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("[relay] SMS code for " + phone + ": " + code);
        return envelope(200, "success", null);
    }

    private MockResponse login(String phone, String smsCode) {
        if (!PHONE.matcher(phone).matches()) {
            return envelope(400, "请输入正确的手机号", null);
        }
        if (smsCode.isEmpty() || !smsCode.equals(smsCodes.get(phone))) {
            return envelope(400, "验证码错误", null);
        }
        smsCodes.remove(phone);
        User user = users.get(phone);
        if (user == null) {
            user = new User();
            user.id = nextUserId++;
            user.phone = phone;
            user.nickname = "用户" + phone.substring(7);
            user.points.add(new Point("新用户注册赠送", 1, SIGN_UP_POINTS));
            users.put(phone, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("userInfo", userInfo(user));
        return envelope(200, "success", data);
    }

    private Map<String, Object> userInfo(User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", user.id);
        info.put("phone", user.phone);
        info.put("nickname", user.nickname);
        info.put("memberStatus", user.memberStatus);
        info.put("memberExpireTime", user.memberExpireTime);
        return info;
    }

    private Map<String, Object> pointPage(User user, HttpUrl url) {
        int pageNum = Math.max(1, intParam(url, "pageNum", 1));
        int pageSize = Math.max(1, intParam(url, "pageSize", 10));
        int changeType = intParam(url, "changeType", 0);
        List<Point> matching = new ArrayList<>();
        for (Point p : user.points) {
            if (changeType == 0 || p.changeType == changeType) {
                matching.add(p);
            }
        }
        // Example: 25 matching records, pageSize 10 and pageNum 3 give from 20, records 20 to 24,
        // and pages (25+9)/10 = 3; a pageNum past the end clamps from to 25 and returns an empty
        // list.
        int from = Math.min(matching.size(), (pageNum - 1) * pageSize);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("records", matching.subList(from, Math.min(matching.size(), from + pageSize)));
        page.put("total", matching.size());
        page.put("size", pageSize);
        page.put("current", pageNum);
        page.put("pages", (matching.size() + pageSize - 1) / pageSize);
        return page;
    }

    private MockResponse sendMessage(User user, JsonObject body) {
        if (!desktopOnline) {
            return envelope(500, "桌面端未在线", null);
        }
        String message = str(body, "message");
        String sessionId = str(body, "sessionId").isEmpty() ? UUID.randomUUID().toString() : str(body, "sessionId");
        Session session = user.sessions.get(sessionId);
        if (session == null) {
            session = new Session();
            session.id = sessionId;
            session.title = str(body, "title").isEmpty() ? message : str(body, "title");
            session.agentId = str(body, "agentId").isEmpty() ? "main" : str(body, "agentId");
            user.sessions.put(sessionId, session);
        }
        Map<String, Object> metadata = null;
        if (body.has("imageAttachments")) {
            metadata = new LinkedHashMap<>();
            metadata.put("imageAttachments", gson.fromJson(body.get("imageAttachments"), List.class));
        }
        Msg question = new Msg("user", message, metadata);
        session.messages.add(question);
        session.status = "running";
        session.updatedAt = System.currentTimeMillis();
        user.points.add(0, new Point("发送消息", 2, -1));
        answer(user.phone, session, question, "收到：" + message);
        return envelope(200, "success", sessionId);
    }

    /**
     * The user's stored message streamed back as a "message", then the stand-in desktop agent's reply: "message",
     * growing "messageUpdate"s, then "complete".
     */
    private void answer(String phone, Session session, Msg question, String reply) {
        Map<String, Object> echo = new LinkedHashMap<>();
        echo.put("event", "message");
        echo.put("message", question);
        agent.execute(() -> sendStreamEvent(phone, session.id, echo));
        Msg msg = new Msg("assistant", "", null);
        int steps = 3;
        // The echo goes out at once; the reply's three steps run at 300, 600 and 900 ms and
        // complete runs at 1200 ms. All of them run on the single agent thread, so they arrive in
        // this order.
        for (int i = 1; i <= steps + 1; i++) {
            int step = i;
            agent.schedule(() -> streamStep(phone, session, msg, reply, step, steps), STEP_MS * i, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void streamStep(String phone, Session session, Msg msg, String reply, int step, int steps) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (step > steps) {
            session.status = "completed";
            data.put("event", "complete");
        } else {
            // For a 10-character reply the content grows to 3, 6 and then 10 characters, and the
            // last step reaches the full length because length*3/3 = length. Step 1 stores the
            // message and sends it whole; later steps send only its id, type and content.
            msg.content = reply.substring(0, reply.length() * step / steps);
            if (step == 1) {
                session.messages.add(msg);
                data.put("event", "message");
                data.put("message", msg);
            } else {
                data.put("event", "messageUpdate");
                data.put("messageId", msg.id);
                data.put("type", msg.type);
                data.put("content", msg.content);
            }
        }
        session.updatedAt = System.currentTimeMillis();
        sendStreamEvent(phone, session.id, data);
    }

    private void sendStreamEvent(String phone, String sessionId, Map<String, Object> data) {
        Map<String, Object> wrapper = new LinkedHashMap<>();
        wrapper.put("sessionId", sessionId);
        wrapper.put("data", data);
        String json = gson.toJson(event("streamEvent", sessionId, wrapper));
        for (WebSocket ws : sockets.getOrDefault(phone, new ArrayList<>())) {
            ws.send(json);
        }
    }

    private Map<String, Object> event(String action, String sessionId, Object data) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("type", "event");
        event.put("action", action);
        event.put("sessionId", sessionId);
        event.put("data", data);
        return event;
    }

    private MockResponse upgrade(String token) {
        String phone = token == null ? null : tokens.get(token);
        if (phone == null) {
            return new MockResponse().setStatus("HTTP/1.1 401 Unauthorized").setBody("invalid token");
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // onOpen runs on an OkHttp thread outside handle, so it takes the server's monitor
                // itself before it changes sockets.
                synchronized (RelayServer.this) {
                    sockets.computeIfAbsent(phone, p -> new ArrayList<>()).add(webSocket);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                drop(phone, webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                drop(phone, webSocket);
            }
        });
    }

    private synchronized void drop(String phone, WebSocket webSocket) {
        sockets.getOrDefault(phone, new ArrayList<>()).remove(webSocket);
    }

    private List<String> upload(Buffer body) throws IOException {
        List<String> urls = new ArrayList<>();
        // Reads from a clone so the body is not consumed; the first line of a multipart body is
        // "--" plus the boundary that MultipartReader needs, and any other body yields no URLs.
        String firstLine = body.clone().readUtf8Line();
        if (firstLine == null || !firstLine.startsWith("--")) {
            return urls;
        }
        MultipartReader reader = new MultipartReader(body, firstLine.substring(2).trim());
        MultipartReader.Part part;
        while ((part = reader.nextPart()) != null) {
            String disposition = part.headers().get("Content-Disposition");
            if (disposition == null || !disposition.contains("name=\"file\"")) {
                continue;
            }
            Matcher m = FILENAME.matcher(disposition);
            // getName strips directory parts from the client's filename, and the nextFileId prefix
            // keeps uploads with the same name apart.
            String name = m.find() ? new File(m.group(1)).getName() : "file";
            urls.add(addFile((nextFileId++) + "-" + name, part.body().readByteArray()));
        }
        return urls;
    }

    private MockResponse envelope(int code, String msg, Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(gson.toJson(envelope));
    }

    private static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static int intParam(HttpUrl url, String name, int fallback) {
        String value = url.queryParameter(name);
        return value == null ? fallback : Integer.parseInt(value);
    }

    public static void main(String[] args) throws Exception {
        RelayServer relay = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("Claw stand-in relay server: " + relay.baseUrl());
        Thread.currentThread().join();
    }
}
