package com.dallavia.quickvotes;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
                                                /////VARS/////
    private FileConfiguration customConfig = null;
    private File customConfigFile = null; //Custom config
    boolean VOTE_GOING_ON = false; //Is there an existing vote?
    int currVotesFor = 0;
    int currVotesAgainst = 0; //Stores current vote data
    int VOTE_TIME_LEFT = 0; //How much time is left on current vote? (IN SECONDS!)
    String VOTE_MSG = ""; //Stores current objective of the vote
    String VOTE_CMD = ""; //What command should we run?
    String VOTE_TYPE = ""; //What type of vote is this?

    //Enabled event
    public void onEnable(){
                                                /////*/EVENT REGISTRATION/*/////
        //Register events (See Main.java)
        getServer().getPluginManager().registerEvents(this, this);

        //Check to see if the config exists
        File f = new File("config.yml");
        if(!f.exists()){
            //Doesn't exist! Create a default
            saveDefaultConfig();


        }
        f = new File("data.yml");
        if(!f.exists()){
            //Doesn't exist! Create a default
            reloadPlayerData();
            savePlayerData();

        }

        //Done loading message
        System.out.println("[QuickVotes] Now enabled.");

    }

    public void onDisable(){ //Disabled event


        //Plugin disabled
        System.out.println("[QuickVotes] Now disabled.");
    }

                                                    /////*/METHODS/*/////

    //Convert colors (AKA convert & into §)
    public static String toColors(String s){
        if(s == null) {
            return null;
        } else {
            //Render colors
            return s.replaceAll("&([0-9a-f])", "\u00a7$1");
        }
    }

    //Reload player data
    public void reloadPlayerData() {
        if (customConfigFile == null) {
            customConfigFile = new File(getDataFolder(), "data.yml"); //Player data
        }
        customConfig = YamlConfiguration.loadConfiguration(customConfigFile);

        // Look for defaults in the jar
        try (Reader defConfigStream = new InputStreamReader(this.getResource("data.yml"), "UTF8")) {

            if (defConfigStream != null) {
                YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
                customConfig.setDefaults(defConfig);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Save to file
    public void savePlayerData() {
        if (customConfig == null || customConfigFile == null) {
            return;
        }
        try {
            getPlayerData().save(customConfigFile);
        } catch (IOException ex) {
            this.getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
        }
    }

    //Get the data file
    public FileConfiguration getPlayerData() {
        if (customConfig == null) {
            reloadPlayerData();
        }
        return customConfig;
    }

    //Ask for help.
    public String helpMenu(String title, List<String> lines){
        //Build a help menu.
        StringBuilder help = new StringBuilder();

        //Format
        help.append(toColors(title + "\n"));

        //Append lines
        for(int i = 0; i < lines.size(); i++){
            if(i == lines.size() - 1){
                help.append(toColors(lines.get(i)));
            } else {
                help.append(toColors(lines.get(i)) + "\n");
            }
        }

        //Done
        return help.toString();
    }

    //Join args from start, separated by spaces
    public String buildStringFromArgs(int start, String[] args){
        StringBuilder sb = new StringBuilder();
        for(int i =  start; i < args.length; i++){
            if (i == (args.length - 1))
                sb.append(args[i]);
            else
                sb.append(args[i] + " ");
        }

        return sb.toString();
    }

    //Get current vote percentage
    public double getCurrentVotePercentage(){
        double forDouble = currVotesFor;
        double againstDouble = currVotesAgainst;
        double d = 0;
        if(currVotesAgainst > currVotesFor){
            //More against than for
            d = (againstDouble / (forDouble + againstDouble)) * 100.0;
            return (Math.round(d * 100.0)/100.0);
        } else if(currVotesFor > currVotesAgainst){
            //More for than against
            d = (forDouble / (forDouble + againstDouble)) * 100.0;
            return (Math.round(d * 100.0)/100.0);
        } else {
            //Tie
            return 0.0;
        }
    }

    //Can a player vote?
    public boolean canVote(Player p){
        if(getPlayerData().getString("voteList." + p.getName() + ".voted") != null){
            //Already voted
            return false;
        } else {
            return true;
        }
    }

    //Return the current vote result
    public String getCurrentVoteResult(){
        //Returns vote string
        String toSend = "";
        if(currVotesAgainst > currVotesFor){
            //Against win
            toSend = toColors(getConfig().getString("result.against"));
        } else if(currVotesFor > currVotesAgainst){
            //Favor win
            toSend = toColors(getConfig().getString("result.succeed"));
        } else if(currVotesAgainst == currVotesFor){
            //Tie
            toSend = toColors(getConfig().getString("result.tie"));
        }

        return toSend;
    }

    //Remove color codes from a string.
    public String removeColorCodes(String s){
        if(s == null) {
            return null;
        } else {
            //Strip colors
            return s.replaceAll("\u00a7([0-9a-f])", "").replaceAll("&([0-9a-f])", "");
        }
    }

    //Finish a vote and count it etc...
    public void voteFinish(String voteType){
        if(voteType.equalsIgnoreCase("cmd")){
            //Run the command!
            String commandToRun = VOTE_MSG;

            //Dispatch command if the vote succeeded, and lets finish...
            if(currVotesFor > currVotesAgainst){
                getServer().dispatchCommand(getServer().getConsoleSender(), removeColorCodes(commandToRun));
            }

            //Broadcast the result and finish!
            getServer().broadcastMessage(toColors(getConfig().getString("tag") + getConfig().getString("voteFinished")
                    .replace("%v", commandToRun).replaceAll("%p", String.valueOf(getCurrentVotePercentage())).replaceAll("%r", getCurrentVoteResult())
                    .replaceAll("%f", String.valueOf(currVotesFor)).replaceAll("%a", String.valueOf(currVotesAgainst))));

        } else {
            //Broadcast the result and finish!
            getServer().broadcastMessage(toColors(getConfig().getString("tag") + getConfig().getString("voteFinished")
                    .replace("%v", VOTE_MSG).replaceAll("%p", String.valueOf(getCurrentVotePercentage())).replaceAll("%r", getCurrentVoteResult())
                    .replaceAll("%f", String.valueOf(currVotesFor)).replaceAll("%a", String.valueOf(currVotesAgainst))));
        }

        //End the vote
        getPlayerData().set("players", "");
        getPlayerData().set("voteList", "");
        savePlayerData();

        VOTE_GOING_ON = false;
        currVotesAgainst = 0;
        currVotesFor = 0;
        VOTE_TIME_LEFT = 0;
        VOTE_CMD = "";
        VOTE_MSG = "";
        VOTE_TYPE = "";
    }

    //TASK ID
    private int taskId;

    //Start a new vote
    public boolean startNewVote(String playerName, String voteMsg, String command){
        if(VOTE_GOING_ON == false){
            //Do it!
            //Save vote data!
            VOTE_MSG = toColors(getConfig().getString("voteMsgColor")) + voteMsg;
            VOTE_CMD = toColors(getConfig().getString("voteCmdColor")) + command;
            VOTE_TIME_LEFT = getConfig().getInt("vote.time");
            VOTE_GOING_ON = true; //We have a vote!

            //Are we running a command?
            if(command != null){
                //Indicate the type
                VOTE_TYPE = "cmd";

                //Print messages, etc.
                String msgToSend = toColors(getConfig().getString("tag") + getConfig().getString("voteStarted")
                        .replaceAll("%p", playerName).replace("%v", voteMsg));
                getServer().broadcastMessage(msgToSend);


                //Start the vote timer and everything.
                VOTE_TIME_LEFT = getConfig().getInt("vote.time");
                VOTE_GOING_ON = true;

                //Tick once per second (20 ticks)
                taskId = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
                    public void run() {
                        VOTE_TIME_LEFT--;

                        //Less than 0?
                        if(VOTE_TIME_LEFT < 0){
                            //Vote is over, no time left! Cancel the timed event.
                            Bukkit.getScheduler().cancelTask(taskId);
                            voteFinish("cmd");
                        }
                    }
                }, 0L, 20L);

            } else {
                //Running message
                //Print messages, etc.
                String msgToSend = toColors(getConfig().getString("tag") + getConfig().getString("voteStarted")
                                .replaceAll("%p", playerName).replace("%v", voteMsg));
                getServer().broadcastMessage(msgToSend);

                //Start the vote timer and everything.
                taskId = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
                    public void run() {
                        VOTE_TIME_LEFT--;

                        //Less than 0?
                        if(VOTE_TIME_LEFT < 0){
                            //Vote is over, no time left! Cancel the timed event.
                            Bukkit.getScheduler().cancelTask(taskId);
                            voteFinish("msg");
                        }
                    }
                }, 0L, 20L);
            }

            //Done!
            return true;
        } else {
            return false;
        }

    }

    //Get the voting status
    public String getVoteStatus(){
        //Are we in a vote?
        StringBuilder sb = new StringBuilder();
        if (!(VOTE_GOING_ON)) {
            sb.append(toColors(getConfig().getString("tag") + getConfig().getString("noCurrentVote")));
        } else {
            //An existing vote!
            double percentage = getCurrentVotePercentage();
            String result = getCurrentVoteResult();
            sb.append(toColors(getConfig().getString("voteStatus").replaceAll("%f", String.valueOf(currVotesFor))
                    .replaceAll("%a", String.valueOf(currVotesAgainst)).replaceAll("%p", String.valueOf(percentage))
                    .replaceAll("%r", result).replace("%v", VOTE_MSG)));
        }

        //Finished
        return sb.toString();
    }

    ///COMMAND HANDLING///
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if(sender instanceof Player){
            Player p = (Player) sender;
            if(cmd.getName().equalsIgnoreCase("startcmdvote")){
                //COMMAND VOTE
                if(sender.hasPermission(getConfig().getString("quickvotes.makeCommandVote")) || sender.isOp()){
                    //Has permission!
                    if(args.length < 2){
                        //Display help
                        p.sendMessage(helpMenu(getConfig().getString("help.title"), getConfig().getStringList("help.lines")));
                    } else {
                        //Oh boy, better find our vote name...
                        String voteMsg = buildStringFromArgs(0, args);
                        String command = args[0];

                        //Would you let him run this command?
                        boolean allowed = false;
                        String commandName = removeColorCodes(args[0]);
                        for(int i = 0; i < getConfig().getStringList("quickvotes.enabledCommands").size(); i++){
                            //Compare the command name that will be dispatched
                            if(commandName.equalsIgnoreCase(getConfig().getStringList("quickvotes.enabledCommands").get(i))){
                                allowed = true; //Just one allowed command is enough
                            }
                        }

                        //Are we allowed to run this command?
                        if(allowed){
                            //Command is allowed, start the vote
                            startNewVote(sender.getName(), voteMsg, command);
                        } else {
                            //Not allowed
                            p.sendMessage(toColors(getConfig().getString("disallowedCommand")
                                    .replaceAll("%p", sender.getName()).replace("%c", args[0])));
                        }
                    }
                }
                //Finished!
                return true;
            } else if(cmd.getName().equalsIgnoreCase("startvote")){
                //VOTE
                if(sender.hasPermission(getConfig().getString("quickvotes.makeVote")) || sender.isOp()){
                    //Has permission!
                    if(args.length < 1){
                        //Display help
                        p.sendMessage(helpMenu(getConfig().getString("help.title"), getConfig().getStringList("help.lines")));
                    } else {
                        //Oh boy, better find our vote name...
                        String voteMsg = buildStringFromArgs(0, args);

                        //ALL GOOD!
                        startNewVote(sender.getName(), voteMsg, null);
                    }
                }
                //Finished!
                return true;
            } else if(cmd.getName().equalsIgnoreCase("votestatus")){
                //STATUS
                if(args.length == 0){
                    //Send status update
                    p.sendMessage(getVoteStatus());
                } else {
                    //Wrong usage, show help
                    p.sendMessage(helpMenu(getConfig().getString("help.title"), getConfig().getStringList("help.lines")));
                }
                //Finished
                return true;
            } else if(cmd.getName().equalsIgnoreCase("voteyes") || cmd.getName().equalsIgnoreCase("yes")){
                //YES
                if(args.length == 0){
                    if(canVote(p)){
                        //We can vote!
                        if(VOTE_GOING_ON){
                            //Vote is all legit
                            if(getConfig().getBoolean("spammyAlerts.enabled")){
                                //Spammy feature enabled, handle
                                String message = toColors(getConfig().getString("spammyAlerts.message")
                                        .replaceAll("%p", p.getName()).replaceAll("%r", getConfig().getString("result.succeed"))
                                        .replace("%v", VOTE_MSG));
                                getServer().broadcastMessage(message);
                            }

                            //Save to data file
                            getPlayerData().set("voteList." + p.getName() + ".voted", toColors(getConfig().getString("result.succeed")));
                            savePlayerData();

                            //Send message
                            p.sendMessage(toColors(getConfig().getString("voted").replaceAll("%v", "yes").replaceAll("%p", sender.getName())));

                            //Increment vote
                            currVotesFor++;
                        } else {
                            //No vote going on
                            p.sendMessage(toColors(getConfig().getString("tag") + getConfig().getString("noVoteCurrently")));
                        }
                    } else {
                        //Already voted
                        p.sendMessage(toColors(getConfig().getString("tag") + getConfig().getString("alreadyVoted")
                                .replaceAll("%t", getPlayerData().getString("voteList." + p.getName() + ".voted"))
                                .replaceAll("%p", p.getName())));
                    }
                } else {
                    //Wrong usage, show help
                    p.sendMessage(helpMenu(getConfig().getString("help.title"), getConfig().getStringList("help.lines")));
                }

                //Finished
                return true;
            } else if(cmd.getName().equalsIgnoreCase("voteno") || cmd.getName().equalsIgnoreCase("no")){
                //NO
                if(args.length == 0){
                    if(canVote(p)){
                        //We can vote!
                        if(VOTE_GOING_ON){
                            //Vote is all legit
                            if(getConfig().getBoolean("spammyAlerts.enabled")){
                                //Spammy feature enabled, handle
                                String message = toColors(getConfig().getString("spammyAlerts.message")
                                        .replaceAll("%p", p.getName()).replaceAll("%r", getConfig().getString("result.against"))
                                        .replace("%v", VOTE_MSG));
                                getServer().broadcastMessage(message);
                            }

                            //Save to data file
                            getPlayerData().set("voteList." + p.getName() + ".voted", toColors(getConfig().getString("result.against")));
                            savePlayerData();

                            //Send message
                            p.sendMessage(toColors(getConfig().getString("voted").replaceAll("%v", "no").replaceAll("%p", sender.getName())));

                            //Increment vote
                            currVotesAgainst++;
                        } else {
                            //No vote going on
                            p.sendMessage(toColors(getConfig().getString("tag") + getConfig().getString("noVoteCurrently")));
                        }
                    } else {
                        //Already voted
                        p.sendMessage(toColors(getConfig().getString("tag") + getConfig().getString("alreadyVoted")
                                .replaceAll("%t", getPlayerData().getString("voteList." + p.getName() + ".voted"))
                                .replaceAll("%p", p.getName())));
                    }
                } else {
                    //Wrong usage, show help
                    p.sendMessage(helpMenu(getConfig().getString("help.title"), getConfig().getStringList("help.lines")));
                }
                //Finished
                return true;
            } else {
                if(cmd.getName().equalsIgnoreCase("votereload") || cmd.getName().equalsIgnoreCase("vr")){
                    //RELOAD
                    if(p.isOp() || p.hasPermission(getConfig().getString("quickvotes.reload"))){
                        //Reload configs
                        reloadPlayerData();
                        reloadConfig();

                        //Send message
                        p.sendMessage(toColors(getConfig().getString("tag") + getConfig().getString("reloadedMessage")));
                    }
                }
            }

        }

        //Did something go wrong?
        return false;
    }

}
