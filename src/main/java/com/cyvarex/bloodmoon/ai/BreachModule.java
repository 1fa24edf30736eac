package com.cyvarex.bloodmoon.ai;

import com.cyvarex.bloodmoon.Settings;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Player;

/**
 * Breccia: un Creeper vicino al bersaglio ma senza visuale su di lui ha una probabilità di innescarsi
 * e far esplodere la parete che li separa. Dopo ogni tentativo attende il cooldown prima di riprovare.
 */
public final class BreachModule {

    private final Creeper creeper;
    private final Settings settings;
    private int cooldownUntil;

    public BreachModule(Creeper creeper, Settings settings) {
        this.creeper = creeper;
        this.settings = settings;
    }

    /** Non fa nulla se il creeper è già acceso o il cooldown non è scaduto. */
    public void tick(int now, Player target) {
        if (creeper.isIgnited() || now < cooldownUntil) return;

        Location cl = creeper.getLocation();
        // Solo entro 14 blocchi dal bersaglio.
        if (cl.distanceSquared(target.getLocation()) > 14.0 * 14.0) return;
        if (creeper.hasLineOfSight(target)) return; // già lo vede: nessuna parete da aprire

        // The cooldown starts before the chance roll, so a failed roll still waits the full
        // cooldown. There is at most one attempt per window.
        cooldownUntil = now + settings.breachCooldownTicks;
        // nextDouble is in [0,1), so a breachChance of 0 never ignites and 1 always does.
        if (ThreadLocalRandom.current().nextDouble() >= settings.breachChance) return;

        creeper.getWorld().playSound(cl, Sound.ENTITY_TNT_PRIMED, 1.4f, 0.55f);
        creeper.ignite();
    }
}
