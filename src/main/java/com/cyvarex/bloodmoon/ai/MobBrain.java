package com.cyvarex.bloodmoon.ai;

import com.cyvarex.bloodmoon.BloodMoonPlugin;
import com.cyvarex.bloodmoon.HiveMind;
import com.cyvarex.bloodmoon.Settings;
import com.cyvarex.bloodmoon.ai.pathfind.MoveMode;
import com.cyvarex.bloodmoon.ai.pathfind.PathRequest;
import com.cyvarex.bloodmoon.ai.pathfind.PathStep;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.type.Door;
import org.bukkit.entity.AbstractSkeleton;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Zombie;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Per-mob controller for a hunting mob. While vanilla pathfinding makes
 * progress the mob stays aware and is steered by the engine; once vanilla
 * stalls, the brain takes over with a cached custom path, climbing, mining,
 * building and door opening.
 */
public final class MobBrain {

  private final BloodMoonPlugin plugin;
  private final Settings s;
  private final HiveMind hive;
  private final Mob mob;
  private final int height;
  private final int offset; // spreads repath timing across the hive

  private final MinerModule miner;
  private final BreachModule breach;
  private final BuilderModule builder;
  private final boolean ranged;

  private List<PathStep> path;
  private int pathIndex;
  private boolean pathPending;
  private int repathAt;

  /**
   * Tick until which vanilla pathfinding is not tried and the custom layer
   * drives. Set when the goal is too far above or below, when the target is
   * close but out of sight, or when vanilla is not closing the gap.
   */
  private int customUntil;
  private int vanillaFails;
  /** Distance to the goal at the last vanilla progress check. */
  private double lastVanillaDist = Double.MAX_VALUE;
  private int lastVanillaCheck;
  private boolean controlling; // we hold aware(false) and stopped the vanilla pathfinder
  private int freezeTicks;
  // mutable: the owner can become untargetable, so the mob re-acquires
  private Player owner;
  private Player target;

  private Vector lastPos;
  private int lastMoveCheck;
  private boolean desperate; // last path attempt failed

  // best distance to the target reached so far, and when it last improved;
  // used to detect a mob that is no longer closing in
  private double bestTargetDist = Double.MAX_VALUE;
  private int lastGainTick = -1;

  // tick at which a frenzied skeleton may fire its next arrow
  private int nextShotAt;

  public MobBrain(BloodMoonPlugin plugin, HiveMind hive, Mob mob, Player owner) {
    this.plugin = plugin;
    this.s = plugin.settings();
    this.hive = hive;
    this.mob = mob;
    this.owner = owner != null ? owner : hive.nearestPlayer(mob);
    // Body height in blocks, used for headroom and obstruction checks.
    this.height = (mob instanceof Spider) ? 1 : 2;
    this.offset = ThreadLocalRandom.current().nextInt(1024);
    this.miner = mob instanceof Zombie ? new MinerModule(mob, plugin) : null;
    this.breach = mob instanceof Creeper c ? new BreachModule(c, s) : null;
    this.builder = (mob instanceof Zombie || mob instanceof AbstractSkeleton) ? new BuilderModule(mob, plugin) : null;
    this.ranged = mob instanceof AbstractSkeleton;
  }

  public Mob mob() {
    return mob;
  }

  public int offset() {
    return offset;
  }

  public boolean valid() {
    return mob.isValid() && !mob.isDead();
  }

  /** Called every other tick for each mob. */
  public void tick(int now) {
    if (freezeTicks > 0) {
      // Decremented by 2 because tick() runs every other tick; scream() sets 14, so the freeze
      // lasts 7 calls.
      freezeTicks -= 2;
      holdStill();
      return;
    }

    // a block break in progress owns the mob until it finishes
    if (miner != null && miner.isBreaking()) {
      setControl(true);
      holdStill();
      miner.tick();
      return;
    }

    Player t = sense(now);
    if (t == null) {
      // no target: hand back to vanilla and just look around
      release();
      idleCreep(now);
      return;
    }
    target = t;

    boolean frenzied = hive.isFrenzied(t.getUniqueId());
    if (frenzied && mob.isSilent()) {
      mob.setSilent(false);
    }

    if (breach != null) {
      breach.tick(now, t);
    }
    if (builder != null && builder.isBusy()) {
      // a skeleton with a clear shot drops the building job
      if (ranged && mob.getLocation().distance(t.getLocation()) < 30.0 && mob.hasLineOfSight(t)) {
        builder.abort();
      } else {
        setControl(true);
        builder.tick(now, t);
        return;
      }
    }

    Location ml = mob.getLocation();
    Location tl = t.getLocation();
    double dist = ml.distance(tl);

    // track progress toward the target to detect a stall
    if (lastGainTick < 0) lastGainTick = now;
    // Only a gain of more than 1.2 blocks resets the stall timer, so jitter around the best
    // distance does not count as progress.
    if (dist < bestTargetDist - 1.2) {
      bestTargetDist = dist;
      lastGainTick = now;
    } else if (dist > bestTargetDist + 8.0) {
      // the target moved far away, restart the tracking
      bestTargetDist = dist;
      lastGainTick = now;
    }
    // Stalled means no real gain for over 80 ticks; within 4 blocks the mob is never counted as
    // stalled.
    boolean stalled = dist > 4.0 && now - lastGainTick > 80;

    // seeing the target up close frenzies the hive on it
    if (!frenzied && dist < 9.0 && mob.hasLineOfSight(t)) {
      hive.frenzy(t, now);
      frenzied = true;
    }

    // weeping angels: a watched mob does not move
    if (!frenzied && s.weepingAngel && dist > 5.0 && isWatched(t)) {
      holdStill();
      return;
    }

    // on a wall or ceiling above the target: drop onto it
    if ((currentStepMode() == MoveMode.CEILING || currentStepMode() == MoveMode.CLIMB)
        && dropAttack(t)) return;
    // Within 3 blocks with sight, vanilla melee takes over unless the mob is on a wall or ceiling.
    if (dist < 3.0 && currentStepMode() != MoveMode.CEILING && currentStepMode() != MoveMode.CLIMB
        && mob.hasLineOfSight(t)) {
      release();
      mob.setSilent(false);
      mob.setTarget(t);
      return;
    }

    // skeletons in close range with sight use vanilla combat
    if (ranged && dist < 14.0 && mob.hasLineOfSight(t)) {
      release();
      mob.setTarget(t);
      return;
    }

    // frenzied skeletons with sight stand still and fire on their own cadence
    if (ranged && frenzied && dist < 34.0 && mob.hasLineOfSight(t)) {
      setControl(true);
      holdStill();
      if (now >= nextShotAt) {
        // One shot every 45 ticks.
        nextShotAt = now + 45;
        shoot(t);
      }
      return;
    }

    // pursue: frenzied mobs go straight for the target, others take the hive's flank goal
    Location goal = frenzied ? tl : hive.flankGoal(mob, t, now);

    // frenzied mobs far away aim where the target is heading
    if (frenzied && dist > 12.0) {
      // Leads the target by six times its horizontal velocity; at 0.2 blocks per tick the goal is
      // 1.2 blocks ahead.
      goal = tl.clone().add(t.getVelocity().clone().setY(0).multiply(6));
    }

    // vanilla first, until it stalls
    if (!stalled && tryVanilla(goal, t, now)) {
      if (frenzied) mob.setTarget(t);
      return;
    }

    // custom layer
    setControl(true);

    // a stall drops the cached path and delays the next plan
    if (stalled && path != null) {
      // Planning is skipped while stalled and held back at least 60 ticks, so movement falls to
      // improvise().
      clearPath();
      repathAt = Math.max(repathAt, now + 60);
    }
    if (!stalled) {
      ensurePath(goal, now);
    }
    followPath(now);

    // Improvising only happens with no path and none pending.
    if (path == null && !pathPending) {
      // no path: improvise by digging, climbing, building or mining ahead
      boolean acted = improvise(t, tl, now);
      // Nothing worked: restarting tracking clears the stall, so vanilla gets another chance after
      // this.
      if (!acted && stalled) {
        bestTargetDist = dist;
        lastGainTick = now;
      }
    }
    if (miner != null) {
      miner.tick();
    }
    stuckCheck(now);
  }

  /** No usable path: dig down, climb up, build, or mine toward the target. */
  private boolean improvise(Player t, Location tl, int now) {
    double dy = tl.getY() - mob.getLocation().getY();
    if (dy < -2.5 && tryStaircaseDig(t, tl)) return true;
    if (reactiveClimb(t, now)) return true;
    if (builder != null && builder.tick(now, t)) return true;
    // Mines only within 32 blocks of an unseen target.
    if (miner != null && !miner.isBreaking()
        && mob.getLocation().distanceSquared(tl) < 32 * 32
        && !mob.hasLineOfSight(t)) {
      return tryFaceMine();
    }
    return false;
  }

  /**
   * Digs a staircase down toward a target below: straight down when above it,
   * otherwise the block ahead, then the block ahead and below, one at a time.
   */
  private boolean tryStaircaseDig(Player t, Location tl) {
    if (miner == null || !s.miningEnabled || !plugin.ledger().canBreak()) return false;
    if (miner.isBreaking()) {
      holdStill();
      return true;
    }
    Location ml = mob.getLocation();
    double ddx = tl.getX() - ml.getX();
    double ddz = tl.getZ() - ml.getZ();
    Block feet = ml.getBlock();
    // Within 1.7 blocks horizontally the mob digs straight down.
    if (Math.hypot(ddx, ddz) < 1.7) {
      // right above the target: break the floor
      Block below = feet.getRelative(BlockFace.DOWN);
      if (miner.tryStart(below)) {
        holdStill();
        return true;
      }
      return false;
    }
    // Only the dominant axis is used, so the dig goes along a cardinal direction; ddx=3, ddz=-5
    // gives sx=0, sz=-1.
    int sx = Math.abs(ddx) >= Math.abs(ddz) ? (int) Math.signum(ddx) : 0;
    int sz = sx != 0 ? 0 : (int) Math.signum(ddz);
    Block ahead = feet.getRelative(sx, 0, sz);
    Block aheadDown = feet.getRelative(sx, -1, sz);
    if (!ahead.isPassable() && !ahead.isLiquid() && miner.tryStart(ahead)) {
      holdStill();
      return true;
    }
    if (!aheadDown.isPassable() && !aheadDown.isLiquid() && miner.tryStart(aheadDown)) {
      holdStill();
      return true;
    }
    // With both blocks open, walking forward steps down into the gap.
    if (ahead.isPassable() && aheadDown.isPassable()) {
      mob.setVelocity(new Vector(sx * 0.19 * spd(), mob.getVelocity().getY(), sz * 0.19 * spd()));
      faceMovement(sx, sz);
      return true;
    }
    return false;
  }

  private double spd() {
    // Clamped to 1.0 to 2.2; a multiplier of 0.5 still moves at 1.0, and 3.0 moves at 2.2.
    return Math.max(1.0, Math.min(2.2, s.speedMultiplier));
  }

  /**
   * Target above: hug an adjacent solid block and scuttle up it with gravity
   * off. When there is no wall left, gravity returns with a hop toward the target.
   */
  private boolean reactiveClimb(Player t, int now) {
    if (!s.climbing) return false;
    double dy = t.getLocation().getY() - mob.getLocation().getY();
    // Below 2 blocks of height difference there is no climb, and any leftover wall grip is
    // released.
    if (dy < 2.0) {
      if (!mob.hasGravity()) mob.setGravity(true);
      return false;
    }
    Block feet = mob.getLocation().getBlock();
    int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    for (int[] d : dirs) {
      Block wall = feet.getRelative(d[0], 0, d[1]);
      if (wall.isPassable() || wall.isLiquid()) continue;
      // Checks the block just above the head, as height is 1 for spiders and 2 otherwise; a
      // blocked head ends the climb without trying other walls.
      Block above = mob.getWorld().getBlockAt(feet.getX(), feet.getY() + height, feet.getZ());
      if (!above.isPassable()) return false;
      setControl(true);
      mob.setGravity(false);
      // The small sideways push toward the wall keeps the mob in contact while it rises.
      mob.setVelocity(new Vector(d[0] * 0.05, 0.34 * spd(), d[1] * 0.05));
      if ((now & 7) == 0) {
        scuttleSound();
      }
      return true;
    }
    // Gravity is only off here after a climb, so running out of wall ends it with a hop toward the
    // target.
    if (!mob.hasGravity()) {
      mob.setGravity(true);
      Vector v = t.getLocation().toVector().subtract(mob.getLocation().toVector()).setY(0);
      // Normalising a near-zero vector would give NaN components.
      if (v.lengthSquared() > 0.01) {
        v.normalize().multiply(0.3);
      }
      v.setY(0.3);
      mob.setVelocity(v);
    }
    return false;
  }

  // ---------------------------------------------------------------- sensing

  private Player sense(int now) {
    if (owner == null || !hive.targetable(owner)) {
      Player prev = owner;
      owner = hive.nearestPlayer(mob);
      // Tracking resets only when the target actually changes.
      if (owner != prev) {
        // a new target starts progress tracking from scratch
        bestTargetDist = Double.MAX_VALUE;
        lastGainTick = now;
      }
    }
    if (owner != null) {
      hive.report(owner, now);
    }
    return owner;
  }

  private boolean isWatched(Player p) {
    Vector toMob = mob.getEyeLocation().toVector().subtract(p.getEyeLocation().toVector());
    // Under one block apart the mob never counts as watched; this also avoids normalising a zero
    // vector.
    if (toMob.lengthSquared() < 1) return false;
    double dot = p.getEyeLocation().getDirection().dot(toMob.normalize());
    // A dot product above 0.8 means the mob is within about 37 degrees of where the player is
    // looking.
    return dot > 0.8 && p.hasLineOfSight(mob);
  }

  // ---------------------------------------------------------------- pathing

  /**
   * Lets the vanilla pathfinder chase the goal. Returns false, handing over to
   * the custom layer, when a custom path exists, the goal is more than three
   * blocks up or down, the target is near but out of sight, or vanilla fails
   * twice to find a route or make progress.
   */
  private boolean tryVanilla(Location goal, Player t, int now) {
    if (path != null || pathPending) return false;
    if (now < customUntil) return false;
    if (Math.abs(mob.getLocation().getY() - goal.getY()) > 3.0) {
      customUntil = now + 60;
      return false;
    }
    // close but behind a wall: the custom layer can mine through
    if (mob.getLocation().distanceSquared(t.getLocation()) < 24 * 24
        && !mob.hasLineOfSight(t)) {
      // Within 24 blocks and out of sight, the custom layer takes over for 40 ticks.
      customUntil = now + 40;
      return false;
    }
    setControl(false);
    // refresh the vanilla route every eighth tick or when it has none
    if ((now & 7) == 0 || !mob.getPathfinder().hasPath()) {
      mob.getPathfinder().moveTo(goal, 1.2);
    }
    if (!mob.getPathfinder().hasPath()) {
      if (++vanillaFails >= 2) {
        // One counter covers both failure kinds: a missing route and too little progress.
        vanillaFails = 0;
        customUntil = now + 100;
        return false; // no route at all, hand over to the custom layer
      }
      // The first miss keeps vanilla in charge for one more call.
      return true; // one more try before handing over
    }
    if (now - lastVanillaCheck >= 20) {
      double d = mob.getLocation().distance(goal);
      // Progress means at least 0.5 blocks closer per check; going from 10.0 to 9.6 counts as a
      // failure. The first check always passes because lastVanillaDist starts at Double.MAX_VALUE.
      if (lastVanillaDist - d < 0.5) {
        if (++vanillaFails >= 2) {
          vanillaFails = 0;
          customUntil = now + 100;
          // Reset so the next vanilla window does not compare against a distance from before the
          // handover.
          lastVanillaDist = Double.MAX_VALUE;
          return false;
        }
      } else {
        vanillaFails = 0;
      }
      lastVanillaDist = d;
      lastVanillaCheck = now;
    }
    return true;
  }

  private void ensurePath(Location goal, int now) {
    if (pathPending) return;

    // keep an existing path while the goal has not drifted far from its end
    if (path != null && pathIndex < path.size()) {
      PathStep end = path.get(path.size() - 1);
      double dx = goal.getX() - (end.x() + 0.5);
      double dy = goal.getY() - end.y();
      double dz = goal.getZ() - (end.z() + 0.5);
      // 25 is 5 blocks squared; path ends are block corners, so x and z are shifted to the block
      // centre.
      if (dx * dx + dy * dy + dz * dz > 25) {
        clearPath();
      }
    }
    if (path != null) return;

    if (now < repathAt) return;
    // The stagger keeps mobs from all replanning on the same tick; the delay is 30 to 49 ticks.
    repathAt = now + 30 + (offset % 20);

    Location from = mob.getLocation();
    Vector d = goal.toVector().subtract(from.toVector());
    if (d.length() > s.maxPathRange) {
      // goal out of range: plan toward it up to the range limit
      goal = from.clone().add(d.normalize().multiply(s.maxPathRange));
    }
    boolean mine = miner != null && s.miningEnabled && plugin.ledger().canBreak();

    // plan asynchronously; the callback installs the result
    pathPending = true;
    plugin.swarm().submit(new PathRequest(
        mob, goal, height, mine, s.climbing, s.ceilings, s.openDoors,
        s.miningHardnessCap, s.maxNodesPerPath,
        steps -> {
          pathPending = false;
          pathIndex = 0;
          // A null or empty result leaves no path, so the next ensurePath() plans again once
          // repathAt passes.
          path = (steps == null || steps.isEmpty()) ? null : steps;
          if (path == null) desperate = true;
        }));
  }

  /** Moves the mob toward the current step of the cached path. */
  private void followPath(int now) {
    if (path == null) return;
    if (pathIndex >= path.size()) {
      clearPath();
      // The path is used up, so vanilla may try again right away instead of waiting out
      // customUntil.
      customUntil = 0;
      return; // give vanilla another window to finish
    }
    PathStep step = path.get(pathIndex);
    Location ml = mob.getLocation();
    double dx = step.x() + 0.5 - ml.getX();
    double dy = step.y() - ml.getY();
    double dz = step.z() + 0.5 - ml.getZ();
    double horiz = Math.hypot(dx, dz);

    // A step counts as reached within 0.6 blocks horizontally; the vertical tolerance is tighter
    // with gravity off because a latched mob does not settle onto the step by falling.
    if (horiz < 0.6 && Math.abs(dy) < (mob.hasGravity() ? 1.1 : 0.7)) {
      pathIndex++;
      return;
    }

    // something solid in the body column: open it if it is a door, else mine it
    Block obstruction = firstSolidBodyBlock(step);
    if (obstruction != null) {
      if (tryOpenDoor(obstruction)) return;
      if (miner != null && miner.tryStart(obstruction)) {
        holdStill();
        return;
      }
      // A block that is neither a door to open nor mineable abandons the path and replans in 10
      // ticks.
      clearPath();
      repathAt = now + 10;
      desperate = true;
      return;
    }

    switch (step.mode()) {
      case GROUND, AIR -> {
        if (!mob.hasGravity()) {
          // coming off a wall or ceiling
          if (dy < -0.7) {
            mob.setGravity(true);
          } else if (ml.getY() < step.y() - 0.1) {
            mob.setVelocity(new Vector(dx * 0.1, 0.3, dz * 0.1));
          } else if (horiz > 0.35) {
            // The floor of 0.01 avoids dividing by zero when directly over the step.
            double n = Math.max(horiz, 0.01);
            mob.setVelocity(new Vector(dx / n * 0.25, 0.05, dz / n * 0.25));
          } else {
            mob.setGravity(true);
          }
          return;
        }
        double n = Math.max(horiz, 0.01);
        double gs = 0.28 * spd();
        Vector v = new Vector(dx / n * gs, mob.getVelocity().getY(), dz / n * gs);
        if (dy > 0.4 && mob.isOnGround()) {
          v.setY(0.45); // step-up hop
        }
        mob.setVelocity(v);
      }
      case SWIM -> {
        mob.setGravity(true);
        // The upward bias keeps a swimming mob from sinking toward the step.
        Vector v = new Vector(dx, dy + 0.2, dz);
        if (v.lengthSquared() > 0.01) {
          mob.setVelocity(v.normalize().multiply(0.24 * spd()));
        }
      }
      case CLIMB -> {
        mob.setGravity(false);
        Vector v = new Vector(dx, dy, dz);
        if (v.lengthSquared() > 0.01) {
          mob.setVelocity(v.normalize().multiply(0.34 * spd()));
        }
        if ((now & 7) == 0) scuttleSound();
      }
      case CEILING -> {
        mob.setGravity(false);
        double n = Math.max(horiz, 0.01);
        double cs = 0.30 * spd();
        // rise until the ceiling is directly above the head
        boolean hugging = !mob.getEyeLocation().add(0, 1, 0).getBlock().isPassable();
        mob.setVelocity(new Vector(dx / n * cs, hugging ? 0.0 : 0.14, dz / n * cs));
        if ((now & 7) == 0) scuttleSound();
      }
    }
    faceMovement(dx, dz);
  }

  /** Turns head and body toward the direction of travel, keeping the pitch. */
  private void faceMovement(double dx, double dz) {
    if (dx * dx + dz * dz < 1.0e-4) return;
    // Bukkit yaw is 0 facing +Z and 90 facing -X; for example dx=-1, dz=0 gives atan2(1, 0) = 90
    // degrees.
    float yaw = (float) (Math.atan2(-dx, dz) * 180.0 / Math.PI);
    mob.setRotation(yaw, mob.getLocation().getPitch());
    mob.setBodyYaw(yaw);
  }

  /** Fires a critical arrow at the target's eyes, lifted to make up for drop over distance. */
  private void shoot(Player t) {
    Vector dir = t.getEyeLocation().toVector().subtract(mob.getEyeLocation().toVector());
    double horiz = Math.hypot(dir.getX(), dir.getZ());
    if (dir.lengthSquared() < 0.01) return;
    // The lift is measured in blocks before normalising; a target 20 blocks away adds 0.9, and
    // from about 26.7 blocks on it stays capped at 1.2.
    dir.setY(dir.getY() + Math.min(horiz * 0.045, 1.2));
    dir.normalize().multiply(2.4);
    Arrow arrow = mob.launchProjectile(Arrow.class, dir);
    arrow.setCritical(true);
    mob.getWorld().playSound(mob.getLocation(), Sound.ENTITY_SKELETON_SHOOT, 1.0f, 0.9f);
    mob.swingMainHand();
  }

  /** Scratching sound while climbing walls or ceilings. */
  private void scuttleSound() {
    mob.getWorld().playSound(mob.getLocation(), Sound.BLOCK_STONE_STEP, 0.5f, 1.6f);
  }

  private Block firstSolidBodyBlock(PathStep step) {
    for (int i = 0; i < height; i++) {
      Block b = mob.getWorld().getBlockAt(step.x(), step.y() + i, step.z());
      if (!b.isPassable() && !b.isLiquid()) return b;
    }
    return null;
  }

  /**
   * From a wall or ceiling nearly straight above the target, lets go and
   * drops onto it, handing the mob back to vanilla combat.
   */
  private boolean dropAttack(Player t) {
    Location ml = mob.getLocation();
    Location tl = t.getLocation();
    double horiz = Math.hypot(ml.getX() - tl.getX(), ml.getZ() - tl.getZ());
    double drop = ml.getY() - tl.getY();
    // Drops only from 1.5 to 16 blocks above and within 2.4 blocks horizontally.
    if (horiz > 2.4 || drop < 1.5 || drop > 16.0) return false;
    clearPath();
    release();
    mob.setSilent(false);
    mob.setTarget(t);
    Vector v = tl.toVector().subtract(ml.toVector());
    v.setY(0);
    if (v.lengthSquared() > 0.01) {
      v.normalize().multiply(0.32);
    }
    v.setY(-0.15);
    mob.setVelocity(v);
    mob.getWorld().playSound(ml, Sound.ENTITY_SPIDER_AMBIENT, 1.3f, 0.5f);
    return true;
  }

  /** Drops the path when the mob has barely moved for a second while following it. */
  private void stuckCheck(int now) {
    if (path == null) return;
    if (now - lastMoveCheck < 20) return;
    Vector pos = mob.getLocation().toVector();
    // 0.09 is 0.3 blocks squared, moved over at least 20 ticks.
    if (lastPos != null && pos.distanceSquared(lastPos) < 0.09) {
      // A latched mob (gravity off) is pushed off toward the target;
      // otherwise gravity is restored and the miner tries the block ahead.
      boolean latched = !mob.hasGravity();
      // Clears the path by hand rather than through clearPath(), which would turn gravity back on
      // before the latched check below can use it.
      path = null;
      pathIndex = 0;
      desperate = true;
      // Replans in 5 ticks.
      repathAt = now + 5;
      if (latched && target != null) {
        // A latched mob is pushed off toward the target with a hop.
        Vector toT = target.getLocation().toVector().subtract(pos);
        mob.setVelocity(new Vector(
            Math.signum(toT.getX()) * 0.15, 0.35, Math.signum(toT.getZ()) * 0.15));
      } else {
        mob.setGravity(true);
        if (miner != null && target != null) {
          tryFaceMine();
        }
      }
    }
    lastPos = pos;
    lastMoveCheck = now;
  }

  private boolean tryOpenDoor(Block b) {
    if (!s.openDoors) return false;
    if (!(b.getBlockData() instanceof Openable)) return false;
    Block base = b;
    // The lower half of a door is the one changed.
    if (b.getBlockData() instanceof Door d && d.getHalf() == Bisected.Half.TOP) {
      base = b.getRelative(BlockFace.DOWN);
    }
    // Already open or not openable returns false, so the caller moves on to mining.
    if (!(base.getBlockData() instanceof Openable data) || data.isOpen()) return false;
    // The ledger records the block before its state changes.
    plugin.ledger().record(base);
    data.setOpen(true);
    base.setBlockData(data, true);
    boolean iron = base.getType().name().contains("IRON");
    base.getWorld().playSound(base.getLocation(),
        iron ? Sound.BLOCK_IRON_DOOR_OPEN : Sound.BLOCK_WOODEN_DOOR_OPEN, 1.0f, 0.75f);
    return true;
  }

  /** Starts mining the block toward the target at eye height, else at foot height. */
  private boolean tryFaceMine() {
    Vector dir = target.getEyeLocation().toVector().subtract(mob.getEyeLocation().toVector());
    if (dir.lengthSquared() < 0.01) return false;
    dir.normalize();
    Block eye = mob.getEyeLocation().add(dir).getBlock();
    // Tries the block at eye height first, then at the feet.
    if (miner.tryStart(eye)) return true;
    Block feet = mob.getLocation().add(dir).getBlock();
    return miner.tryStart(feet);
  }

  // ---------------------------------------------------------------- kinematics

  private MoveMode currentStepMode() {
    if (path != null && pathIndex < path.size()) return path.get(pathIndex).mode();
    return null;
  }

  /** Switches between brain control (vanilla AI off) and vanilla control. */
  private void setControl(boolean c) {
    // Acts only on a change, so awareness and pathfinding are not reset every call.
    if (c == controlling) return;
    controlling = c;
    if (c) {
      mob.setAware(false);
      mob.getPathfinder().stopPathfinding();
    } else {
      mob.setAware(true);
      // Vanilla control always gets gravity back.
      mob.setGravity(true);
    }
  }

  private void clearPath() {
    path = null;
    pathIndex = 0;
    mob.setGravity(true);
  }

  private void holdStill() {
    setControl(true);
    Vector v = mob.getVelocity();
    // Keeps falling speed with gravity on; a latched mob gets zero so it stays on the wall or
    // ceiling.
    mob.setVelocity(new Vector(0, mob.hasGravity() ? v.getY() : 0, 0));
    if (target != null && target.isValid()) {
      mob.lookAt(target);
    }
  }

  /** No target: now and then turn to look at the nearest player within 48 blocks. */
  private void idleCreep(int now) {
    // Runs only when (now + offset) % 80 is 0 or 1, staggered per mob.
    if ((now + offset) % 80 >= 2) return;
    Player nearest = null;
    double bd = 48 * 48;
    Location ml = mob.getLocation();
    for (Player p : mob.getWorld().getPlayers()) {
      double d = p.getLocation().distanceSquared(ml);
      if (d < bd) {
        bd = d;
        nearest = p;
      }
    }
    if (nearest != null) {
      mob.lookAt(nearest);
    }
  }

  /** Freezes briefly, turns to the player with a loud cry, and gains a speed boost. */
  public void scream(Player p) {
    freezeTicks = 14;
    setControl(true);
    mob.setSilent(false);
    mob.lookAt(p);
    // creepers stay quiet
    Sound sound = (mob instanceof AbstractSkeleton)
        ? Sound.ENTITY_SKELETON_AMBIENT
        : (mob instanceof Spider) ? Sound.ENTITY_SPIDER_AMBIENT
        : (mob instanceof Creeper) ? null : Sound.ENTITY_ZOMBIE_AMBIENT;
    if (sound != null) {
      mob.getWorld().playSound(mob.getLocation(), sound, 1.7f, 0.45f);
    }
    // 100 ticks of Speed I, not ambient and without particles.
    mob.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0, false, false));
  }

  public void release() {
    path = null;
    pathIndex = 0;
    if (miner != null) miner.cancel();
    if (builder != null) builder.abort();
    setControl(false);
    mob.setGravity(true);
  }
}
