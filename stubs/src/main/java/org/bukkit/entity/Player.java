//Stand-in for the Bukkit server API, written from what Main calls: an online player.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public Player(String name){
        super(name);
    }
}
