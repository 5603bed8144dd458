/*
 * Drives the QuickVotes plug-in end to end through the console Server. Each test builds a new
 * Server on the compiled classes in target/classes, with a temporary plugins folder, and makes
 * alice an op. Tests then type console lines and advance the scheduler clock. Standard output goes
 * into a buffer, and type and ticks empty it first, so each returns only what its own lines or
 * ticks printed, with colour codes stripped. Assertions check broadcasts, private messages and the
 * data.yml and config.yml in the plug-in's data folder.
 */
package com.dallavia.quickvotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

//Loads the plug-in through the stand-in server from its plugin.yml, as the start command does
public class MainTest {
    /**
     * A new plugins root for each test, so files one test writes never reach the next.
     */
    @Rule
    public TemporaryFolder plugins = new TemporaryFolder();
    /**
     * Kept so restore can put the real standard output back after each test.
     */
    private final PrintStream stdout = System.out;
    /**
     * Collects everything that Server.broadcastMessage, CommandSender.sendMessage and the console
     * print through System.out.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Server server;
    private File dataFolder;

    @Before
    public void enable() throws Exception {
        // Autoflush makes each println land in the buffer at once; redirecting before the Server
        // is built also captures what enabling prints.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        // The constructor reads plugin.yml from target/classes, enables the plug-in, and points
        // the static Bukkit.server at this server so the plug-in's scheduler calls reach this
        // clock.
        server = new Server(new File("target/classes"), plugins.getRoot());
        dataFolder = new File(plugins.getRoot(), "QuickVotes");
        // Only alice is an op; bob, carol and dave are created as non-ops the first time a line
        // names them, so hasPermission is false for them.
        type("op alice");
    }

    @After
    public void restore(){
        System.setOut(stdout);
    }

    //Type console lines; what the server printed since, without colours
    private String type(String... lines){
        printed.reset();
        for(String line : lines){
            server.line(line);
        }
        // A bare Main is made only to strip colour codes; it is never enabled.
        return new Main().removeColorCodes(printed.toString(StandardCharsets.UTF_8));
    }

    //Run the clock; what the server printed meanwhile, without colours
    private String ticks(int ticks){
        printed.reset();
        // The scheduler runs 20 ticks to a second, so 20 * 30 ticks is the default 30 seconds.
        server.tick(ticks);
        return new Main().removeColorCodes(printed.toString(StandardCharsets.UTF_8));
    }

    private String data() throws Exception {
        return Files.readString(new File(dataFolder, "data.yml").toPath());
    }

    @Test
    public void enableWritesConfigAndDataThenDisables() throws Exception {
        assertTrue(new File(dataFolder, "config.yml").exists());
        assertTrue(new File(dataFolder, "data.yml").exists());
        assertTrue(type("stop").contains("[QuickVotes] Now disabled."));
    }

    @Test
    public void startVoteEndsByTheClockWithTheCount() throws Exception {
        assertTrue(type("alice /startvote Build a bridge").contains("[Broadcast] [QuickVotes] alice started a vote: Build a bridge."));
        type("alice /voteyes", "bob /yes", "carol /no");
        assertTrue(data().contains("carol"));
        assertFalse(ticks(20 * 30).contains("Vote over"));
        // The vote ends on tick 601, not 600; 2 of 3 votes gives 66.67%.
        assertTrue(ticks(1).contains("Vote over: Build a bridge. 2 for, 1 against. Result: Yes (66.67%)"));
        assertFalse(data().contains("carol"));
        // A dollar sign and a backslash must reach the broadcast unchanged.
        assertTrue(type("alice /startvote Pay $5 to C:\\temp").contains("alice started a vote: Pay $5 to C:\\temp."));
    }

    @Test
    public void commandVoteRunsTheCommandOnTheConsole(){
        type("alice /startcmdvote time set day", "bob /yes");
        String end = ticks(20 * 30 + 1);
        // Only the console sender gets "[Console ran]" for an undeclared command, so the vote's
        // command went through the console.
        assertTrue(end.contains("[Console ran] /time set day"));
        assertTrue(end.contains("Vote over: time set day. 1 for, 0 against. Result: Yes (100.0%)"));
        type("alice /startcmdvote time set night", "bob /no");
        String against = ticks(20 * 30 + 1);
        assertTrue(against.contains("0 for, 1 against. Result: No"));
        assertFalse(against.contains("[Console ran]"));
    }

    @Test
    public void voteYesAndNo() throws Exception {
        type("alice /startvote Q");
        String yes = type("bob /voteyes");
        assertTrue(yes.contains("[Broadcast] bob voted Yes on Q"));
        assertTrue(yes.contains("[to bob] You voted yes, bob."));
        assertTrue(type("carol /voteno").contains("[to carol] You voted no, carol."));
        assertTrue(data().contains("bob"));
        assertTrue(type("alice /votestatus").contains("1 for, 1 against. Result so far: Tie (0.0%)"));
    }

    @Test
    public void voteStatus(){
        assertTrue(type("bob /votestatus").contains("[to bob] [QuickVotes] There is no vote going on."));
        type("alice /startvote Q", "bob /yes");
        assertTrue(type("bob /votestatus").contains("[to bob] Vote: Q. 1 for, 0 against. Result so far: Yes (100.0%)"));
    }

    @Test
    public void voteReloadReadsTheEditedConfig() throws Exception {
        File config = new File(dataFolder, "config.yml");
        // Cuts the vote time from 30 to 1 second, so after /vr a vote ends within 21 ticks.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("time: 30", "time: 1"));
        assertTrue(type("alice /vr").contains("[to alice] [QuickVotes] Reloaded config.yml and data.yml."));
        type("alice /startvote Q");
        assertTrue(ticks(20 + 1).contains("Vote over"));
    }

    @Test
    public void resultsAndANewVoteAcceptingTheSamePlayers(){
        type("alice /startvote One", "bob /yes", "carol /no");
        assertTrue(ticks(20 * 30 + 1).contains("1 for, 1 against. Result: Tie (0.0%)"));
        type("alice /startvote Two", "bob /yes", "carol /no", "dave /no");
        assertTrue(ticks(20 * 30 + 1).contains("1 for, 2 against. Result: No (66.67%)"));
    }

    @Test
    public void votingTwiceOrWithNoVote(){
        assertTrue(type("bob /yes").contains("[to bob] [QuickVotes] There is no vote to vote on."));
        type("alice /startvote Q", "bob /yes");
        String again = type("bob /no");
        assertTrue(again.contains("[to bob] [QuickVotes] bob, you already voted: Yes"));
        assertFalse(again.contains("You voted"));
    }

    @Test
    public void disallowedCommand(){
        // assertEquals pins the whole output to this single private line, with no broadcast.
        assertEquals("[to alice] alice, /op may not be voted on.\n", type("alice /startcmdvote op bob"));
    }

    @Test
    public void helpMenuOnWrongArguments(){
        for(String line : new String[] {"alice /startvote", "alice /startcmdvote time", "bob /votestatus now", "bob /yes please", "bob /no thanks"}){
            assertTrue(line, type(line).contains("QuickVotes commands\n/startvote <question> - start a yes/no vote"));
        }
    }

    @Test
    public void nonOpAndSecondVoteStartNothing(){
        // Non-ops get no reply at all, and a second start while a vote runs prints nothing.
        assertEquals("", type("bob /startvote Q", "bob /startcmdvote time set day", "bob /votereload"));
        type("alice /startvote Q");
        assertEquals("", type("alice /startvote Other"));
    }

    @Test
    public void colours(){
        // Only valid codes such as a are converted; &z stays as typed.
        assertEquals("\u00a7aHi &zthere", Main.toColors("&aHi &zthere"));
        assertEquals("Hi there!", new Main().removeColorCodes("\u00a7aHi &bthere\u00a7f!"));
    }
}
