/*
 * Runs every example script under examples/ against examples/data.json, as the README starts them.
 * For each script it checks one line that proves its plugin acted.
 */
package kd.tmc.fca.formplugin;

import static kd.tmc.fca.formplugin.Script.assertLines;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;

/** The example scripts run through the runner as the README starts them. */
class ExamplesTest {

    private static String example(String name) throws Exception {
        String out = Runner.run(Path.of("examples/data.json"), Files.readAllLines(Path.of("examples/" + name)));
        // Runner prints failures as lines starting "error: ", so a script can finish and still
        // have failed. The whole output becomes the failure message.
        assertFalse(out.contains("error: "), out);
        return out;
    }

    @Test
    void everyExampleRunsAndPrintsWhatItsPluginDid() throws Exception {
        assertLines(example("acctgroup.txt"), "  entrys[0].inneracct: - -> 401(A内部账户)");
        assertLines(example("transbill.txt"), "  entrys[1].innervalbalance: 0 -> 430");
        assertLines(example("dashboard.txt"), "label uptempnum = 2");
        assertLines(example("lists.txt"), "visible toolbarap = false");
        assertLines(example("convert.txt"), "  converts 804(UP-004) row 1");
    }
}
