//Stand-in for the Bukkit server API, written from what Main calls: the base class of a plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {
    private Server server;
    private File dataFolder;
    private FileConfiguration config = null;

    //Called by the server once it has created the plug-in
    public void init(Server server, File dataFolder){
        this.server = server;
        this.dataFolder = dataFolder;
    }

    public void onEnable(){
    }

    public void onDisable(){
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
        return false;
    }

    public Server getServer(){
        return server;
    }

    public File getDataFolder(){
        return dataFolder;
    }

    public Logger getLogger(){
        return Logger.getLogger(getClass().getName());
    }

    //A file of the plug-in's jar, null when absent
    public InputStream getResource(String name){
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    public FileConfiguration getConfig(){
        if(config == null){
            reloadConfig();
        }
        return config;
    }

    //Read config.yml from the data folder, with the jar's config.yml as its defaults
    public void reloadConfig(){
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        try (InputStream defaults = getResource("config.yml")) {
            if(defaults != null){
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    //Copy the jar's config.yml into the data folder when it isn't there
    public void saveDefaultConfig(){
        File file = new File(dataFolder, "config.yml");
        if(!file.exists()){
            dataFolder.mkdirs();
            try (InputStream defaults = getResource("config.yml")) {
                Files.copy(defaults, file.toPath());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }
}
