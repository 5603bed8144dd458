//Stand-in for the Bukkit server API, written from what Main calls: a class that listens to events.
package org.bukkit.event;

public interface Listener {
}
