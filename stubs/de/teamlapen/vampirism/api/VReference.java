// Stand-in for Vampirism's VReference: the vampire faction.
package de.teamlapen.vampirism.api;

import de.teamlapen.vampirism.api.entity.factions.IFaction;

public final class VReference {
    public static final IFaction VAMPIRE_FACTION = new IFaction() {
    };

    private VReference() {
    }
}
