package com.lanmeto.dttpzz;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Runs the server stand-in stubs/server/server.py on port 80 for a test, on a copy of its data
 * file in a temp folder, so tests never edit the committed one. The app reaches it as
 * http://app.example/ through the hosts file set in surefire's argLine.
 */
public final class TestServer implements AutoCloseable {
    private static final int PORT = 80;
    private static final long START_MS = 10_000;

    private final Process process;
    private final Path dir;
    private final Path data;
    private final Path feedback;

    private TestServer(Process process, Path dir) {
        this.process = process;
        this.dir = dir;
        this.data = dir.resolve("data.json");
        this.feedback = dir.resolve("feedback.log");
    }

    /** Starts the server with the committed default data; returns once port 80 answers. */
    public static TestServer start() throws IOException, InterruptedException {
        File serverDir = new File(System.getProperty("basedir", "."), "stubs/server");
        Path dir = Files.createTempDirectory("appserver");
        Files.copy(new File(serverDir, "data.json").toPath(), dir.resolve("data.json"));
        Path out = dir.resolve("server.out");
        ProcessBuilder pb = new ProcessBuilder("python3", new File(serverDir, "server.py").getPath(),
                "--port", String.valueOf(PORT),
                "--data", dir.resolve("data.json").toString(),
                "--feedback", dir.resolve("feedback.log").toString());
        pb.redirectErrorStream(true).redirectOutput(out.toFile());
        TestServer server = new TestServer(pb.start(), dir);
        long deadline = System.currentTimeMillis() + START_MS;
        // the server prints its first line once it holds the port
        while (!new String(Files.readAllBytes(out), StandardCharsets.UTF_8).contains("serving")) {
            if (!server.process.isAlive() || System.currentTimeMillis() > deadline) {
                String log = new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
                server.stop();
                throw new IOException("server stand-in did not start on port " + PORT + ": " + log);
            }
            Thread.sleep(50);
        }
        try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), PORT)) {
            return server;
        }
    }

    /** Replaces the whole data file; the server reads it on each request. */
    public void writeData(String json) throws IOException {
        Files.write(data, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Sets one field of the data file, e.g. set("update", "versioncode", 2). */
    public void set(String section, String field, Object value) throws IOException {
        JsonObject root = JsonParser.parseString(
                new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement v = new Gson().toJsonTree(value);
        root.getAsJsonObject(section).add(field, v);
        writeData(root.toString());
    }

    /** The feedback texts kept so far, oldest first. */
    public List<String> feedback() throws IOException {
        List<String> texts = new ArrayList<>();
        if (Files.exists(feedback)) {
            Gson gson = new Gson();
            for (String line : Files.readAllLines(feedback, StandardCharsets.UTF_8)) {
                texts.add(gson.fromJson(line, String.class));
            }
        }
        return texts;
    }

    /** Stops the server and removes its temp folder. */
    public void stop() throws IOException, InterruptedException {
        process.destroy();
        if (!process.waitFor(5, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
        }
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Override
    public void close() throws IOException, InterruptedException {
        stop();
    }
}
