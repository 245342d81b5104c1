// Stand-in for Vampirism's PlayerAttackDamageSourceBypassArmor: the damage source of a Heartseeker/Heartstriker execution.
package de.teamlapen.vampirism.util;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class PlayerAttackDamageSourceBypassArmor extends DamageSource {
    public PlayerAttackDamageSourceBypassArmor(Player player) {
        super(player);
    }
}
