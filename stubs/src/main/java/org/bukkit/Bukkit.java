//Stand-in for the Bukkit server API, written from what Main calls: the static way to the running server.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public class Bukkit {
    static Server server; //Set by the server that runs

    public static BukkitScheduler getScheduler(){
        return server.getScheduler();
    }
}
