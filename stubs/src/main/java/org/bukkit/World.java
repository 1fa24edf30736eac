// Stands in for the Paper server API: a flat in-memory world (bedrock at -64, stone, dirt, grass on
// top at 63) whose block changes are kept over that base, with its time, rules and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

public final class World {
    public enum Environment { NORMAL, NETHER }

    private record Pos(int x, int y, int z) {}

    private static final Map<Material, BlockData> BASE = new HashMap<>();

    private final Server server;
    private final String name;
    private final Environment environment;
    private final UUID uid;
    private final Map<Pos, BlockData> changes = new HashMap<>();
    private final Set<Entity> entities = new LinkedHashSet<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private long fullTime;

    World(Server server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
        // Kept across restarts, as the real server keeps it with the world's files.
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }
    public Environment getEnvironment() { return environment; }
    public Server getServer() { return server; }
    /**
     * The same -64 to 320 range holds for the nether here, while Paper gives the nether its own
     * smaller height range.
     */
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    /**
     * Every chunk counts as loaded in this stub.
     */
    public boolean isChunkLoaded(int cx, int cz) { return true; }

    public long getFullTime() { return fullTime; }
    public long getTime() { return fullTime % 24000L; }

    /** Like the real server, setting the time of day only ever moves the clock forward. */
    public void setTime(long time) {
        long margin = Math.floorMod(time - fullTime, 24000L);
        fullTime += margin;
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) { return (T) rules.getOrDefault(rule, rule.initial()); }

    /**
     * Any value is stored and true is returned, with no check of the value as Paper makes.
     */
    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        rules.put(rule, value);
        return true;
    }

    // ---- blocks ----

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    /** The stored data of a position: a change, or the flat base. Not a copy. */
    public BlockData dataAt(int x, int y, int z) {
        BlockData d = changes.get(new Pos(x, y, z));
        return d != null ? d : base(y);
    }

    public void setData(int x, int y, int z, BlockData data) {
        if (data.equals(base(y))) changes.remove(new Pos(x, y, z));
        else changes.put(new Pos(x, y, z), data);
    }

    private BlockData base(int y) {
        boolean nether = environment == Environment.NETHER;
        Material m = y < -64 || y > 63 ? Material.AIR : y == -64 ? Material.BEDROCK
                : nether ? Material.NETHERRACK : y < 60 ? Material.STONE : y < 63 ? Material.DIRT : Material.GRASS_BLOCK;
        return BASE.computeIfAbsent(m, Material::createBlockData);
    }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) {
            if (dataAt(x, y, z).getMaterial() != Material.AIR) return y;
        }
        return getMinHeight();
    }

    // ---- entities ----

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> Collection<T> getNearbyEntitiesByType(Class<? extends T> type, Location loc, double r) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            // Compares the entity's location point against a cube of half-size r, where Paper
            // tests the entity's bounding box.
            if (type.isInstance(e) && within(e.getLocation(), loc, r)) out.add((T) e);
        }
        return out;
    }

    public Collection<Player> getNearbyPlayers(Location loc, double r) {
        return getNearbyEntitiesByType(Player.class, loc, r);
    }

    private static boolean within(Location a, Location b, double r) {
        return Math.abs(a.getX() - b.getX()) <= r && Math.abs(a.getY() - b.getY()) <= r
                && Math.abs(a.getZ() - b.getZ()) <= r;
    }

    public Entity spawnEntity(Location loc, EntityType type, CreatureSpawnEvent.SpawnReason reason) {
        return spawn(loc, type.getEntityClass(), null, reason);
    }

    public <T extends Entity> T spawn(Location loc, Class<T> type, Consumer<? super T> function) {
        return spawn(loc, type, function, CreatureSpawnEvent.SpawnReason.CUSTOM);
    }

    /** Living entities are announced by a CreatureSpawnEvent and not added when it is cancelled. */
    public <T extends Entity> T spawn(Location loc, Class<T> type, Consumer<? super T> function,
                                      CreatureSpawnEvent.SpawnReason reason) {
        T e;
        try {
            e = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot spawn " + type, ex);
        }
        e.place(this, loc.clone());
        if (function != null) function.accept(e);
        // Non-living entities such as dropped items fire no event here, whereas Paper fires an
        // ItemSpawnEvent for a dropped item.
        if (e instanceof LivingEntity le && !(e instanceof Player)) {
            CreatureSpawnEvent ev = new CreatureSpawnEvent(le, reason);
            server.getPluginManager().callEvent(ev);
            if (ev.isCancelled()) return e;
        }
        entities.add(e);
        return e;
    }

    public Item dropItemNaturally(Location loc, ItemStack item) {
        // The item lands exactly at loc, without the small random offset Paper adds when dropping
        // naturally.
        return spawn(loc, Item.class, i -> i.setItemStack(item));
    }

    /** Adds an entity made elsewhere (a player). */
    public void addEntity(Entity e) { entities.add(e); }
    public void removeEntity(Entity e) { entities.remove(e); }
    public boolean contains(Entity e) { return entities.contains(e); }

    void tick() {
        if (Boolean.TRUE.equals(getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE))) fullTime++;
        for (Entity e : getEntities()) if (e.isValid()) e.tick();
    }

    // ---- presentation: the stand-in draws and plays nothing into the world ----

    public <T> void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, T data) {
    }

    public void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, double extra) {
    }

    public void playSound(Location l, Sound sound, float volume, float pitch) {
    }
}
