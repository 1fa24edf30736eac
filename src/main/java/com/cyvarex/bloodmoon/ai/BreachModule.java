package com.cyvarex.bloodmoon.ai;

import com.cyvarex.bloodmoon.Settings;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Player;

/**
 * Breach: a creeper near its target but without sight of it has a chance to ignite and blow up
 * the wall between them. After each attempt it waits out the cooldown before trying again.
 */
public final class BreachModule {

    private final Creeper creeper;
    private final Settings settings;
    private int cooldownUntil;

    public BreachModule(Creeper creeper, Settings settings) {
        this.creeper = creeper;
        this.settings = settings;
    }

    /** Does nothing while the creeper is already lit or the cooldown has not run out. */
    public void tick(int now, Player target) {
        if (creeper.isIgnited() || now < cooldownUntil) return;

        Location cl = creeper.getLocation();
        // Only within 14 blocks of the target.
        if (cl.distanceSquared(target.getLocation()) > 14.0 * 14.0) return;
        if (creeper.hasLineOfSight(target)) return; // it already sees the target: no wall to open

        // The cooldown starts before the chance roll, so a failed roll still waits the full
        // cooldown. There is at most one attempt per window.
        cooldownUntil = now + settings.breachCooldownTicks;
        // nextDouble is in [0,1), so a breachChance of 0 never ignites and 1 always does.
        if (ThreadLocalRandom.current().nextDouble() >= settings.breachChance) return;

        creeper.getWorld().playSound(cl, Sound.ENTITY_TNT_PRIMED, 1.4f, 0.55f);
        creeper.ignite();
    }
}
