// Stand-in for Minecraft 1.21.1's Level: its side and its game time, which the host advances (20 ticks a second).
package net.minecraft.world.level;

public class Level {
    private final boolean clientSide;
    private long gameTime;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
