//Stand-in for the Bukkit server API, written from what Main calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    //The stand-in server fires no events, so a listener is only accepted
    public void registerEvents(Listener listener, JavaPlugin plugin){
    }
}
