/*
 * Runs blood moon nights in every normal-environment world. A task running once a second checks
 * each world and starts a moon at nightfall when the saved schedule says one is due or one was
 * forced, then ends it at dawn. While a moon is active it advances world time itself so the night
 * lasts a configured length. It also drives the boss bar, hive mind and moon decorator, and every
 * fifth second spawns mobs around targetable players. Spawned and existing monsters are tagged in
 * their persistent data, buffed and, while there is room, given a brain. The schedule and the set
 * of live moons are written to a YAML file, so a restart in the middle of the night resumes the
 * moon.
 */
package com.cyvarex.bloodmoon;

import com.cyvarex.bloodmoon.ai.MobBrain;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.AbstractSkeleton;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public final class BloodMoonManager {

    private final BloodMoonPlugin plugin;

    /**
     * Per-world runtime state, created lazily. wasNight holds the previous second's night flag so
     * the tick loop can detect edges. forced makes the next nightfall due regardless of the
     * schedule. resumeChecked limits the restart-resume check to once per world. prevDaylight
     * keeps the game rule value to restore. timeCarry holds the fractional ticks left over between
     * seconds.
     */
    public static final class WorldState {
        boolean active, wasNight, forced, resumeChecked;
        HiveMind hive;
        BossBar bar;
        int secondCounter;
        Boolean prevDaylight;
        double timeCarry;
    }

    private final Map<UUID, WorldState> states = new HashMap<>();
    /**
     * tagKey marks a mob as a blood moon mob. The other three keys name attribute modifiers, so
     * that applyBuffs can detect an existing modifier and never stack a second one.
     */
    private final NamespacedKey tagKey, speedKey, damageKey, rangeKey;
    private final AmbienceDirector ambience;
    private final MoonDecorator moonDecorator;
    private final Random rng = new Random();
    // per-world: the next world-day a blood moon becomes due. Persisted across restarts.
    private final Map<UUID, Long> schedule = new HashMap<>();
    // worlds whose moon is currently live, persisted so a mid-night restart resumes it
    private final Set<UUID> activeMoons = new HashSet<>();
    /**
     * Read once in the constructor and rewritten in full by saveSchedule.
     */
    private final File scheduleFile;
    private BukkitTask task;

    public BloodMoonManager(BloodMoonPlugin plugin) {
        this.plugin = plugin;
        this.tagKey = new NamespacedKey(plugin, "bm_mob");
        this.speedKey = new NamespacedKey(plugin, "bm_speed");
        this.damageKey = new NamespacedKey(plugin, "bm_damage");
        this.rangeKey = new NamespacedKey(plugin, "bm_range");
        this.ambience = new AmbienceDirector(plugin);
        this.moonDecorator = new MoonDecorator(plugin);
        this.scheduleFile = new File(plugin.getDataFolder(), "schedule.yml");
        loadSchedule();
    }

    /**
     * Keys under "next" are world UUID strings mapped to day numbers, and "active" is a list of
     * UUID strings. Entries that do not parse as a UUID are skipped, and a missing file leaves
     * both collections empty.
     */
    private void loadSchedule() {
        if (!scheduleFile.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(scheduleFile);
        if (cfg.isConfigurationSection("next")) {
            ConfigurationSection sec = cfg.getConfigurationSection("next");
            for (String key : sec.getKeys(false)) {
                try { schedule.put(UUID.fromString(key), sec.getLong(key)); }
                catch (IllegalArgumentException ignored) {}
            }
        }
        for (String s : cfg.getStringList("active")) {
            try { activeMoons.add(UUID.fromString(s)); }
            catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Rebuilds the whole file from memory, so it is called after every change to schedule or
     * activeMoons. A failed write is only logged, and the in-memory state stays authoritative.
     */
    private void saveSchedule() {
        YamlConfiguration cfg = new YamlConfiguration();
        schedule.forEach((id, day) -> cfg.set("next." + id, day));
        cfg.set("active", activeMoons.stream().map(UUID::toString).toList());
        try { cfg.save(scheduleFile); }
        catch (IOException ex) {
            plugin.getLogger().warning("Could not save blood moon schedule: " + ex);
        }
    }

    /**
     * The first query for a world seeds and persists its schedule. For example, with
     * intervalNights 4 on day 10 the first moon is set for day 13 rather than day 14.
     */
    private long nextMoonDay(World w, long today) {
        Long n = schedule.get(w.getUID());
        if (n == null) {
            n = today + s().intervalNights - 1; // first moon arrives sooner than a full interval
            schedule.put(w.getUID(), n);
            saveSchedule();
        }
        return n;
    }

    public void start() {
        // The first run comes after 20 ticks. The handle is kept so that shutdown can cancel it.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L); // 1 Hz
    }

    private Settings s() { return plugin.settings(); }

    private void tick() {
        for (World w : Bukkit.getWorlds()) {
            if (w.getEnvironment() != World.Environment.NORMAL) continue;
            WorldState st = states.computeIfAbsent(w.getUID(), k -> new WorldState());
            long time = w.getTime();
            // The night window is 10400 ticks long, the same span duringSecond uses to pace time
            // and compute progress.
            boolean night = time >= 12800 && time <= 23200;
            long day = w.getFullTime() / 24000L;

            // Resume a moon that was live when the server stopped (mid-night restart)
            if (!st.active && !st.resumeChecked) {
                st.resumeChecked = true;
                if (activeMoons.contains(w.getUID())) {
                    if (night) startMoon(w, st, true);
                    else { activeMoons.remove(w.getUID()); saveSchedule(); } // moon already played out
                }
            }

            // Night start
            if (night && !st.wasNight && !st.active) {
                // forced short-circuits the check, so nextMoonDay, and its seeding write, only
                // runs for unforced nights. Because wasNight starts false, a world first seen at
                // night counts as a nightfall.
                boolean due = st.forced || day >= nextMoonDay(w, day);
                if (due) startMoon(w, st);
            }
            // Night end
            if (!night && st.wasNight) {
                // A live moon ends with dawn rewards. The purge runs on every dawn when enabled,
                // whether or not a moon happened.
                if (st.active) endMoon(w, st, true);
                if (s().dawnPurge) dawnPurge(w);
            }
            // Updated after both edge checks and before duringSecond, so each edge fires exactly
            // once.
            st.wasNight = night;

            if (st.active) duringSecond(w, st, time);
        }
    }

    /**
     * Each second adds 10400 / (minutes × 60) ticks to timeCarry and applies its whole part. For
     * example, 10 minutes gives about 17.33 ticks a second: 17 ticks are applied and the fraction
     * carries over, so the window is crossed in about 600 seconds. With the daylight cycle off,
     * this is what moves time. Progress is clamped to 0..1; time 18000 gives 0.5, and the bar
     * shows the remaining 0.5.
     */
    private void duringSecond(World w, WorldState st, long time) {
        // Drive time so the night lasts nightLengthMinutes
        st.timeCarry += (10400.0 / (s().nightLengthMinutes * 60.0));
        int advance = (int) st.timeCarry;
        if (advance > 0) {
            st.timeCarry -= advance;
            time += advance;
            w.setTime(time);
        }
        double progress = Math.min(1.0, Math.max(0.0, (time - 12800) / 10400.0));

        if (st.bar != null) st.bar.progress((float) (1.0 - progress));
        if (st.hive != null) st.hive.secondTick(plugin.swarm().currentTick());
        moonDecorator.tick(w);

        // Spawn wave every 5s
        if (++st.secondCounter % 5 == 0) spawnWave(w, st, progress);
    }

    private void startMoon(World w, WorldState st) { startMoon(w, st, false); }

    /**
     * A fresh moon queues the next one intervalNights after today, for example day 13 plus 4 gives
     * day 17. The previous daylight rule is saved before the cycle is turned off. The hive and bar
     * are created before applyUi and tag run, because tag returns early without a hive and applyUi
     * shows st.bar.
     */
    private void startMoon(World w, WorldState st, boolean resumed) {
        st.active = true;
        st.forced = false;
        st.secondCounter = 0;
        st.timeCarry = 0;
        if (!resumed) {
            // queue the next blood moon; a resumed night keeps the existing schedule
            schedule.put(w.getUID(), (w.getFullTime() / 24000L) + s().intervalNights);
        }
        activeMoons.add(w.getUID());
        saveSchedule();
        st.prevDaylight = w.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE);
        w.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false); // we drive time ourselves
        st.hive = new HiveMind(w, s(), plugin.swarm(), plugin.swarm().currentTick());
        st.bar = BossBar.bossBar(Component.text("☾ Blood Moon ☽", NamedTextColor.DARK_RED), 1f,
                BossBar.Color.RED, BossBar.Overlay.PROGRESS);

        plugin.ledger().resetBudget();

        // Bring players in and tag existing monsters
        for (Player p : w.getPlayers()) applyUi(p, st, !resumed);
        // Monsters already in the world are tagged with no owner.
        for (Entity e : w.getEntities()) if (e instanceof Monster m) tag(m);
        ambience.activate(w);

        plugin.getLogger().info((resumed ? "Blood moon resumed in " : "Blood moon rising in ") + w.getName());
    }

    /**
     * Clears the live flag and its persisted entry, restores daylight, and dissolves tagged mobs
     * before releasing the swarm and restoring ledger blocks for the world. Rewards go only to
     * players the hive still finds targetable, and only when dawn is true; forceStop passes false.
     * The bar and hive are nulled last because the player loop reads them.
     */
    private void endMoon(World w, WorldState st, boolean dawn) {
        st.active = false;
        activeMoons.remove(w.getUID());
        saveSchedule();
        ambience.deactivate(w);
        moonDecorator.stop(w);
        // A missing saved value restores the daylight cycle as enabled.
        w.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, st.prevDaylight == null || st.prevDaylight);
        st.prevDaylight = null;

        // Despawn all tagged entities cleanly
        for (Entity e : w.getEntities()) if (isTagged(e)) dissolve(e);
        plugin.swarm().releaseWorld(w);
        plugin.ledger().restoreWorld(w);

        for (Player p : w.getPlayers()) {
            if (st.bar != null) p.hideBossBar(st.bar);
            p.setWorldBorder(null);
            if (dawn && st.hive != null && st.hive.targetable(p)) {
                p.showTitle(Title.title(
                        Component.text("DAWN", NamedTextColor.GOLD, TextDecoration.BOLD),
                        Component.text("You survived the Blood Moon.", NamedTextColor.GRAY),
                        Title.Times.times(Duration.ofMillis(400), Duration.ofSeconds(3), Duration.ofSeconds(2))));
                p.playSound(p.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1f, 0.6f);
                p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.7f, 0.8f);
                p.giveExp(s().survivorXp);
                p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 200, 1, true, true));
                p.sendMessage(Component.text("☀ The sun rises. The blood recedes... it will return.", NamedTextColor.GOLD));
            }
        }
        st.bar = null;
        st.hive = null;
    }

    /**
     * Removes every unnamed Mob that is an Enemy, tagged or not; mobs with a custom name are
     * spared.
     */
    private void dawnPurge(World w) {
        for (Entity e : w.getEntities()) {
            if (e instanceof Enemy && e instanceof Mob m && m.customName() == null) {
                dissolve(m);
            }
        }
    }

    /**
     * Shows dark red dust and soul particles one block above the feet, plays a sound about one
     * time in six, then removes the entity directly instead of killing it.
     */
    private void dissolve(Entity e) {
        Location l = e.getLocation().add(0, 1, 0);
        World w = e.getWorld();
        w.spawnParticle(Particle.DUST, l, 25, 0.4, 0.6, 0.4,
                new Particle.DustOptions(Color.fromRGB(130, 0, 0), 1.6f));
        w.spawnParticle(Particle.SOUL, l, 5, 0.3, 0.5, 0.3, 0.02);
        if (rng.nextInt(6) == 0) w.playSound(l, Sound.ENTITY_VEX_DEATH, 0.6f, 0.5f);
        e.remove();
    }

    // ---------------- tagging / buffs ----------------

    public void tag(Mob m) { tag(m, null); }

    /** Tag a mob into the blood moon hive mind. {@code owner} (may be null) is the player the mob
     *  was spawned for — null for mobs that were already in the world. */
    public void tag(Mob m, Player owner) {
        // Does nothing unless the mob's world has an active moon with a hive. The tag byte and
        // silencing are applied only the first time. The buffs are guarded per modifier, while the
        // creeper, zombie and skeleton settings are reapplied on every call.
        WorldState st = states.get(m.getWorld().getUID());
        if (st == null || !st.active || st.hive == null) return;
        PersistentDataContainer pdc = m.getPersistentDataContainer();
        boolean first = !pdc.has(tagKey);
        if (first) {
            pdc.set(tagKey, PersistentDataType.BYTE, (byte) 1);
            m.setSilent(true);
        }
        applyBuffs(m);

        if (m instanceof Creeper c) {
            c.setExplosionRadius(s().creeperExplosionRadius);
            // 22 ticks is about 1.1 seconds.
            c.setMaxFuseTicks(22); // hard cap fuse ~1.1s
        }
        if (m instanceof Zombie z) {
            z.setShouldBurnInDay(false);
            // one in four empty-handed zombies gets an iron pickaxe, rolled on the first tag only
            if (first && rng.nextInt(4) == 0 && z.getEquipment().getItemInMainHand().getType() == Material.AIR) {
                z.getEquipment().setItemInMainHand(new ItemStack(Material.IRON_PICKAXE));
                z.getEquipment().setItemInMainHandDropChance(0f);
            }
        }
        if (m instanceof AbstractSkeleton sk) {
            sk.setShouldBurnInDay(false);
        }

        // Promote to an autonomous brain while under the brain cap
        if (plugin.swarm().size() < s().maxActiveBrains) {
            plugin.swarm().addBrain(new MobBrain(plugin, st.hive, m, owner));
        }
    }

    /**
     * Multipliers are applied as MULTIPLY_SCALAR_1 with amount m − 1, so 1.3 adds 0.3 and yields
     * 1.3 times the base. Babies get no speed boost. Follow range is raised to followRange by
     * adding the difference, only when the base is lower: base 35 with followRange 64 adds 29.
     * Transient modifiers are not saved with the entity.
     */
    private void applyBuffs(Mob m) {
        boolean baby = m instanceof Ageable a && !a.isAdult();
        AttributeInstance sp = m.getAttribute(Attribute.MOVEMENT_SPEED);
        if (sp != null && !baby && sp.getModifier(speedKey) == null)
            sp.addTransientModifier(new AttributeModifier(speedKey, s().speedMultiplier - 1.0,
                    AttributeModifier.Operation.MULTIPLY_SCALAR_1));
        AttributeInstance dmg = m.getAttribute(Attribute.ATTACK_DAMAGE);
        if (dmg != null && dmg.getModifier(damageKey) == null)
            dmg.addTransientModifier(new AttributeModifier(damageKey, s().damageMultiplier - 1.0,
                    AttributeModifier.Operation.MULTIPLY_SCALAR_1));
        AttributeInstance fr = m.getAttribute(Attribute.FOLLOW_RANGE);
        if (fr != null && fr.getModifier(rangeKey) == null) {
            double add = s().followRange - fr.getBaseValue();
            if (add > 0) fr.addTransientModifier(new AttributeModifier(rangeKey, add, AttributeModifier.Operation.ADD_NUMBER));
        }
    }

    public boolean isTagged(Entity e) {
        return e instanceof Mob m && m.getPersistentDataContainer().has(tagKey);
    }

    /**
     * A tagged mob hit by a player reports the attacker to the hive mind and sends it into a frenzy.
     */
    public void onMobAttacked(Mob m, Player attacker) {
        WorldState st = states.get(m.getWorld().getUID());
        if (st == null || !st.active || st.hive == null || !isTagged(m)) return;
        int now = plugin.swarm().currentTick();
        st.hive.report(attacker, now);
        st.hive.frenzy(attacker, now);
    }

    // ---------------- spawning ----------------

    private void spawnWave(World w, WorldState st, double progress) {
        List<Mob> tagged = new ArrayList<>();
        for (Entity e : w.getEntities()) if (isTagged(e)) tagged.add((Mob) e);

        List<Player> players = new ArrayList<>();
        for (Player p : w.getPlayers()) if (st.hive.targetable(p)) players.add(p);
        if (players.isEmpty()) return;

        // Despawn stragglers far from all players
        Iterator<Mob> it = tagged.iterator();
        while (it.hasNext()) {
            Mob m = it.next();
            double nearest = Double.MAX_VALUE;
            for (Player p : players) nearest = Math.min(nearest, p.getLocation().distanceSquared(m.getLocation()));
            if (nearest > 96.0 * 96.0) { dissolve(m); it.remove(); }
        }

        int total = tagged.size();
        int cap = (int) Math.ceil(s().mobCapPerPlayer * (0.6 + 0.9 * progress));
        for (Player p : players) {
            Location pl = p.getLocation();
            int near = 0;
            for (Mob m : tagged) if (m.getLocation().distanceSquared(pl) < 48.0 * 48.0) near++;
            int need = Math.min(4, Math.min(cap - near, s().globalMobCap - total));
            for (int i = 0; i < need; i++) { spawnOne(w, p); total++; }
        }
    }

    /**
     * Tries up to 10 random points in the ring between the two spawn radii. Points in unloaded
     * chunks (block coordinate shifted by 4 gives the chunk) or without footing are skipped. The
     * first success spawns the mob at the block center, tags it with the player as owner and
     * returns; if all attempts fail, nothing spawns.
     */
    private void spawnOne(World w, Player p) {
        for (int attempt = 0; attempt < 10; attempt++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            double dist = s().spawnRadiusMin + rng.nextDouble() * (s().spawnRadiusMax - s().spawnRadiusMin);
            int x = (int) Math.floor(p.getLocation().getX() + Math.cos(ang) * dist);
            int z = (int) Math.floor(p.getLocation().getZ() + Math.sin(ang) * dist);
            if (!w.isChunkLoaded(x >> 4, z >> 4)) continue;
            // scan a window around the player's height so mobs can spawn underground
            Integer y = findGround(w, x, z, p.getLocation().getBlockY());
            if (y == null) continue;
            Entity e = w.spawnEntity(new Location(w, x + 0.5, y, z + 0.5), pickType(),
                    CreatureSpawnEvent.SpawnReason.CUSTOM);
            if (e instanceof Mob m) tag(m, p);
            return;
        }
    }

    /** Find a standable (solid floor, two passable blocks) column near the player's height. */
    private Integer findGround(World w, int x, int z, int aroundY) {
        int min = Math.max(w.getMinHeight() + 1, aroundY - 24);
        int max = Math.min(w.getMaxHeight() - 3, aroundY + 12);
        for (int y = max; y >= min; y--) {
            if (standable(w, x, y, z)) return y;
        }
        int surface = w.getHighestBlockYAt(x, z) + 1;
        if (surface > w.getMinHeight() + 1 && surface < w.getMaxHeight() - 2
                && standable(w, x, surface, z)) return surface;
        return null;
    }

    /**
     * Needs a solid, non-liquid floor with passable, non-liquid blocks at the feet and head.
     */
    private boolean standable(World w, int x, int y, int z) {
        Block below = w.getBlockAt(x, y - 1, z);
        Block feet = w.getBlockAt(x, y, z);
        Block head = w.getBlockAt(x, y + 1, z);
        return !below.isPassable() && !below.isLiquid()
                && feet.isPassable() && !feet.isLiquid()
                && head.isPassable() && !head.isLiquid();
    }

    /**
     * Weighted choice. With weights 4, 3, 2 and 1, r values 0–3 give a zombie, 4–6 a skeleton, 7–8
     * a creeper and 9 a spider. If all weights are zero, r is 0 and the result is a spider.
     */
    private EntityType pickType() {
        int total = s().weightZombie + s().weightSkeleton + s().weightCreeper + s().weightSpider;
        int r = rng.nextInt(Math.max(1, total));
        if ((r -= s().weightZombie) < 0) return EntityType.ZOMBIE;
        if ((r -= s().weightSkeleton) < 0) return EntityType.SKELETON;
        if ((r -= s().weightCreeper) < 0) return EntityType.CREEPER;
        return EntityType.SPIDER;
    }

    // ---------------- UI / lifecycle ----------------

    private void applyUi(Player p, WorldState st, boolean announce) {
        if (st.bar != null) p.showBossBar(st.bar);
        if (s().redVignette) {
            WorldBorder wb = Bukkit.createWorldBorder();
            wb.setCenter(p.getLocation().getX(), p.getLocation().getZ());
            wb.setSize(20000);
            wb.setWarningDistance(25000); // "near border" = anywhere ≈ red frame, no real border
            p.setWorldBorder(wb);
        }
        if (announce) {
            p.showTitle(Title.title(
                    Component.text("THE BLOOD MOON RISES", NamedTextColor.DARK_RED, TextDecoration.BOLD),
                    Component.empty(),
                    Title.Times.times(Duration.ofMillis(600), Duration.ofSeconds(4), Duration.ofSeconds(2))));
            p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 0.45f);
            p.sendMessage(Component.text("☾ The Blood Moon rises. The horde wakes as one mind. Survive until dawn. ☽", NamedTextColor.DARK_RED));
        }
    }

    /** Called on join/world change — re-apply moon presentation if needed. */
    public void refreshUi(Player p) {
        for (WorldState st : states.values()) if (st.bar != null) p.hideBossBar(st.bar);
        p.setWorldBorder(null);
        WorldState st = states.get(p.getWorld().getUID());
        if (st != null && st.active) applyUi(p, st, false);
    }

    public void onQuit(Player p) {
        WorldState st = states.get(p.getWorld().getUID());
        if (st != null && st.hive != null) st.hive.forget(p);
        moonDecorator.remove(p);
    }

    public boolean isActive(World w) {
        WorldState st = states.get(w.getUID());
        return st != null && st.active;
    }

    /**
     * Returns false if a moon is already live. At night, time is pulled back to 12900 if it is
     * later, so most of the night remains, and the moon starts at once and queues the next one.
     * During the day, forced is set and time jumps to 12900; the next tick sees a nightfall edge,
     * and startMoon clears the flag.
     */
    public boolean forceStart(World w) {
        WorldState st = states.computeIfAbsent(w.getUID(), k -> new WorldState());
        if (st.active) return false;
        long time = w.getTime();
        if (time >= 12800 && time <= 23200) {
            if (time > 12900) w.setTime(12900);
            startMoon(w, st);
        } else {
            st.forced = true;
            w.setTime(12900); // jump to night; the tick loop starts the moon
        }
        return true;
    }

    /**
     * Ends the moon without dawn rewards and leaves the schedule unchanged.
     */
    public boolean forceStop(World w) {
        WorldState st = states.get(w.getUID());
        if (st == null || !st.active) return false;
        endMoon(w, st, false);
        return true;
    }

    /** World-days until the next blood moon in this world (0 = tonight). */
    public long nightsUntilNext(World w) {
        // May seed and save the schedule for a world not seen before. An overdue moon reports 0.
        long day = w.getFullTime() / 24000L;
        return Math.max(0, nextMoonDay(w, day) - day);
    }

    /** Debug support: spawn a small wave around a player. */
    public void testWave(Player p) {
        // Up to six spawns, since spawnOne can fail. The mobs are tagged only if the world has a
        // live moon.
        int n = 6;
        for (int i = 0; i < n; i++) spawnOne(p.getWorld(), p);
    }

    /**
     * Stops the loop, restores daylight and removes the moon UI, but leaves activeMoons and tagged
     * mobs untouched. The saved file therefore still lists the live moon for the resume check
     * after a restart.
     */
    public void shutdown() {
        if (task != null) task.cancel();
        ambience.deactivateAll();
        moonDecorator.stopAll();
        for (World w : Bukkit.getWorlds()) {
            WorldState st = states.get(w.getUID());
            if (st != null && st.active) {
                st.active = false;
                w.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, st.prevDaylight == null || st.prevDaylight);
                st.prevDaylight = null;
                for (Player p : w.getPlayers()) {
                    if (st.bar != null) p.hideBossBar(st.bar);
                    p.setWorldBorder(null);
                }
                st.bar = null; st.hive = null;
            }
        }
    }
}
