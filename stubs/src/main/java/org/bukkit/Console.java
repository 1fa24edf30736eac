// Stands in for the Paper server's console: starts the stand-in server in the current folder and
// reads lines from standard input. A line is a console command, or one of the stand-in's own verbs:
// join <name>, op <name>, as <name> <command...>, time set <ticks>, tick <n>, stop.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.bukkit.entity.Player;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty()) continue;
            System.out.println("> " + line.trim());
            if (w[0].equals("stop")) break;
            try {
                switch (w[0]) {
                    case "join" -> server.join(w[1]);
                    case "op" -> player(server, w[1]).setOp(true);
                    case "as" -> player(server, w[1]).performCommand(w[2]);
                    case "time" -> server.getWorlds().get(0).setTime(Long.parseLong(w[2]));
                    case "tick" -> server.tick(Integer.parseInt(w[1]));
                    default -> server.dispatchCommand(server.getConsoleSender(), line);
                }
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
    }

    private static Player player(Server server, String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new IllegalArgumentException("No player named " + name);
        return p;
    }
}
