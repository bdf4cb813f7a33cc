package kd.tmc.fca.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.stub.Runner;

/** Runs a runner script on the example data and checks what it printed. */
public final class Script {
    public static final Path DATA = Path.of("examples/data.json");

    private Script() {
    }

    public static String run(String... lines) throws Exception {
        return Runner.run(DATA, Arrays.asList(lines));
    }

    /** Runs the script on the example data for a user without any granted org. */
    public static String runWithoutGrants(String... lines) throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(DATA)).getAsJsonObject();
        data.addProperty("user", 99);
        Path file = Files.createTempFile("nogrants", ".json");
        Files.writeString(file, data.toString());
        return Runner.run(file, Arrays.asList(lines));
    }

    /** Asserts that the output holds each expected line. */
    public static void assertLines(String output, String... expected) {
        for (String line : expected) {
            assertTrue(Arrays.asList(output.split("\n")).contains(line), "missing line: " + line + "\n" + output);
        }
    }

    /** What the first step with this command printed (from "> command" to the next step). */
    public static String step(String output, String command) {
        return step(output, command, 1);
    }

    /** What the n-th step with this command printed. */
    public static String step(String output, String command, int n) {
        int start = -1;
        for (int i = 0; i < n; i++) {
            start = output.indexOf("> " + command + "\n", start + 1);
        }
        assertTrue(start >= 0, "no step " + command + "\n" + output);
        int end = output.indexOf("\n> ", start + 1);
        return output.substring(start, end < 0 ? output.length() : end + 1);
    }
}
