//Stand-in for the Bukkit server API, written from what Main calls: the console or a player.
package org.bukkit.command;

public class CommandSender {
    private final String name;
    private boolean op;

    public CommandSender(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public boolean isOp(){
        return op;
    }

    public void setOp(boolean op){
        this.op = op;
    }

    //No permission is declared here, so an op holds every one and anyone else none
    public boolean hasPermission(String permission){
        return op;
    }

    //Print what the sender is sent, with its name
    public void sendMessage(String message){
        System.out.println("[to " + name + "] " + message);
    }
}
