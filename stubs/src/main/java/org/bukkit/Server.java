//Stand-in for the Bukkit server API, written from what Main calls; not a Minecraft server.
//A console server: it loads one plug-in jar as a server does, runs the scheduler at 20 ticks
//a second and reads lines from standard input (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender("CONSOLE");
    private final Map<String, Player> players = new HashMap<>(); //Online from the first line that names them
    private final Map<String, String> commands = new HashMap<>(); //Name or alias -> name in plugin.yml
    private final JavaPlugin plugin;

    //Load the plug-in from its jar (or classes folder) through plugin.yml, and enable it
    @SuppressWarnings("unchecked")
    public Server(File jar, File pluginsFolder) throws Exception {
        Bukkit.server = this;
        console.setOp(true);
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
            commands.put(command.getKey().toLowerCase(), command.getKey());
            for (Object alias : (List<Object>) command.getValue().getOrDefault("aliases", List.of())) {
                commands.put(String.valueOf(alias).toLowerCase(), command.getKey());
            }
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
        plugin.onEnable();
    }

    public PluginManager getPluginManager(){
        return pluginManager;
    }

    public BukkitScheduler getScheduler(){
        return scheduler;
    }

    public CommandSender getConsoleSender(){
        return console;
    }

    public void broadcastMessage(String message){
        System.out.println("[Broadcast] " + message);
    }

    //A command that plugin.yml declares goes to the plug-in; the console runs any other
    public boolean dispatchCommand(CommandSender sender, String commandLine){
        String[] words = commandLine.split(" ");
        String name = commands.get(words[0].toLowerCase());
        if(name != null){
            return plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
        } else if(sender == console){
            System.out.println("[Console ran] /" + commandLine);
            return true;
        }
        sender.sendMessage("Unknown command");
        return false;
    }

    //Run one console line: "op NAME", "NAME /command args", "stop" or a console command
    public synchronized void line(String line){
        line = line.trim();
        String[] words = line.split(" ", 2);
        if(words[0].equals("stop")){
            plugin.onDisable();
        } else if(words[0].equals("op") && words.length == 2){
            player(words[1]).setOp(true);
        } else if(words.length == 2 && words[1].startsWith("/")){
            dispatchCommand(player(words[0]), words[1].substring(1));
        } else if(!words[0].isEmpty()){
            dispatchCommand(console, line);
        }
    }

    private Player player(String name){
        return players.computeIfAbsent(name, Player::new);
    }

    //Run the scheduler for this many ticks at once (20 ticks a second)
    public synchronized void tick(int ticks){
        for(int i = 0; i < ticks; i++){
            scheduler.tick();
        }
    }

    //Usage: java org.bukkit.Server <plug-in jar>; the plug-in's folder is plugins/<name>/
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[0]), new File("plugins"));
        Timer timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                server.tick(1);
            }
        }, 50, 50);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for(String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()){
            server.line(line);
        }
        timer.cancel();
        server.line("stop");
    }
}
