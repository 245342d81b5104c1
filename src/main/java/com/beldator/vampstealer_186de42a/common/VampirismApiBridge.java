/*
 * Tests a player's membership in the vampire faction entirely through reflection, so no
 * compile-time reference to the Vampirism API is needed. Any reflective, runtime or linkage
 * failure yields false.
 */
package com.beldator.vampstealer_186de42a.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

final class VampirismApiBridge {
    private VampirismApiBridge() {
    }

    static boolean isVampire(Player player) {
        try {
            Class<?> apiClass = Class.forName("de.teamlapen.vampirism.api.VampirismAPI");
            Class<?> factionClass = Class.forName("de.teamlapen.vampirism.api.entity.factions.IFaction");
            Class<?> vReferenceClass = Class.forName("de.teamlapen.vampirism.api.VReference");

            Field vampireFactionField = vReferenceClass.getField("VAMPIRE_FACTION");
            Object vampireFaction = vampireFactionField.get(null);
            if (vampireFaction == null) {
                return false;
            }

            Method factionPlayerHandlerMethod = apiClass.getMethod("factionPlayerHandler", Player.class);
            Object handler = factionPlayerHandlerMethod.invoke(null, player);

            // The method is resolved on the handler's runtime class, with the faction interface as
            // its parameter type.
            Method isInFactionMethod = handler.getClass().getMethod("isInFaction", factionClass);
            // Comparing with Boolean.TRUE makes a null or non-Boolean result count as false.
            return Boolean.TRUE.equals(isInFactionMethod.invoke(handler, vampireFaction));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return false;
        }
    }
}
