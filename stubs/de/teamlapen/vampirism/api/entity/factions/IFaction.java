// Stand-in for Vampirism's IFaction: a faction a player can belong to.
package de.teamlapen.vampirism.api.entity.factions;

public interface IFaction {
}
