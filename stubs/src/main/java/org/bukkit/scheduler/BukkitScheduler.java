//Stand-in for the Bukkit server API, written from what Main calls: repeating tasks counted in ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Integer, Runnable> tasks = new LinkedHashMap<>();
    private final Map<Integer, long[]> times = new LinkedHashMap<>(); //Task id -> next tick, period
    private long currentTick = 0;
    private int lastId = 0;

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period){
        tasks.put(++lastId, task);
        times.put(lastId, new long[] {currentTick + delay, period});
        return lastId;
    }

    public void cancelTask(int taskId){
        tasks.remove(taskId);
        times.remove(taskId);
    }

    //Run one tick: every task that is due
    public void tick(){
        for(int id : new ArrayList<>(tasks.keySet())){
            long[] time = times.get(id);
            if(time != null && time[0] <= currentTick){
                time[0] += time[1];
                tasks.get(id).run();
            }
        }
        currentTick++;
    }
}
